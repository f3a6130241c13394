/*
 * Handles a JPush custom-message broadcast as a forced logout. It stops ForceOfflineService and
 * shows a dialog from the receiver's context saying the account was signed in on another device.
 * The dialog's only button finishes every tracked activity, wipes the "accountImf" preferences and
 * opens LoginActivity. The message content is never read, so any custom message with this action
 * triggers the logout.
 */
package com.zh.woju.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.zh.woju.activity.LoginActivity;
import com.zh.woju.pub.ActivityCollector;
import com.zh.woju.service.ForceOfflineService;

public class ForceOfflineReceiver extends BroadcastReceiver {  
    @Override  
    public void onReceive(final Context context, Intent intent) {    	
    	// Intents with any other action fall through and do nothing.
    	if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
    	{
    		 //弹出对话框
            Intent intent1 = new Intent(context, ForceOfflineService.class);
    		context.stopService(intent1);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle("下线通知");
            dialogBuilder.setMessage("您的账户已在另一个设备登录,请尝试重新登陆");
            // Back and outside taps cannot dismiss it, so the user must go through the re-login
            // button.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    //销毁所有活动
                	ActivityCollector.finishAll();
                	//清空存储的用户信息，跳转到登陆页面
                	SharedPreferences sp = context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
                	// commit() writes synchronously, so the stored account is gone before the
                	// login screen starts.
                	sp.edit().clear().commit();
                	Intent intent = new Intent(context, LoginActivity.class);
                	// The context here is not an Activity, and starting an activity from such a
                	// context requires a new task.
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	context.startActivity(intent);
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            // A receiver context has no activity window, so the dialog is raised as a system alert
            // window.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();
    	}
    }  

}
