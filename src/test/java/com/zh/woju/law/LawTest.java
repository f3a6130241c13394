/*
 * Drives the law tab end to end under Robolectric. Questions and lawyer replies are seeded by
 * calling the server directly. The screens are then opened from the intents their callers started,
 * and list rows and text views are read back. Small helpers unwrap the pull-to-refresh list and
 * the header adapter so that row indices match the data. pick and pull replay a finger's tap and
 * drag. Each test logs in before any screen is opened, so the screens load that user's questions.
 */
package com.zh.woju.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zh.woju.AppTestBase;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.fragments.LawFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The law tab, question detail and lawyers, and asking for advice. */
public class LawTest extends AppTestBase {

	/**
	 * Accepts either a pull-to-refresh wrapper or a plain ListView at the id. For the wrapper, the
	 * inner ListView is the one that holds the adapter and headers and receives item clicks.
	 */
	private static ListView list(Activity screen, int id) {
		View v = screen.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	private static ListAdapter rows(Activity screen, int id) {
		// When the list has header views its adapter is a HeaderViewListAdapter, whose positions
		// are shifted by the header count. Unwrapping it gives the data adapter, where index 0 is
		// the first data row.
		ListAdapter a = list(screen, id).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(Activity screen, int id, int i) {
		// Builds a fresh row from the data adapter with no convertView, so reading its text does
		// not depend on what the list has laid out on screen.
		return rows(screen, id).getView(i, null, list(screen, id));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void waitRows(final Activity screen, final int id, final int n) throws Exception {
		// Polls because the screens load from the server asynchronously. It passes only when the
		// count equals n exactly, so extra rows keep it waiting.
		waitUntil(() -> rows(screen, id).getCount() == n);
	}

	/** Taps row i of the list, as a finger does (the list's header comes first). */
	private static void pick(Activity screen, int id, int i) {
		ListView l = list(screen, id);
		// The click position counts headers but the id argument is the data index. For example,
		// with one refresh header, data row 0 is clicked at position 1.
		l.performItemClick(row(screen, id, i), i + l.getHeaderViewsCount(), i);
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	private static void pull(PullToRefreshListView list) {
		// DOWN at y 0, MOVEs to 40, 42 and 2000, then UP at 2000. The long drag carries the list
		// far past its header before the release.
		float[] ys = { 0, 40, 42, 2000, 2000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The event time is the index, so the events stay in order; x stays at 10.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, ys[i], 0));
		}
	}

	/** Hands the picker's result back to the screen that started it for a result. */
	private static void answer(Activity screen, Intent request, Activity picker) {
		ShadowActivity p = shadowOf(picker);
		// The picker must already be finishing, so its result code and intent are final when they
		// are read.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and data to the waiting screen as the result of
		// request.
		shadowOf(screen).receiveResult(request, p.getResultCode(), p.getResultIntent());
	}

	@Test
	public void lawTabListsQuestionsOpensTheConversationAndTheLawyers() throws Exception {
		String user = loginAs("13800000012");
		// Seeds one question of type 113 addressed to receiver 9002 and one reply to it, so the
		// tab shows one row with a talk count of (1).
		String q = server.call("api/advice/addAdvice.json", "userId", user, "adviceType", "113", "rcvId", "9002",
				"adviceMobile", "13800000012", "adviceText", "房东不退押金怎么办").getJSONObject("data").getString("id");
		server.call("api/lawyer/reply.json", "adviceId", q, "adviceText", "请保留收据");
		// The expected time text is a prefix plus the HH:mm part of the server's createDt.
		// Characters 11 to 16 of "2015-03-04 10:20:30" give "10:20".
		String today = "今天" + server.call("api/advice/adviceList.json", "userId", user).getJSONArray("data")
				.getJSONObject(0).getString("createDt").substring(11, 16);
		DeliverMainActivity main = open(DeliverMainActivity.class);
		click(main, R.id.ll_nav_law);
		waitRows(main, R.id.law_listview, 1);
		View item = row(main, R.id.law_listview, 0);
		assertEquals("劳", text(item, R.id.listitem_law_type_text));
		assertEquals("房东不退押金怎么办", text(item, R.id.listitem_law_content_text));
		assertEquals(today, text(item, R.id.listitem_law_time_text));
		assertEquals("(1)", text(item, R.id.listitem_law_talkNum_text));
		LawFragment tab = (LawFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
		// For a date that is not today, timeFormat keeps only the month and day as MM/dd.
		assertEquals("03/04", tab.timeFormat("2015-03-04 10:20:30"));

		// the question's detail and conversation
		pick(main, R.id.law_listview, 0);
		LawDetailActivity detail = open(LawDetailActivity.class, started(main));
		assertEquals("劳", text(detail, R.id.law_detail_type_text));
		assertEquals("房东不退押金怎么办", text(detail, R.id.law_detail_content_text));
		assertEquals("分类：劳动争议、人事争议", text(detail, R.id.law_detail_type_long_text));
		assertEquals(today, text(detail, R.id.law_detail_time_text));
		waitRows(detail, R.id.law_detail_talk_listview, 1);
		View reply = row(detail, R.id.law_detail_talk_listview, 0);
		assertEquals(View.GONE, reply.findViewById(R.id.listitem_law_detail_talk_right_layout).getVisibility());
		assertEquals("陈慧敏  律师", text(reply, R.id.listitem_law_detail_talk_layername_text));
		assertEquals("请保留收据", text(reply, R.id.listitem_law_detail_talk_left_msg));
		click(detail, R.id.law_detail_send_image);
		// Sending with an empty box only shows a toast; the list still holds one row.
		waitForToast("请输入咨询内容");
		((TextView) detail.findViewById(R.id.law_detail_send_edit)).setText("房东不接电话");
		click(detail, R.id.law_detail_send_image);
		// The sent message appears as a second row, laid out on the right side with the left side
		// hidden.
		waitRows(detail, R.id.law_detail_talk_listview, 2);
		View mine = row(detail, R.id.law_detail_talk_listview, 1);
		assertEquals(View.GONE, mine.findViewById(R.id.listitem_law_detail_talk_left_layout).getVisibility());
		assertEquals("房东不接电话", text(mine, R.id.listitem_law_detail_talk_right_msg));
		// A successful send empties the input box.
		assertEquals("", text(detail, R.id.law_detail_send_edit));
		// a refresh that the server refuses (a question it no longer has) leaves the list in step with its rows
		detail.getIntent().putExtra("adviceId", "0");
		detail.getTalkData();
		waitRows(detail, R.id.law_detail_talk_listview, 0);
		ListView talk = list(detail, R.id.law_detail_talk_listview);
		// Re-laying out the list after its rows shrank checks that the ListView and its adapter
		// agree on the count. A stale count fails during layout.
		talk.layout(0, 0, talk.getWidth() + 1, talk.getHeight());

		// the lawyer's picture opens the lawyer, who can be called
		reply.findViewById(R.id.listitem_law_detail_talk_left_image).performClick();
		LawyerDetailActivity lawyer = open(LawyerDetailActivity.class, started(detail));
		assertEquals("陈慧敏", text(lawyer, R.id.lawyer_detail_name_text));
		assertEquals("公司名称：衡平律师事务所", text(lawyer, R.id.lawyer_detail_company_name_text));
		click(lawyer, R.id.lawyer_detail_call_layout);
		Intent call = started(lawyer);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call is started with ACTION_CALL and a tel: URI built from the lawyer's number.
		assertEquals("tel:0571-86005678", call.getDataString());

		// a new reply shows in the list after a pull to refresh
		server.call("api/lawyer/reply.json", "adviceId", q, "adviceText", "可以申请仲裁");
		pull((PullToRefreshListView) main.findViewById(R.id.law_listview));
		waitUntil(() -> text(row(main, R.id.law_listview, 0), R.id.listitem_law_talkNum_text).equals("(2)"));

		// the lawyer list from the tab opens a lawyer's detail
		click(main, R.id.ll_lawyer);
		LawyerActivity lawyers = open(LawyerActivity.class, started(main));
		// The server lists four lawyers.
		waitRows(lawyers, R.id.lawyer_listview, 4);
		pick(lawyers, R.id.lawyer_listview, 0);
		lawyer = open(LawyerDetailActivity.class, started(lawyers));
		assertEquals("林志远", text(lawyer, R.id.lawyer_detail_name_text));
		assertEquals("电话：0571-86001234", text(lawyer, R.id.lawyer_detail_tel_text));
	}

	@Test
	public void adviceFormRefusesGapsThenSendsTheQuestionToTheLawTab() throws Exception {
		String user = loginAs("13800000013");
		// Built through a controller so that the test can later pause and resume the main screen.
		ActivityController<DeliverMainActivity> home = Robolectric.buildActivity(DeliverMainActivity.class).setup();
		DeliverMainActivity main = home.get();
		click(main, R.id.ll_nav_law);
		click(main, R.id.law_advice_btn);
		LegalAdviceActivity form = open(LegalAdviceActivity.class, started(main));
		// The phone field starts filled with the logged-in account's number.
		assertEquals("13800000013", text(form, R.id.legal_advice_tel_edit));
		click(form, R.id.ll_send);
		// The send checks the fields in order: type, then lawyer, then phone, then content. Each
		// gap stops the send with its own toast.
		waitForToast("请选择咨询类型");

		click(form, R.id.legal_advice_type_layout);
		Intent request = started(form);
		// The type picker is opened with the form's own request, so answer can hand its result
		// back to that request.
		LegalAdviceTypeActivity types = open(LegalAdviceTypeActivity.class, request);
		// Ten advice types are listed. Index 4 is the type stored on the server as 113, as checked
		// below.
		assertEquals(10, rows(types, R.id.legal_advice_type_listview).getCount());
		pick(types, R.id.legal_advice_type_listview, 4);
		answer(form, request, types);
		assertEquals("劳动争议、人事争议", text(form, R.id.legal_advice_type_text));
		click(form, R.id.ll_send);
		waitForToast("请选择律师");

		click(form, R.id.legal_advice_lawyer_layout);
		request = started(form);
		LawyerActivity lawyers = open(LawyerActivity.class, request);
		waitRows(lawyers, R.id.lawyer_listview, 4);
		// Lawyer index 1 is the one stored as rcvId 9002 below.
		pick(lawyers, R.id.lawyer_listview, 1);
		answer(form, request, lawyers);
		assertEquals("陈慧敏", text(form, R.id.legal_advice_lawyer_text));

		((TextView) form.findViewById(R.id.legal_advice_tel_edit)).setText("");
		click(form, R.id.ll_send);
		waitForToast("请输入联系方式");
		((TextView) form.findViewById(R.id.legal_advice_tel_edit)).setText("13800000013");
		click(form, R.id.ll_send);
		waitForToast("请输入咨询内容");
		((TextView) form.findViewById(R.id.legal_advice_content_edit)).setText("物业乱收停车费");
		click(form, R.id.ll_send);
		// A complete form finishes itself once the server has accepted the question.
		waitUntil(form::isFinishing);
		JSONObject sent = server.call("api/advice/adviceList.json", "userId", user).getJSONArray("data").getJSONObject(0);
		assertEquals("113", sent.getString("adviceType"));
		assertEquals("9002", sent.getString("rcvId"));

		// Pausing and resuming the main screen makes the law tab reload, so the new question shows
		// as its only row.
		home.pause().resume();
		waitRows(main, R.id.law_listview, 1);
		assertEquals("物业乱收停车费", text(row(main, R.id.law_listview, 0), R.id.listitem_law_content_text));
	}
}
