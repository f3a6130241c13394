/*
 * Registers a phone-number account in two server round trips. Tapping the code text checks the
 * typed number, starts a 60-second countdown that locks the text, and posts the number to the SMS
 * endpoint; only a success reply stores that number in phoneChecked. Tapping register checks the
 * number again and requires that it equals phoneChecked, that the code is not empty and that the
 * two passwords pass the check. It then posts account, password, invite code and SMS code, and a
 * success reply closes the screen.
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

// 注册页面
public class RegisterActivity extends MyActivity {

	// Debugging
	private final String TAG = RegisterActivity.class.getName();

	private static final int CHOOSE_CITY_RESULTCODE = 100;

	private EditText et_account; // 账号
	private EditText et_code; // 验证码
	private EditText et_password; // 密码
	private EditText et_password2; // 密码
	private EditText et_invite; // 邀请码
	private Button btn_reg; // 注册
	private TextView messageCodeText;
	/**
	 * Set only inside the SMS success callback, so it stays null until a code was really sent;
	 * registration is refused while the typed account differs from it, including when the user
	 * edits the number after requesting a code.
	 */
	private String phoneChecked;// 已验证码号码
	private TimeCount time;
	private FilletDialog dialog; // 加载动画

	@Override
	public void onCreate() {

		setContentView(R.layout.activity_register);
	}

	@Override
	public void initModule() {

		setBackButton();
		setMyTitle("注册");
		// findViewById
		et_account = (EditText) findViewById(R.id.account);
		et_code = (EditText) findViewById(R.id.valiCoder);
		et_password = (EditText) findViewById(R.id.password);
		et_password2 = (EditText) findViewById(R.id.password2);
		et_invite = (EditText) findViewById(R.id.invite);
		btn_reg = (Button) findViewById(R.id.btn_reg);

		btn_reg.setOnClickListener(this);
		messageCodeText = (TextView) findViewById(R.id.register_message_code_text);
		messageCodeText.setOnClickListener(this);
		// 60000 ms total with a 1000 ms tick: the text shows the seconds left once per second and
		// is locked until onFinish unlocks it.
		time = new TimeCount(60000, 1000);

	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_message_code_text: // 发送验证码
			if (!Utils.isPhoneNumber(et_account.getText().toString())) {
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}
			// The countdown starts before the server answers, so the text stays locked for the
			// full minute even if sending fails.
			time.start();
			sendMessageCode(et_account.getText().toString().trim());
			break;
		case R.id.btn_reg: // 注册
			Utils.stopTooMuchClick();
			String account = et_account.getText().toString();

			// 手机号码验证
			if (!Utils.isPhoneNumber(account)) {
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}

			// Compares the untrimmed field text with the trimmed number the code was sent to, so
			// the match must be exact.
			if (!account.equals(phoneChecked)) {
				Utils.showShortToast(getApplicationContext(), "手机号码输入有误");
				break;
			}
			if (et_code.getText().toString().trim().equals("")) {
				Utils.showShortToast(getApplicationContext(), "验证码输入有误，请重新输入");
				break;
			}
			// 密码验证
			String password = et_password.getText().toString();
			String password2 = et_password2.getText().toString();
			// Either field empty stops here with a prompt; only when both are filled does the pair
			// go through Utils.checkPassword.
			if (password.equals("") || password2.equals("")) {
				Utils.showShortToast(getApplicationContext(), "请输入密码");
				break;
			} else {
				if (!Utils.checkPassword(password, password2)) {
					Utils.showShortToast(getApplicationContext(), "两次输入密码不一致");
					// Both fields are cleared after a failed check, so the user must type the pair
					// again.
					et_password.setText("");
					et_password2.setText("");
					break;
				}
			}

			String invite = et_invite.getText().toString();
			register(account, password, invite);
			break;
		}
		// Runs after every branch, including those that stopped early with break, because break
		// only leaves the switch; the base class always sees the click.
		super.onClick(v);
	}

	/**
	 * 注册方法
	 * 
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 * @param recommend
	 *            邀请码
	 */
	public void register(String account, String password, String recommend) {

		// The dialog is built on the first call and reused afterwards; later calls only show it
		// again.
		if (dialog == null)
			dialog = Mdialog.createFilletDialog(this);
		else
			dialog.show();

		String url = "https://www.appserver.example/api/user/ownerRegister.json";

		RequestParams params = new RequestParams();
		params.put("userAcct", account);
		params.put("userPwd", password);
		params.put("recommendMoblile", recommend);
		// The SMS code is read from the field here and not passed in, so it is the field's value
		// at the moment of submission.
		params.put("smsCode", et_code.getText().toString().trim());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String result) {
				// Dismissed first in both callbacks so the loading dialog never stays up after a
				// reply or a network failure.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reply is expected to be JSON with a boolean success and, on failure, a
					// message; a missing key or non-JSON body throws JSONException and shows the
					// data-error toast.
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						Utils.showShortToast(getApplicationContext(), "注册成功");
						finish();
					} else {
						Utils.showShortToast(getApplicationContext(),
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String result,
					Throwable arg3) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());

			}

		});
	}

	/***
	 * 
	 * @param phone
	 *            电话号码
	 */

	public void sendMessageCode(final String phone) {

		String url = "https://www.appserver.example/api/sys/SMS.json";

		RequestParams params = new RequestParams();
		// The number is captured as final so the callback can record exactly the number that was
		// sent, even if the field changes meanwhile.
		params.put("userMobile", phone);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						Utils.showShortToast(getApplicationContext(),
								"验证码发送成功，请注意查收");
						// Marks this number as verified; a later request for a different number
						// overwrites it only when that send also succeeds.
						phoneChecked = phone;
					} else {
						Utils.showShortToast(getApplicationContext(),
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String result,
					Throwable arg3) {
				// A network failure leaves phoneChecked unchanged, so an earlier successful number
				// still counts.
				Utils.showNetErrorToast(getApplicationContext());

			}

		});
	}

	/**
	 * Inner, not static, so each tick can reach the activity's messageCodeText.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			messageCodeText
					.setBackgroundResource(R.drawable.wireframe_white_corner_radius3dp_register);
			messageCodeText.setText("获取动态验证码");
			messageCodeText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			messageCodeText
					.setBackgroundResource(R.drawable.wireframe_white_corner_radius3dp_register2);
			messageCodeText.setClickable(false);
			// Integer division drops the fraction: for example 42800 ms left shows "42秒后重发".
			messageCodeText.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
