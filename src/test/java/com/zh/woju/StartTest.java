/*
 * Starts the app the way the phone's launcher does and prints the visible text of its first
 * screen. The tests check that a fresh start lands on login and that a saved account skips it.
 */
package com.zh.woju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zh.woju.activity.LoginActivity;
import com.zh.woju.activity.deliver.DeliverMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: the app starts as a phone starts it and prints its first screen. */
public class StartTest extends AppTestBase {

	/** Starts the launcher activity that the manifest names, as the phone's launcher does. */
	private Activity launch() throws Exception {
		// The launcher activity is found through the manifest entry rather than named, and the
		// intent is then made explicit for that class.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return open(screen, main.setClassName(app(), launcher.activityInfo.name));
	}

	/**
	 * Walks the view tree depth first, and an invisible or gone view is skipped together with all
	 * its children. Each TextView prints its class name and its text, or its hint when the text is
	 * empty, so an empty EditText with a hint prints the hint, and a view with neither prints
	 * nothing.
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			if (shown != null && shown.length() > 0) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void startsOnTheLoginScreen() throws Exception {
		// The application object must be the app's own ZhApp, which shows that the manifest's
		// application class was used.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ZhApp);
		Activity first = launch();
		assertEquals(LoginActivity.class, first.getClass());
		StringBuilder shown = new StringBuilder("First screen: " + first.getClass().getSimpleName() + "\n");
		print(first.getWindow().getDecorView(), shown);
		System.out.println(shown);
		assertTrue(shown.toString().contains("登录"));
		assertFalse("nothing wires the login screen's back button", shown.toString().contains("返回"));
	}

	@Test
	public void opensTheMainScreenWithASavedAutoLoginAccount() throws Exception {
		loginAs("13800000001");
		Activity first = launch();
		// With an account saved by loginAs, the launcher screen starts the main screen and
		// finishes itself.
		assertEquals(DeliverMainActivity.class.getName(), started(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
