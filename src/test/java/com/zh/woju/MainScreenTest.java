/*
 * Exercises the main screen after loginAs has stored an account: the update offer shown on
 * opening, the four bottom tabs, the order button, the back warning, the home tab's banners and
 * buttons, and the push message that forces the user offline. Server replies arrive on the main
 * looper, so waits idle that looper through waitUntil. Screens opened by a click are checked
 * through the intent they started and are not run.
 */
package com.zh.woju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zh.woju.activity.LoginActivity;
import com.zh.woju.activity.OwnerDeliverOrderActivity;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.fragments.AllOrderFragment;
import com.zh.woju.fragments.HomeFragment;
import com.zh.woju.fragments.LawFragment;
import com.zh.woju.fragments.MineFragment;
import com.zh.woju.law.LegalAdviceActivity;
import com.zh.woju.mine.AboutUsActivity;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.extendsclass.BaseWebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, the home tab and the forced offline notice. */
public class MainScreenTest extends AppTestBase {

	/**
	 * The dialog appears only after the server's reply is handled, so this polls until one exists
	 * and is showing.
	 */
	private static AlertDialog latestDialog() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks one bottom tab and checks three things: its fragment fills frame_content, the back
	 * area stays hidden, and only the clicked tab's first-child label is green while the other
	 * three labels are black.
	 */
	private static void assertTab(DeliverMainActivity main, int tab, Class<?> fragment) {
		click(main, tab);
		assertEquals(fragment, ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
		assertEquals(View.GONE, main.findViewById(R.id.ll_back).getVisibility());
		for (int id : new int[] { R.id.ll_nav_home, R.id.ll_nav_allorder, R.id.ll_nav_law, R.id.ll_nav_mine }) {
			TextView label = (TextView) ((ViewGroup) main.findViewById(id)).getChildAt(0);
			assertEquals(app().getResources().getColor(id == tab ? R.color.b_green : R.color.black), label.getCurrentTextColor());
		}
	}

	@Test
	public void mainScreenSwitchesTabsOpensTheOrderFormOffersTheNewVersionAndWarnsOnBack() throws Exception {
		loginAs("13800000001");
		// A version above the installed one makes the main screen offer a download when it opens,
		// and the positive button starts a view intent for the given address.
		server.setLatestVersion(2, "https://www.service.example/download/woju-2.apk");
		DeliverMainActivity main = open(DeliverMainActivity.class);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = started(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://www.service.example/download/woju-2.apk", download.getDataString());

		// Home is shown before any tab is tapped, and the last assertTab returns to it to prove
		// that switching back works.
		assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
		assertTab(main, R.id.ll_nav_allorder, AllOrderFragment.class);
		assertTab(main, R.id.ll_nav_law, LawFragment.class);
		assertTab(main, R.id.ll_nav_mine, MineFragment.class);
		assertTab(main, R.id.ll_nav_home, HomeFragment.class);

		click(main, R.id.ib_nav_deliver);
		assertEquals(OwnerDeliverOrderActivity.class.getName(), started(main).getComponent().getClassName());

		// One press warns; after two seconds the next press warns again instead of ending the process.
		assertTrue(!main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Letting two seconds pass ends the window in which a second press would quit, so the next
		// press only warns again: a second toast appears and the screen does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(!main.isFinishing());
		// Runs the looper past the second press's two seconds as well before the test ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void homeTabShowsTheBannersAndOpensTheirPagesAndTheForms() throws Exception {
		loginAs("13800000002");
		final DeliverMainActivity main = open(DeliverMainActivity.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.scroll_pager);
		// Banners come from the server, so the pager stays empty until its adapter is set and a
		// page view is added.
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		// The indicator's private fields show that it is bound to this pager and follows its page.
		// After 2.1 seconds on the looper the pager has moved on once, for example from 0 to 1,
		// and the indicator has moved with it.
		assertEquals(pager, ReflectionHelpers.getField(main.findViewById(R.id.indicator), "mViewPager"));
		int first = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals(first + 1, (int) ReflectionHelpers.getField(main.findViewById(R.id.indicator), "mCurrentPage"));

		// Tapping the first banner opens the web screen on the banner page with id 1, and fetching
		// that page from the server returns the banner's text.
		pager.getChildAt(0).performClick();
		Intent page = started(main);
		assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Mconfig.BANNER_HTML + "?id=1", page.getStringExtra("url"));
		assertTrue(new String(server.fetch(page.getStringExtra("url")), "UTF-8").contains("春季家电清洗"));

		click(main, R.id.home_law_advice_btn);
		assertEquals(LegalAdviceActivity.class.getName(), started(main).getComponent().getClassName());
		click(main, R.id.home_deliver_order_btn);
		assertEquals(OwnerDeliverOrderActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void forcedOfflineNoticeClosesEveryScreenAndOpensLogin() throws Exception {
		loginAs("13800000003");
		// Two screens are open so the test can show that the notice closes every screen, not only
		// the front one.
		Activity main = open(DeliverMainActivity.class);
		Activity about = open(AboutUsActivity.class);
		// A push message whose text is offline, aimed at this app's package and category, triggers
		// the notice.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName())
				.setPackage(app().getPackageName()).putExtra("cn.jpush.android.MESSAGE", "offline"));
		AlertDialog notice = latestDialog();
		assertEquals("您的账户已在另一个设备登录,请尝试重新登陆", shadowOf(notice).getMessage());
		// The notice's negative button finishes both screens, empties accountImf and starts the
		// login screen.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && about.isFinishing());
		assertTrue(app().getSharedPreferences("accountImf", 0).getAll().isEmpty());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}
}
