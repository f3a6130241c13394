/*
 * Exercises the orders tab and the order screens. order places an order and replays repairman
 * calls, so each test can set up orders in any state before the tab loads. The tab's two pages are
 * read through the static AllOrderFragment.fragmentList: page 0 holds unfinished orders and page 1
 * finished ones. Rows are built directly from the wrapped adapter, and taps go through
 * performItemClick with the refresh header counted. Lists are reloaded either by a pull or by the
 * local refresh broadcast.
 */
package com.zh.woju.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zh.woju.AppTestBase;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.fragments.AllOrderFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The orders tab, the order details, cancelling and rating, against the back-end stand-in. */
public class OrdersTest extends AppTestBase {
	/**
	 * Shared contact address; the detail screens show it after the address label.
	 */
	private static final String ADDR = "杭州市西湖区文三路1号";

	private String contact(String user) throws Exception {
		// Creates one contact for the user and returns its id, which every order needs.
		return server.call("api/contacts/addContacts.json", "userId", user, "contactName", "张三",
				"contactMobile", "13800009999", "contactAddr", ADDR).getJSONObject("data").getString("id");
	}

	/** Places an order as the order form does, then the repairman 9101 takes the steps (takeOrder, askPay, finish). */
	private String order(String user, String contact, String... steps) throws Exception {
		// Every order has the same repair time, so the listings show it as 01月02日 09:30.
		String id = server.call("api/order/deliverOrder.json", "userId", user, "contactId", contact,
				"transDt", "2030-01-02 09:30:00", "description", "水管漏水").getJSONObject("data").getString("id");
		for (String step : steps) {
			// Each step calls one master endpoint as repairman 9101, in the order given.
			server.call("api/master/" + step + ".json", "orderId", id, "masterId", "9101");
		}
		return id;
	}

	/** Opens the main screen on its orders tab. */
	private static DeliverMainActivity ordersTab() {
		DeliverMainActivity main = open(DeliverMainActivity.class);
		click(main, R.id.ll_nav_allorder);
		return main;
	}

	/** The list of the orders tab's page 0 (unfinished) or 1 (finished). */
	private static ListView list(int page) {
		// fragmentList holds the pages of the tab last shown. Once the tab is shown again, these
		// calls reach the new pages' lists.
		return ((PullToRefreshListView) AllOrderFragment.fragmentList.get(page).getView()
				.findViewById(R.id.allorder_listview)).getRefreshableView();
	}

