/*
 * Login screen and entry point to registration and password reset. It initialises the push SDK
 * first. If Utils.isLogin reports an existing login, it opens the delivery main screen and
 * finishes. The login button checks the phone format and posts account, password and a device
 * number. On reported success it sets the push alias through mHandler, saves the user data to the
 * "accountImf" preferences and moves to the main screen.
 */
package com.zh.woju.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity{
	private final String TAG = LoginActivity.class.getName();
	private Button btn_login;
	private TextView tv_register;
	private EditText et_account;
	private EditText et_password;
	private String account;
	private String password;
	private String uid;
	private CheckBox autologinBox;
	private TextView forgetTextBtn;
	private FilletDialog dialog;
	/**
	 * The message code that login sends to mHandler to ask for the push alias to be set.
	 */
	private final static int MSG_SET_ALIAS = 1003;
	@Override
	public void onCreate() {
		
		// Push init runs before the logged-in check, so it happens whether or not this screen
		// stays open.
		JPushInterface.init(this);
		
		if(Utils.isLogin(this)){
			Intent intent = new Intent(LoginActivity.this, DeliverMainActivity.class);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.activity_login);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the push SDK is told about every resume and pause of
		// this screen.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	public void initModule() {
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		autologinBox= (CheckBox) findViewById(R.id.login_autologin_checkbox);
		forgetTextBtn = (TextView) findViewById(R.id.login_forget_password_text);
		forgetTextBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			account = et_account.getText().toString().trim();
			// Only the account is validated here. The password is sent as typed, after trimming.
			if(!Utils.isPhoneNumber(account)){
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}
			password = et_password.getText().toString().trim();
			login();
			break;
		case R.id.login_forget_password_text:
			Intent toForget=new Intent(this,ForgetPasswordActivity.class);
			startActivity(toForget);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 登录
	 */
	public void login(){
		// The dialog is created once through Mdialog and shown again on later logins.
		if(dialog==null){
			dialog=Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url="https://www.service.example/api/user/login.json";
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// The telephony device id with "1" appended. It is sent as devNum and, after success,
		// joined to the account, so account A and device id D give the alias A + D + "1".
		uid= tm.getDeviceId()+"1";
		RequestParams params=new RequestParams();
		params.put("userAcct", account);
		params.put("userPwd", password);
		params.put("devNum", uid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				dialog.dismiss();
				try {
					JSONObject json=new JSONObject(response);
					boolean success=json.getBoolean("success");
					if(success){
						Utils.showShortToast(getApplicationContext(),"登录成功");
						// The alias is set by posting a message to mHandler rather than by calling
						// the SDK directly inside this callback.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,account+uid));
						JSONObject data=json.getJSONObject("data");
						String id=data.getString("id");
						// id (from data.id) and account are always written. The password is
						// written only when auto-login is checked, so a password saved earlier
						// stays in place if the box is unchecked this time.
						SharedPreferences sp=getSharedPreferences("accountImf", MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit();
						editor.putString("id", id);
						editor.putString("account", account);
						if(autologinBox.isChecked()){
							editor.putString("password", password);
						}
						// commit writes synchronously, so the values are saved before the next
						// activity starts.
						editor.commit();
						Intent intent=new Intent(LoginActivity.this,DeliverMainActivity.class);
						startActivity(intent);
						finish();
					}else{
						Utils.showShortToast(getApplicationContext(),json.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String response, Throwable arg3) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
/**
 * The result of the alias call is received but not acted on.
 */
private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

@Override
public void gotResult(int code, String alias, Set<String> tags) {
  }
};

private final Handler mHandler = new Handler() {
	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_SET_ALIAS:
			// Tags are passed as null. msg.obj carries the alias string built in login.
			JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj, null, mTagsCallback);
			break;
		}
	}
};
}
