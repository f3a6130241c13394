/*
 * Drives the login, registration and password reset screens by typing into their fields and
 * clicking, against the server that AppTestBase starts for each test. Replies arrive on the main
 * looper, so the tests wait for the toast that a reply produces. The outcome is then checked by
 * calling the server's login directly, and input that the screen refuses locally is checked by its
 * toast alone.
 */
package com.zh.woju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.zh.woju.AppTestBase;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.DeliverMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and reset a password through the app's screens against the back-end stand-in. */
public class AccountTest extends AppTestBase {

	@Before
	public void phone() {
		// The alias is a static field, so it is cleared here to keep a value from an earlier test
		// from passing the alias check.
		JPushInterface.alias = null;
		// A fixed device id makes the alias predictable, because the app builds the alias from the
		// number and the device id.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * This is the same preferences file that loginAs writes and that the forced offline test
	 * expects to be emptied.
	 */
	private static SharedPreferences account() {
		return app().getSharedPreferences("accountImf", Context.MODE_PRIVATE);
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private boolean logsIn(String phone, String password) throws Exception {
		return server.call("api/user/login.json", "userAcct", phone, "userPwd", password).getBoolean("success");
	}

	/** Types the number, asks for the SMS code and types the code that the stand-in sent to it. */
	private void smsCode(Activity screen, int phoneEdit, int codeText, int codeEdit, String phone) throws Exception {
		type(screen, phoneEdit, phone);
		// The server holds a code only after the request reaches it, so the success toast is
		// awaited before the code is read.
		click(screen, codeText);
		waitForToast("验证码发送成功，请注意查收");
		type(screen, codeEdit, server.smsCode(phone));
	}

	private LoginActivity logIn(String phone, String password, boolean autoLogin) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_account, phone);
		type(login, R.id.et_password, password);
		((CheckBox) login.findViewById(R.id.login_autologin_checkbox)).setChecked(autoLogin);
		click(login, R.id.btn_login);
		return login;
	}

	private static void assertOpensTheMainScreen(final LoginActivity login) throws Exception {
		// Success finishes the login screen once the reply is handled, so the test waits for that
		// before reading the started intent and the toast.
		waitUntil(() -> login.isFinishing());
		assertEquals(DeliverMainActivity.class.getName(), started(login).getComponent().getClassName());
		assertToast("登录成功");
	}

	@Test
	public void logsIn() throws Exception {
		String id = register("13800000002", "secret1");
		assertOpensTheMainScreen(logIn("13800000002", "secret1", true));
		assertEquals(id, account().getString("id", null));
		assertEquals("13800000002", account().getString("account", null));
		assertEquals("secret1", account().getString("password", null));
		// The alias is set after login, built from the number, then the device id, then a trailing
		// 1.
		waitUntil(() -> JPushInterface.alias != null);
		assertEquals("13800000002" + "860000000000001" + "1", JPushInterface.alias);
	}

	@Test
	public void registers() throws Exception {
		RegisterActivity screen = open(RegisterActivity.class);
		smsCode(screen, R.id.account, R.id.register_message_code_text, R.id.valiCoder, "13800000003");
		type(screen, R.id.password, "secret1");
		type(screen, R.id.password2, "secret1");
		click(screen, R.id.btn_reg);
		// The register screen finishes on success, and the server login then proves the account
		// was created with the typed password.
		waitUntil(() -> screen.isFinishing());
		assertToast("注册成功");
		assertTrue(logsIn("13800000003", "secret1"));
	}

	@Test
	public void resetsThePassword() throws Exception {
		register("13800000004", "old111");
		ForgetPasswordActivity screen = open(ForgetPasswordActivity.class);
		smsCode(screen, R.id.forget_password_phone_edit, R.id.forget_password_message_code_text,
				R.id.forget_password_code_edit, "13800000004");
		type(screen, R.id.forget_password_password_edit, "new222");
		type(screen, R.id.forget_password_password2_edit, "new222");
		click(screen, R.id.forget_password_comfirm_btn);
		waitUntil(() -> screen.isFinishing());
		assertToast("密码重置成功");
		// Both checks are needed: the new password must work and the old one must no longer work.
		assertTrue(logsIn("13800000004", "new222"));
		assertFalse(logsIn("13800000004", "old111"));
	}

