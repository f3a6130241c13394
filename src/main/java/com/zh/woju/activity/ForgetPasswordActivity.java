/*
 * Password-reset screen. Tapping the code label checks the phone format and starts a one-minute
 * countdown that locks the label, then posts the number to the SMS endpoint. When the server
 * reports success, that number is remembered as the only phone the confirm step will accept.
 * Confirm checks the phone, the code and both password fields in order, stopping at the first
 * failure with a toast. It then posts account, new password and SMS code to the reset endpoint and
 * closes the screen if the server reports success.
 */
package com.zh.woju.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class ForgetPasswordActivity extends MyActivity{

	private EditText phoneEdit;//手机号码
	private EditText passwordEdit;//新密码
	private EditText password2Edit;//确认新密码
	private EditText codeEdit;//验证码
	private TextView messageCodeText;
	private TimeCount time;
	private Button confirmBtn;//确认修改
	private FilletDialog dialog;//提示框
	/**
	 * Set only when the SMS endpoint reports success for a number. It stays null until then, so
	 * confirm is refused until a code has been sent successfully.
	 */
	private String phoneChecked;//已经验证过的手机号码
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("忘记密码");
		phoneEdit = (EditText) findViewById(R.id.forget_password_phone_edit);
		passwordEdit = (EditText) findViewById(R.id.forget_password_password_edit);
		password2Edit = (EditText) findViewById(R.id.forget_password_password2_edit);
		codeEdit = (EditText) findViewById(R.id.forget_password_code_edit);
		confirmBtn = (Button) findViewById(R.id.forget_password_comfirm_btn);
		confirmBtn.setOnClickListener(this);
		messageCodeText = (TextView) findViewById(R.id.forget_password_message_code_text);
		messageCodeText.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds
		// and becomes clickable again after one minute.
		time=new TimeCount(60000, 1000);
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
			case R.id.forget_password_message_code_text://获取动态验证码
				if(!Utils.isPhoneNumber(phoneEdit.getText().toString())){
					Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
					break;
				} 
				// The countdown starts before the request returns, so even a failed or rejected
				// send locks the label for the full minute.
				time.start();
				sendMessageCode(phoneEdit.getText().toString());
				break;
			case R.id.forget_password_comfirm_btn://确定
				Utils.stopTooMuchClick();
				String phone=phoneEdit.getText().toString().trim();
				if(!Utils.isPhoneNumber(phone)){
					Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
					break;
				} 
				// phoneChecked is null before any successful send, so equals returns false here. A
				// number edited after the code was sent is refused in the same way.
				if(!phone.equals(phoneChecked)){
					Utils.showShortToast(getApplicationContext(), "手机号码输入有误");
					break;
				}
				//验证码
				if(codeEdit.getText().toString().trim().equals("")){
					Utils.showShortToast(getApplicationContext(), "验证码输入有误，请重新输入");
					break;
				}
				String password=passwordEdit.getText().toString().trim();
				if(password.equals("")){
					Utils.showShortToast(this, "请输入新密码");
					break;
				}
				String password2=password2Edit.getText().toString().trim();
				if(password2.equals("")){
					Utils.showShortToast(this, "请确认新密码");
					break;
				}
				// When the check fails, both password fields are cleared so the user must type
				// them again.
				if(!Utils.checkPassword(password, password2)){
					Utils.showShortToast(getApplicationContext(), "两次输入密码不一致");
					passwordEdit.setText("");
					password2Edit.setText("");
					break;
				}
				// The SMS code is not passed in. forgetPassword reads it from the code field
				// again.
				forgetPassword(phone,password);
				break;
		}
		// The base-class click handling runs after every case, including the ones that broke out
		// early on a validation failure.
		super.onClick(v);
	}
	
	/**
	 * 忘记密码
	 * @param phone
	 * @param password
	 */
	public void forgetPassword(String phone,String password){
		// The first call only creates the dialog through Mdialog. Later calls reuse the same
		// instance and show it again.
		if(dialog==null){
			dialog=Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url="https://www.service.example/api/user/resetPwd.json";
		RequestParams params=new RequestParams();
		params.put("userAcct", phone);
		params.put("userPwd", password);
		params.put("smsCode", codeEdit.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				// Dismissed before parsing, so the dialog closes even when the body is not valid
				// JSON.
				dialog.dismiss();
				try {
					JSONObject json=new JSONObject(response);
					boolean success=json.getBoolean("success");
					// Both branches show the server's message, but only a reported success closes
					// the screen.
					if(success){
						Utils.showShortToast(getApplicationContext(),json.getString("message"));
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
	 * 发送短信验证码
	 * @param phone 手机号
	 */
	
	public void sendMessageCode(final String phone){
		String url="https://www.service.example/api/sys/SMS.json";
		RequestParams params=new RequestParams();
		params.put("userMobile", phone);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				try {
					JSONObject json=new JSONObject(response);
					boolean success=json.getBoolean("success");
					if(success){
						Utils.showShortToast(getApplicationContext(),"验证码发送成功，请注意查收");
						// Recording the number only on a reported success is what ties the confirm
						// check to the code that was actually sent.
						phoneChecked=phone;
					}else{
						Utils.showShortToast(getApplicationContext(),json.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String response, Throwable arg3) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/**
	 * A non-static inner class, so it can reach messageCodeText. It switches the label between its
	 * locked countdown look and its clickable default.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable background, the original text and clickability once the
			// minute is over.
			messageCodeText.setBackgroundResource(R.drawable.wireframe_white_corner_radius3dp_register);
			messageCodeText.setText("获取动态验证码");
			messageCodeText.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Applies the locked look on every tick. The text shows the whole seconds left, so
			// 12500 ms remaining displays as 12.
			messageCodeText.setBackgroundResource(R.drawable.wireframe_white_corner_radius3dp_register2);
			messageCodeText.setClickable(false);
			messageCodeText.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
	
}
