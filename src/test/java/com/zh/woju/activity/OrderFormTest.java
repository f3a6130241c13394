/*
 * Drives the repair order form from opening to a sent order, and also the screens that pick and
 * manage contacts, against the server that AppTestBase starts. Each screen the form opens is built
 * from the intent the form started, used, and then its result is fed back with receiveResult.
 * Photos go into the shared Bimp list and voice notes into the form's static mVoicesList. The sent
 * order, its uploads and the contact list are then read back from the server.
 */
package com.zh.woju.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.woju.AppTestBase;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.AddrChooseActivity;
import com.zh.woju.activity.deliver.ContactAddActivity;
import com.zh.woju.activity.deliver.ContactHistoryActivity;
import com.zh.woju.activity.deliver.ContactMrgActivity;
import com.zh.woju.activity.deliver.GpsAddrChooseActivity;
import com.zh.woju.order.RecordVoiceActivity;
import com.zh.woju.pub.multiPhoto.utils.Bimp;
import com.zh.woju.pub.multiPhoto.utils.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Placing a repair order, and the contact screens. */
public class OrderFormTest extends AppTestBase {
	private static final int OK = Activity.RESULT_OK;

	@Test
	public void placesAnOrderWithPhotosVoiceNotesAndAChangedContact() throws Exception {
		String user = loginAs("13800000051");
		// An earlier order with an empty position gives the form a contact to prefill, and the
		// form is ready once that contact's name appears.
		pastOrder(user, "13900000051", "");
		final OwnerDeliverOrderActivity form = open(OwnerDeliverOrderActivity.class);
		waitUntil(() -> text(form, R.id.tv_name).equals("王五"));
		assertEquals("13900000051", text(form, R.id.tv_tell));
		assertEquals("浙江省杭州市上城区湖滨路88号", text(form, R.id.et_address));

		// Sending checks the fields in this order: the description first, then whether a time was
		// picked, then whether that day has passed.
		click(form, R.id.ll_send_order);
		assertEquals("请描述故障", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.deliver_order_description_edit)).setText("厨房水管漏水");
		click(form, R.id.ll_send_order);
		assertEquals("请选取维修时间", ShadowToast.getTextOfLatestToast());
		pickDay(form, -1);
		assertEquals("选择日期已过期，请重新选择", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next assertion prove that the send click itself repeats
		// the past-date warning, rather than the warning the picker showed.
		ShadowToast.reset();
		click(form, R.id.ll_send_order);
		assertEquals("选择日期已过期，请重新选择", ShadowToast.getTextOfLatestToast());
		pickDay(form, 1);

		// The form asks the media scanner about the camera's file, and MediaScanner, registered
		// under the media authority, answers with the file's Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AdapterView<?> photos = form.findViewById(R.id.pic_files);
		// The first photo comes from the camera and the other four from the album, which covers
		// both paths. After the fifth photo the grid has five cells and no add cell.
		for (int i = 0; i < 5; i++) {
			addPhoto(form, photos, i == 0);
		}
		assertEquals(5, photos.getAdapter().getCount()); // no "add" cell after five
		// Each stored bitmap keeps the 60-pixel width of the 60 by 40 image that addPhoto writes.
		for (ImageItem photo : Bimp.tempSelectBitmap) {
			assertEquals(60, photo.getBitmap().getWidth());
		}

		AdapterView<?> voices = form.findViewById(R.id.voice_files);
		voices.performItemClick(null, 0, 0);
		View hold = popup().getContentView().findViewById(R.id.dialog_voice_record_image);
		// Sliding 60 pixels up before letting go cancels the recording: the dialog asks the user
		// to release to cancel, and no note is kept.
		record(form, hold, "0", 60); // slid up: cancelled
		assertEquals("松开手指可取消录音", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.record_dialog_txt)).getText());
		assertEquals(0, OwnerDeliverOrderActivity.mVoicesList.size());
		record(form, hold, "1", 0);
		byte[] second = record(form, hold, "2", 0), third = record(form, hold, "3", 0);
		assertEquals(3, OwnerDeliverOrderActivity.mVoicesList.size());
		// Three notes is the limit, so the popup is closed and the fourth cell's add image is
		// hidden; the voice grid keeps one cell past its notes.
		assertFalse(popup().isShowing()); // at most three
		assertEquals(View.GONE, row(voices, 3).findViewById(R.id.item_addvoice_image).getVisibility());

		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer that the list screen creates is collected here, so its state can be
		// checked after playing and after the screen is destroyed.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer shadow) -> players.add(shadow));
		// Once notes exist, tapping a cell opens the list of notes instead of the popup. Rows are
		// labelled from one, so row 1 shows the second note.
		voices.performItemClick(null, 0, 0);
		Intent toList = started(form);
		ActivityController<RecordVoiceActivity> listing = Robolectric.buildActivity(RecordVoiceActivity.class, toList).setup();
		RecordVoiceActivity list = listing.get();
		AdapterView<?> rows = list.findViewById(R.id.record_voice_listview);
		assertEquals("语音2", rowText(rows, 1, R.id.listitem_record_voice_text));
		DataSource played = DataSource.toDataSource(OwnerDeliverOrderActivity.mVoicesList.get(1));
		// The second note's file is given a one-second length so that the shadow player can be
		// started on it.
		ShadowMediaPlayer.addMediaInfo(played, new ShadowMediaPlayer.MediaInfo(1000, 0));
		rows.performItemClick(null, 1, 1);
		assertEquals(played, players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Row 0's delete area opens a confirm dialog whose button has the id
		// item_popupwindows_Photo. The list screen's result code is then fed back to the form, and
		// destroying the list screen ends its player.
		row(rows, 0).findViewById(R.id.listitem_record_voice_delete_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		shadowOf(form).receiveResult(toList, shadowOf(list).getResultCode(), null);
		listing.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(2, OwnerDeliverOrderActivity.mVoicesList.size());
		// Two notes remain, so the voice grid shows three cells: the two notes and the add cell.
		assertEquals(3, voices.getAdapter().getCount());

		// Locating opens the place chooser, which lists nearby places from the server, and picking
		// the first place returns its address to the form.
		click(form, R.id.btn_auto_local);
		Intent toPlaces = started(form);
		AddrChooseActivity places = open(AddrChooseActivity.class, toPlaces);
		AdapterView<?> near = places.findViewById(R.id.lv_history_addr);
		waitUntil(() -> near.getAdapter().getCount() > 0);
		assertEquals("锦华苑小区", rowText(near, 0, R.id.tv_org_name));
		near.performItemClick(null, 0, 0);
		shadowOf(form).receiveResult(toPlaces, OK, shadowOf(places).getResultIntent());
		assertEquals("浙江省杭州市下城区锦华路12号", text(form, R.id.et_address));
		((EditText) form.findViewById(R.id.tv_tell)).setText("13900000052");

		// The number was edited above so the contact differs from the prefilled one and is sent as
		// a new contact. This receiver counts the order lists' refresh broadcast, which must
		// arrive exactly once after success.
		final int[] refreshed = { 0 };
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				refreshed[0]++;
			}
		}, new IntentFilter("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST"));
		// The form shows the time without seconds and the server keeps seconds, so a shown 14:30
		// is expected back as 14:30:00.
		String when = text(form, R.id.deliver_order_time_text) + ":00";
		click(form, R.id.ll_send_order);
		waitForToast("下单成功");
		waitUntil(() -> refreshed[0] == 1);
		assertTrue(form.isFinishing());

		// The new contact is first in the server's list, and the order is first among the user's
		// orders in state 0. The order carries the chosen place's city and position and points at
		// the new contact.
		JSONObject contact = contacts(user).getJSONObject(0);
		assertEquals("13900000052", contact.getString("contactMobile"));
		assertEquals("浙江省杭州市下城区锦华路12号", contact.getString("contactAddr"));
		JSONObject order = server.call("api/order/orderList.json", "userId", user, "state", "0").getJSONArray("data")
				.getJSONObject(0);
		assertEquals("厨房水管漏水", order.getString("description"));
		assertEquals(when, order.getString("transDt"));
		assertEquals("杭州市", order.getString("city"));
		assertEquals("30.2741,120.1551", order.getString("orderPosition"));
		assertEquals(contact.getString("id"), order.getJSONObject("contact").getString("id"));
		// All five photos and both remaining notes were uploaded. The notes come back byte for
		// byte as the second and third recordings, in that order.
		JSONArray pictures = order.getJSONArray("imgAccessUrls");
		assertEquals(5, pictures.length());
		for (int i = 0; i < 5; i++) {
			assertNotNull(server.fetch(pictures.getString(i)));
		}
		JSONArray notes = order.getJSONArray("vocAccessUrls");
		assertEquals(2, notes.length());
		assertArrayEquals(second, server.fetch(notes.getString(0)));
		assertArrayEquals(third, server.fetch(notes.getString(1)));
	}

	@Test
	public void sendsAnUnchangedContactAsItIsAndATypedAddressAsANewContactWithoutPosition() throws Exception {
		String user = loginAs("13800000053");
		String old = pastOrder(user, "13900000056", "30.2800,120.1470");
		// Sending with the prefilled contact untouched reuses that contact and the past order's
		// position. Typing an address instead creates a second contact and sends no position.
		JSONObject same = send(user, null);
		assertEquals(old, same.getJSONObject("contact").getString("id"));
		assertEquals("30.2800,120.1470", same.getString("orderPosition"));
		JSONObject typed = send(user, "浙江省杭州市上城区湖滨路90号");
		assertEquals("浙江省杭州市上城区湖滨路90号", typed.getJSONObject("contact").getString("contactAddr"));
		assertTrue(typed.isNull("orderPosition"));
		assertEquals(2, contacts(user).length());

		OwnerDeliverOrderActivity form = open(OwnerDeliverOrderActivity.class);
		waitUntil(() -> text(form, R.id.tv_name).equals("王五"));
		((EditText) form.findViewById(R.id.deliver_order_description_edit)).setText("门锁坏了");
		((EditText) form.findViewById(R.id.tv_tell)).setText("1390000");
		pickDay(form, 1);
		click(form, R.id.ll_send_order);
		waitForToast("请输入有效的手机号码"); // the contact is refused: no order, and the form is usable again
		// After the refusal the waiting dialog is closed and the form stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void listsPicksDeletesAndAddsContacts() throws Exception {
		final String user = loginAs("13800000052");
		// Two contacts are added so the history list shows two rows, with the newest first.
		addContact(user, "张三", "13900000053", "浙江省杭州市西湖区明月路9号", "30.2700,120.1480");
		addContact(user, "李四", "13900000054", "上城区南屏路17号", "30.2620,120.1560");
		OwnerDeliverOrderActivity form = open(OwnerDeliverOrderActivity.class);

		click(form, R.id.ll_more_1);
		Intent toHistory = started(form);
		ContactHistoryActivity history = open(ContactHistoryActivity.class, toHistory);
		AdapterView<?> rows = history.findViewById(R.id.lv_constact_history);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("李四", rowText(rows, 0, R.id.tv_name));
		// The manage button's intent is kept here and run only later, after the history screen has
		// been used.
		click(history, R.id.ll_manage);
		Intent toManage = started(history);
		// Picking row 1, the contact added first, returns its position with the result, and the
		// form fills the name, number and address from it.
		rows.performItemClick(null, 1, 1);
		Intent picked = shadowOf(history).getResultIntent();
		assertEquals("30.2700,120.1480", picked.getStringExtra("position"));
		shadowOf(form).receiveResult(toHistory, OK, picked);
		assertEquals("张三", text(form, R.id.tv_name));
		assertEquals("13900000053", text(form, R.id.tv_tell));
		assertEquals("浙江省杭州市西湖区明月路9号", text(form, R.id.et_address));

		click(form, R.id.btn_auto_local);
		Intent toPlaces = started(form);
		AddrChooseActivity places = open(AddrChooseActivity.class, toPlaces);
		// The place chooser can also pick from the contact history. That pick finishes the chooser
		// too, and the form shows the contact's address with the province and city in front.
		click(places, R.id.tv_choose_history_addr);
		Intent toHistory2 = started(places);
		ContactHistoryActivity history2 = open(ContactHistoryActivity.class, toHistory2);
		AdapterView<?> rows2 = history2.findViewById(R.id.lv_constact_history);
		waitUntil(() -> rows2.getAdapter().getCount() == 2);
		rows2.performItemClick(null, 0, 0);
		shadowOf(places).receiveResult(toHistory2, OK, shadowOf(history2).getResultIntent());
		assertTrue(places.isFinishing());
		shadowOf(form).receiveResult(toPlaces, OK, shadowOf(places).getResultIntent());
		assertEquals("浙江省杭州市上城区南屏路17号", text(form, R.id.et_address));

		// The manage screen is built through a controller so it can later be paused and resumed,
		// which reloads its list.
		ActivityController<ContactMrgActivity> manage = Robolectric.buildActivity(ContactMrgActivity.class, toManage).setup();
		ContactMrgActivity mgr = manage.get();
		AdapterView<?> list = mgr.findViewById(R.id.lv_constactmrg);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Adding goes from the manage screen to the add screen and then to the GPS place chooser,
		// whose pick fills the second address field.
		click(mgr, R.id.ll_ok);
		ContactAddActivity add = open(ContactAddActivity.class, started(mgr));
		click(add, R.id.ll_more);
		Intent toGps = started(add);
		GpsAddrChooseActivity gps = open(GpsAddrChooseActivity.class, toGps);
		AdapterView<?> near = gps.findViewById(R.id.lv_history_addr);
		waitUntil(() -> near.getAdapter().getCount() > 0);
		assertEquals("锦华苑小区", rowText(near, 0, R.id.tv_org_name));
		near.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(toGps, OK, shadowOf(gps).getResultIntent());
		assertEquals("浙江省杭州市下城区锦华路12号", text(add, R.id.et_addr2));
		((EditText) add.findViewById(R.id.et_contact_name)).setText("赵六");
		((EditText) add.findViewById(R.id.et_contact_tell)).setText("13900000055");
		click(add, R.id.ll_save);
		waitForToast("增加成功");
		assertTrue(add.isFinishing());
		// The new contact is stored with the picked place's position and comes first in the
		// server's list.
		assertEquals("30.2741,120.1551", contacts(user).getJSONObject(0).getString("constactPosition"));
		manage.pause().resume();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("赵六", rowText(list, 0, R.id.listitem_contacts_del_name_text));

		// Deleting the checked second row removes it from the list at once, while the server
		// catches up afterwards, which is why the test waits. The select-all box then deletes the
		// rest.
		row(list, 1).findViewById(R.id.listitem_contacts_del_box).performClick(); // 李四
		click(mgr, R.id.btn_delete);
		assertEquals("张三", rowText(list, 1, R.id.listitem_contacts_del_name_text));
		waitUntil(() -> contacts(user).length() == 2);
		assertEquals("张三", contacts(user).getJSONObject(1).getString("contactName"));
		click(mgr, R.id.contact_del_all_box);
		click(mgr, R.id.btn_delete);
		assertEquals(0, list.getAdapter().getCount());
		waitUntil(() -> contacts(user).length() == 0);
	}

	/** An earlier order of the user, to 王五 at 湖滨路88号 (whose own position is another); returns the contact's id. */
	private String pastOrder(String user, String mobile, String position) throws Exception {
		String id = addContact(user, "王五", mobile, "浙江省杭州市上城区湖滨路88号", "30.2730,120.1540");
		server.call("api/order/deliverOrder.json", "userId", user, "contactId", id, "transDt", "2015-06-01 09:00:00",
				"description", "旧单", "orderPosition", position);
		return id;
	}

	private String addContact(String user, String name, String mobile, String addr, String position) throws Exception {
		// The server's field for a contact's position is spelled constactPosition, both as sent
		// here and as read back.
		return server.call("api/contacts/addContacts.json", "userId", user, "contactName", name, "contactMobile", mobile,
				"contactAddr", addr, "constactPosition", position).getJSONObject("data").getString("id");
	}

	/** Sends an order from a new form with the prefilled contact, the address typed when given; the stand-in's order. */
	private JSONObject send(String user, String address) throws Exception {
		final OwnerDeliverOrderActivity form = open(OwnerDeliverOrderActivity.class);
		waitUntil(() -> text(form, R.id.tv_name).equals("王五"));
		((EditText) form.findViewById(R.id.deliver_order_description_edit)).setText("门锁坏了");
		if (address != null) {
			((EditText) form.findViewById(R.id.et_address)).setText(address);
		}
		pickDay(form, 1);
		click(form, R.id.ll_send_order);
		// The test waits for the form to finish, so the newest order in state 0 is the one just
		// sent.
		waitUntil(form::isFinishing);
		return server.call("api/order/orderList.json", "userId", user, "state", "0").getJSONArray("data").getJSONObject(0);
	}

	private JSONArray contacts(String user) throws Exception {
		return server.call("api/contacts/contactsList.json", "userId", user).getJSONArray("data");
	}

	private static PopupWindow popup() {
		return shadowOf((Application) app()).getLatestPopupWindow();
	}

	private static View row(AdapterView<?> list, int i) {
		// Builds a fresh row view from the adapter instead of using the one on screen, so clicks
		// on it reach the listeners that the adapter sets.
		return list.getAdapter().getView(i, null, (ViewGroup) list);
	}

	private static String rowText(AdapterView<?> list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Picks today plus the given days, at the picker's time, in the time popup (its 确定, DatePicker, TimePicker). */
	private static void pickDay(Activity form, int days) {
		// The time popup's first child is its confirm button and its second child is the
		// DatePicker. Only the date changes, so the time stays at the picker's current value, and
		// negative days give a past date.
		click(form, R.id.deliver_order_time_text);
		ViewGroup picker = (ViewGroup) popup().getContentView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) picker.getChildAt(1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getChildAt(0).performClick();
	}

	/** Taps the grid's "add" cell and plays the camera (the file it was given) or the album (a picture's Uri). */
	private void addPhoto(Activity form, AdapterView<?> grid, boolean camera) throws Exception {
		final int before = Bimp.tempSelectBitmap.size();
		// The add cell sits at the index equal to the number of photos, so tapping it opens the
		// source popup.
		grid.performItemClick(null, before, before);
		popup().getContentView().findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo)
				.performClick();
		Intent asked = started(form);
		// The camera path writes to the file the form named in EXTRA_OUTPUT and returns no data.
		// The album path writes a temporary file and returns its Uri.
		File picture = camera ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: File.createTempFile("album", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(asked, OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
		waitUntil(() -> Bimp.tempSelectBitmap.size() == before + 1);
		// The grid keeps one add cell until the limit: with 3 photos before, there are 5 cells
		// after, and with 4 before there are 5 photos and still 5 cells.
		assertEquals(Math.min(before + 2, 5), grid.getAdapter().getCount());
	}

	/** Holds the record button for over a second while the microphone writes the recorder's file, slides up, lets go. */
	private static byte[] record(Activity form, View hold, String sound, int slide) throws Exception {
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// mRecorder is private, so it is read by reflection after the down event to learn the
		// recorder's output path.
		Field recorder = OwnerDeliverOrderActivity.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		// The bytes start with the AMR file header and end with the given label, so each note
		// differs and its upload can be matched.
		byte[] bytes = ("#!AMR\n" + sound).getBytes("UTF-8");
		Files.write(new File(shadowOf((MediaRecorder) recorder.get(form)).getOutputPath()).toPath(), bytes);
		// A real 1.8-second sleep keeps the press longer than a second. A slide of 60 then moves
		// the finger from y 10 to y -50 before release.
		Thread.sleep(1800);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 - slide, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 - slide, 0));
		// Idling 200 ms lets the form handle the release before the bytes are returned for later
		// comparison.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return bytes;
	}
}