	@Test
	public void loginRefusesABadNumberAndAWrongPasswordAndKeepsNoPasswordWithoutAutoLogin() throws Exception {
		String id = register("13800000005", "secret1");
		// An invalid number is refused before any request: no screen starts, and the toast asks
		// for a valid number.
		assertNull(started(logIn("12345", "secret1", true)));
		assertToast("请输入有效的手机号码");
		LoginActivity login = logIn("13800000005", "wrong1", true);
		waitForToast("密码错误");
		// A wrong password leaves the login screen open and saves no account, so id stays unset.
		assertFalse(login.isFinishing());
		assertNull(started(login));
		assertNull(account().getString("id", null));

		assertOpensTheMainScreen(logIn("13800000005", "secret1", false));
		assertEquals(id, account().getString("id", null));
		// Without auto login the id is still saved, but the password is not.
		assertNull(account().getString("password", null));
	}

	@Test
	public void registerRefusesABadFormBeforeAnyRequestAndATakenNumber() throws Exception {
		RegisterActivity screen = open(RegisterActivity.class);
		smsCode(screen, R.id.account, R.id.register_message_code_text, R.id.valiCoder, "13800000006");
		String code = server.smsCode("13800000006");
		// Three cases are refused locally: a number changed after the code was sent, an empty
		// password, and two passwords that differ. The mismatch also empties both password fields.
		type(screen, R.id.account, "13800000016");
		type(screen, R.id.password, "secret1");
		type(screen, R.id.password2, "secret1");
		click(screen, R.id.btn_reg);
		assertToast("手机号码输入有误");
		type(screen, R.id.account, "13800000006");
		type(screen, R.id.password, "");
		click(screen, R.id.btn_reg);
		assertToast("请输入密码");
		type(screen, R.id.password, "secret1");
		type(screen, R.id.password2, "secret2");
		click(screen, R.id.btn_reg);
		assertToast("两次输入密码不一致");
		assertEquals("", text(screen, R.id.password) + text(screen, R.id.password2));
		// the stand-in checks the code that it sent to the number, and refuses a number once taken
		type(screen, R.id.valiCoder, code.equals("000000") ? "111111" : "000000");
		// The code field now holds a code other than the one sent, whichever that is, so this
		// attempt fails on the code and creates no account.
		type(screen, R.id.password, "secret1");
		type(screen, R.id.password2, "secret1");
		click(screen, R.id.btn_reg);
		waitForToast("验证码输入有误，请重新输入");
		assertFalse(logsIn("13800000006", "secret1"));
		// Registering the number by another route before sending the right code shows that the
		// server refuses a number already in use, and the screen stays open.
		register("13800000006", "other1");
		type(screen, R.id.valiCoder, code);
		click(screen, R.id.btn_reg);
		waitForToast("该手机号已注册");
		assertFalse(screen.isFinishing());
		assertFalse(logsIn("13800000006", "secret1"));
	}

	@Test
	public void resetRefusesANumberTheCodeWasNotSentTo() throws Exception {
		register("13800000007", "old111");
		ForgetPasswordActivity screen = open(ForgetPasswordActivity.class);
		smsCode(screen, R.id.forget_password_phone_edit, R.id.forget_password_message_code_text,
				R.id.forget_password_code_edit, "13800000008");
		// The code went to another number, so switching to this number afterwards is refused
		// before any request.
		type(screen, R.id.forget_password_phone_edit, "13800000007");
		type(screen, R.id.forget_password_password_edit, "new222");
		type(screen, R.id.forget_password_password2_edit, "new222");
		click(screen, R.id.forget_password_comfirm_btn);
		assertToast("手机号码输入有误");
		// the code goes only to the phone, and the stand-in resets no password without it
		assertFalse(server.call("api/sys/SMS.json", "userMobile", "13800000007").toString().contains(server.smsCode("13800000007")));
		assertFalse(server.call("api/user/resetPwd.json", "userAcct", "13800000007", "userPwd", "new222").getBoolean("success"));
		assertTrue(logsIn("13800000007", "old111"));
	}
}