	private static AllOrderAdapter orders(ListView list) {
		// The pull-to-refresh list wraps its adapter with a header, so this cast holds and gives
		// the AllOrderAdapter.
		return (AllOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static TextView row(ListView list, int i, int id) {
		// Builds the row fresh with no convertView, so it does not depend on what the list has
		// laid out.
		return (TextView) orders(list).getView(i, null, list).findViewById(id);
	}

	private static String rowText(ListView list, int i, int id) {
		return row(list, i, id).getText().toString();
	}

	private static int background(TextView view) {
		// The review label's state is its plain colour background: green for a rated order and
		// grey otherwise, as asserted below.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Taps an order of a list (the pull-to-refresh header is item 0) and returns the screen it starts. */
	private static Intent tap(Activity main, ListView list, int i) {
		// Position i + 1 skips the refresh header. The view argument is null, so the click
		// handling must not need it.
		list.performItemClick(null, i + 1, 0);
		// Returns the intent the tap started, so the caller can open the matching detail screen.
		return started(main);
	}

	private static Intent tapGrid(Activity screen, int id, int i) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(id);
		// Grids have no header, so position i is used as it is.
		grid.performItemClick(null, i, 0);
		return started(screen);
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(View list) {
		// DOWN at y 0, MOVEs to 20, 30 and 1000, then UP at 1000. The long drag pulls well past
		// the header.
		int[] ys = { 0, 20, 30, 1000, 1000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step by 50 ms per event; x stays at 100.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 100, ys[i], 0));
		}
	}

	@Test
	public void ordersTabListsStatesFollowsPagesAndRefreshes() throws Exception {
		String user = loginAs("13800000061"), contact = contact(user);
		// Five orders: one new, one taken, one awaiting payment, and two finished, one of them
		// rated. That gives three unfinished and two finished.
		String first = order(user, contact);
		order(user, contact, "takeOrder");
		String paying = order(user, contact, "takeOrder", "askPay");
		order(user, contact, "takeOrder", "askPay", "finish");
		String rated = order(user, contact, "takeOrder", "askPay", "finish");
		server.call("api/order/userEval.json", "userId", user, "orderId", rated, "evalScore", "5", "evalText", "好");
		DeliverMainActivity main = ordersTab();
		final ListView no = list(0), yes = list(1);
		// Polls both pages together, since each loads on its own.
		waitUntil(() -> orders(no).getCount() == 3 && orders(yes).getCount() == 2);
		// Unfinished rows come newest first: the paying order, then the taken one, then the new
		// one at index 2.
		assertEquals("状态：等待付款", rowText(no, 0, R.id.listitem_order_all_state_text));
		assertEquals("状态：师傅接单", rowText(no, 1, R.id.listitem_order_all_state_text));
		assertEquals("师傅  王建国", rowText(no, 1, R.id.listitem_order_all_name_text));
		assertEquals("等待师傅接单", rowText(no, 2, R.id.listitem_order_all_name_text));
		assertEquals("维修时间：01月02日 09:30", rowText(no, 2, R.id.listitem_order_all_transDt_text));
		int green = main.getResources().getColor(R.color.b_green), grey = main.getResources().getColor(R.color.text_gray_b);
		// Finished row 0 is the newer, rated order, shown green; row 1 is unrated, shown grey.
		assertEquals(green, background(row(yes, 0, R.id.listitem_order_all_review_text)));
		assertEquals(grey, background(row(yes, 1, R.id.listitem_order_all_review_text)));

		// Tapping the finished label moves the pager to page 1, shows the second underline and
		// swaps the label colours.
		click(main, R.id.id_finished_tv);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.allorder_viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab_line_2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_tab_line_1).getVisibility());
		assertEquals(green, ((TextView) main.findViewById(R.id.id_finished_tv)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.id_unfinished_tv)).getCurrentTextColor());

		// the tab shown again gets its pages again, then a pull reloads
		click(main, R.id.ll_nav_home);
		click(main, R.id.ll_nav_allorder);
		final ListView no2 = list(0);
		waitUntil(() -> no2.isShown() && orders(no2).getCount() == 3);
		// The first order is taken on the server only now, so the change can show only after the
		// pull, as row 2's state.
		server.call("api/master/takeOrder.json", "orderId", first, "masterId", "9101");
		pull(AllOrderFragment.fragmentList.get(0).getView().findViewById(R.id.allorder_listview));
		waitUntil(() -> rowText(no2, 2, R.id.listitem_order_all_state_text).equals("状态：师傅接单"));

		// a new order and an order finished elsewhere: the order form's broadcast reloads both lists
		order(user, contact);
		// One new order and the paying order finished elsewhere. After the broadcast, finished
		// holds three and unfinished still holds three (one left, one added), with the new order
		// on top.
		server.call("api/master/finish.json", "orderId", paying, "masterId", "9101");
		final ListView yes2 = list(1);
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST"));
		waitUntil(() -> orders(yes2).getCount() == 3 && rowText(no2, 0, R.id.listitem_order_all_name_text).equals("等待师傅接单"));
		assertEquals(3, orders(no2).getCount());
	}

	@Test
	public void orderBeforePaymentShowsMediaAndRepairmanAndCancels() throws Exception {
		String user = loginAs("13800000062"), contact = contact(user);
		DeliverMainActivity main = ordersTab(); // no orders yet: both lists are answered with null data
		// This order is placed after the tab has loaded empty, so it appears only after the
		// broadcast below.
		order(user, contact, "takeOrder");
		// One picture fetched from the server and a tiny AMR header are each attached twice, so
		// the detail shows two pictures and two voice notes.
		File pic = File.createTempFile("pic", ".png"), voc = File.createTempFile("voc", ".amr");
		Files.write(pic.toPath(), server.fetch("upload/head/9101.png"));
		Files.write(voc.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		RequestParams params = new RequestParams("userId", user, "contactId", contact,
				"transDt", "2030-01-02 09:30:00", "description", "灯不亮");
		params.put("imgFiles", new File[] { pic, pic });
		params.put("voiceFiles", new File[] { voc, voc });
		// SyncHttpClient returns only after the multipart post is done, so the broadcast below
		// already finds the order.
		new SyncHttpClient().post("https://www.service.example/api/order/deliverOrder.json", params, new BlackholeHttpResponseHandler());
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST"));
		final ListView no = list(0);
		waitUntil(() -> orders(no).getCount() == 2);
		assertEquals(null, ShadowToast.getTextOfLatestToast()); // no data error for the empty lists

		// an order the server does not give (or not yet): its head image opens nothing
		OrderDetail0Activity missing = open(OrderDetail0Activity.class, new Intent(app(), OrderDetail0Activity.class).putExtra("id", "0"));
		click(missing, R.id.order_detail0_master_image);
		assertEquals(null, started(missing));

		// Unfinished row 0 is the newest order, the one with media.
		final OrderDetail0Activity detail = open(OrderDetail0Activity.class, tap(main, no, 0));
		waitUntil(() -> text(detail, R.id.order_detail0_problem_text).equals("灯不亮"));
		// The creation time of an order made today shows as HH:mm only.
		assertTrue(text(detail, R.id.order_detail0_creatDt_text).matches("\\d\\d:\\d\\d"));
		assertEquals("维修时间：01月02日 09:30", text(detail, R.id.order_detail0_transDt_text));
		assertEquals("维修地址：" + ADDR, text(detail, R.id.order_detail0_addr_text));
		assertEquals("等待师傅接单", text(detail, R.id.order_detail0_name_text));

		// Index 1 is tapped, yet the viewer opens on 1/2; moving the pager to item 1 changes the
		// title to 2/2.
		OrderDetail0PicActivity pics = open(OrderDetail0PicActivity.class, tapGrid(detail, R.id.order_detail0_pic_gridview, 1));
		assertEquals("1/2", text(pics, R.id.tv_title_main));
		((ViewPager) pics.findViewById(R.id.order_detail0_pic_viewpager)).setCurrentItem(1);
		assertEquals("2/2", text(pics, R.id.tv_title_main));

		Intent voices = tapGrid(detail, R.id.order_detail0_voice_gridview, 0);
		for (String url : voices.getStringArrayListExtra("voiceList")) {
			// Each voice URL from the intent is registered with a one-second duration, so the
			// shadow player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of every MediaPlayer the voice screen creates.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer shadow) -> players.add(shadow));
		ActivityController<OrderDetail0VoiceActivity> playing = Robolectric.buildActivity(OrderDetail0VoiceActivity.class, voices).setup();
		OrderDetail0VoiceActivity player = playing.get();
		ListView notes = (ListView) player.findViewById(R.id.record_voice_listview);
		assertEquals("未读", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.listitem_record_voice_type_text)).getText());
		// Tapping position 1 plays the second note. Only that note turns read; the first stays
		// unread.
		notes.performItemClick(null, 1, 1);
		assertEquals("未读", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.listitem_record_voice_type_text)).getText());
		assertEquals("已读", ((TextView) notes.getAdapter().getView(1, null, notes).findViewById(R.id.listitem_record_voice_type_text)).getText());
		playing.destroy();
		// Destroying the voice screen releases its player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		click(detail, R.id.order_detail0_cancel_btn);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The cancel sheet reuses the photo sheet layout, with its first button relabelled to
		// cancel the order.
		assertEquals("取消当前订单", ((TextView) sheet.findViewById(R.id.item_popupwindows_Photo)).getText());
		sheet.findViewById(R.id.item_popupwindows_Photo).performClick();
		waitForToast("取消订单成功");
		assertTrue(detail.isFinishing());
		// After the cancel, only the taken order is left unfinished.
		waitUntil(() -> orders(no).getCount() == 1);

		final OrderDetail0Activity taken = open(OrderDetail0Activity.class, tap(main, no, 0));
		waitUntil(() -> text(taken, R.id.order_detail0_name_text).equals("王建国"));
		// A taken order shows the repairman and a call button. Its head image opens the
		// repairman's info screen.
		assertEquals(View.VISIBLE, taken.findViewById(R.id.order_detail0_call_layout).getVisibility());
		click(taken, R.id.order_detail0_master_image);
		MasterInfoActivity master = open(MasterInfoActivity.class, started(taken));
		assertEquals("王建国", text(master, R.id.master_info_head_text));
		assertEquals("安家维修服务部", text(master, R.id.master_info_company_text));
	}

	@Test
	public void orderAfterPaymentShowsDetailsAndIsRatedOnce() throws Exception {
		String user = loginAs("13800000063"), contact = contact(user);
		// One order awaiting payment and one finished but unrated, so each page holds one row.
		order(user, contact, "takeOrder", "askPay");
		String done = order(user, contact, "takeOrder", "askPay", "finish");
		DeliverMainActivity main = ordersTab();
		final ListView no = list(0), yes = list(1);
		waitUntil(() -> orders(no).getCount() == 1 && orders(yes).getCount() == 1);

		final OrderDetailActivity paying = open(OrderDetailActivity.class, tap(main, no, 0));
		waitUntil(() -> text(paying, R.id.order_detail_state_text).equals("状态：等待付款"));
		assertEquals("师傅：王建国", text(paying, R.id.order_detail_name_text));
		assertEquals("电话：13900001111", text(paying, R.id.order_detail_phone_text));
		assertEquals("维修地址：" + ADDR, text(paying, R.id.order_detail_addr_text));
		// The rating button stays hidden until the order is finished.
		assertEquals(View.GONE, paying.findViewById(R.id.order_detail_eval_btn).getVisibility());

		final OrderDetailActivity detail = open(OrderDetailActivity.class, tap(main, yes, 0));
		waitUntil(() -> text(detail, R.id.order_detail_state_text).equals("状态：已完成，未评价"));
		click(detail, R.id.order_detail_eval_btn);
		Intent rate = started(detail);
		EvaluationActivity eval = open(EvaluationActivity.class, rate);
		RatingBar bar = (RatingBar) eval.findViewById(R.id.evaluation_ratingBar);
		EditText edit = (EditText) eval.findViewById(R.id.evaluation_edit);
		bar.setRating(4);
		click(eval, R.id.ll_manage);
		// A rating without text is refused. The toast is reset so that the next check cannot see
		// this one.
		assertEquals("请打分并填写评价", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		bar.setRating(0);
		edit.setText("修得很好");
		click(eval, R.id.ll_manage);
		// Text without a rating is refused in the same way.
		assertEquals("请打分并填写评价", ShadowToast.getTextOfLatestToast());
		bar.setRating(4);
		click(eval, R.id.ll_manage);
		waitForToast("评价成功");
		assertTrue(eval.isFinishing());
		// The rating screen returns RESULT_OK, and the server stores the score as "4".
		assertEquals(Activity.RESULT_OK, shadowOf(eval).getResultCode());
		assertEquals("4", server.call("api/order/orderEntity.json", "id", done).getJSONObject("data").getString("evalScore"));
		final int green = main.getResources().getColor(R.color.b_green);
		// The finished row turns green without a pull, because the tab reloads after the rating.
		waitUntil(() -> background(row(yes, 0, R.id.listitem_order_all_review_text)) == green);

		// Handing RESULT_OK back to the detail makes it reload the order, which is now rated.
		shadowOf(detail).receiveResult(rate, Activity.RESULT_OK, null);
		waitUntil(() -> text(detail, R.id.order_detail_state_text).equals("状态：已评价"));
		click(detail, R.id.order_detail_eval_btn);
		EvaluationActivity shown = open(EvaluationActivity.class, started(detail));
		// A rated order opens the rating screen read-only: the bar is an indicator, the text is
		// disabled and the submit button is hidden.
		assertEquals(4f, ((RatingBar) shown.findViewById(R.id.evaluation_ratingBar)).getRating(), 0f);
		assertTrue(((RatingBar) shown.findViewById(R.id.evaluation_ratingBar)).isIndicator());
		assertEquals("修得很好", text(shown, R.id.evaluation_edit));
		assertFalse(shown.findViewById(R.id.evaluation_edit).isEnabled());
		assertEquals(View.GONE, shown.findViewById(R.id.ll_manage).getVisibility());
	}
}
