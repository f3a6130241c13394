/*
 * Collects a repair order from the owner (fault description, repair time, contact name, phone and
 * address, photos and voice clips) and submits it to the server. Pressing send validates the form
 * and shows a progress dialog, then a background thread turns the selected photo bitmaps and
 * recorded voice paths into File arrays and posts message 2 to the main-thread handler. The
 * handler calls addContactAndOrder, which either creates a new contact first and uses the returned
 * id, or reuses the saved contactId, before deliverOrder uploads everything. The saved contact
 * fields (contactId, name, phone, addr, mPosition) are filled by the history request or by the
 * picker screens, and isModify compares the form against them. Voice clips are recorded in a popup
 * by pressing and holding, with a MediaRecorder and a timer thread that share recordState and
 * recordTime.
 */
package com.zh.woju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.LocationInfo;
import com.zh.woju.R;
import com.zh.woju.activity.deliver.AddrChooseActivity;
import com.zh.woju.activity.deliver.ContactHistoryActivity;
import com.zh.woju.order.AddVoiceAdapter;
import com.zh.woju.order.RecordVoiceActivity;
import com.zh.woju.pub.ImageUtils;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;
import com.zh.woju.pub.multiPhoto.adapter.GridAdapter;
import com.zh.woju.pub.multiPhoto.utils.Bimp;
import com.zh.woju.pub.multiPhoto.utils.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerDeliverOrderActivity extends MyActivity {
	private static final String LOG_TAG = "OwnerDeliverOrderActivity";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; TAKE_PICTURE is
	 * inherited from the base class.
	 */
	private final int AUTO_LOCATION = 2;
	private final int CONTACT_HISTORY = 3;
	private final int RECORD_VOICE = 4;
	/**
	 * Absolute paths of the recorded .amr clips, recreated empty in initData; the voice grid
	 * adapter is built over this list, and the record gesture appends to it.
	 */
	public static List<String> mVoicesList;
	// 联系地址、联系人、电话、故障描述
	private EditText et_address, et_name, et_phone, descriptionEdit;
	private GridView pic_files, voice_files;
	// 保存的联系人id
	private String contactId = null, filePath;
	/**
	 * Filled by the send thread before it posts message 2, and read by deliverOrder as the upload
	 * arrays.
	 */
	private File[] imageFiles, voiceFiles;
	// 自动定位按钮、时间选择控件、显示时间文本框
	private Button btn_auto_local;
	TimePopupWindow pwTime;
	private TextView timeText;
	// 选择历史联系人、下单按钮
	private LinearLayout ll_more_1, ll_more_2, ll_send;
	// 所选维修时间是否有效
	private boolean overdue = true;
	private View parentView;
	private PopupWindow popupWindow;
	private ImageView mIvRecVolume;
	private Dialog mRecordDialog;
	private TextView mTvRecordDialogTxt;
	private Thread mRecordThread;

	// 保存的详细地址、位置、联系电话、联系人
	private String addr, mPosition = null, phone, name;
	private GridAdapter pic_adapter;
	private AddVoiceAdapter voice_adapter;
	private FilletDialog mFilletDialog;

	/* 语音文件保存路径 */
	private String FileName = null;
	private static final String PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/woju/record/";

	/**
	 * Grows by 0.15 for every 150 ms tick of the timer thread and is compared with MIN_RECORD_TIME
	 * when the finger lifts.
	 */
	private float recordTime = 0.0f;

	@Override
	public void onCreate() {
		setContentView(R.layout.owner_activity_deliver_order);
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Bimp.tempSelectBitmap is a static list, so it is cleared here to make each new order
		// start with no photos.
		Bimp.tempSelectBitmap.clear();
		// 定位
		locationInfo = new LocationInfo(getApplicationContext());
	}

	@Override
	protected void onResume() {
		// Refreshes the picture grid so it shows any change to Bimp.tempSelectBitmap made while
		// the activity was paused.
		pic_adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	}

	public LocationInfo locationInfo;

	@Override
	protected void onDestroy() {
		// Stops the location client that LocationInfo holds in a static field.
		LocationInfo.mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void initModule() {
		setBackWithAnimationButton();
		setMyTitle("我要下单");
		initPopWindow();
		mFilletDialog = Mdialog.createFilletDialog(this);
		descriptionEdit = (EditText) findViewById(R.id.deliver_order_description_edit);
		et_address = (EditText) findViewById(R.id.et_address);
		et_name = (EditText) findViewById(R.id.tv_name);
		et_phone = (EditText) findViewById(R.id.tv_tell);

		voice_files = (GridView) findViewById(R.id.voice_files);
		pic_files = (GridView) findViewById(R.id.pic_files);

		btn_auto_local = (Button) findViewById(R.id.btn_auto_local);
		btn_auto_local.setOnClickListener(this);

		ll_more_1 = (LinearLayout) findViewById(R.id.ll_more_1);
		ll_more_1.setOnClickListener(this);
		ll_more_2 = (LinearLayout) findViewById(R.id.ll_more_2);
		ll_more_2.setOnClickListener(this);

		ll_send = (LinearLayout) findViewById(R.id.ll_send_order);
		ll_send.setVisibility(View.VISIBLE);
		ll_send.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.deliver_order_time_text);
		// The time picker opens on the current date; a selection is written to timeText through
		// the listener in setSpecialListener.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
		pwTime.setTime(new Date());

	}

	@Override
	public void initData() {

		// Starts an asynchronous request that pre-fills the contact fields with the last used
		// contact, if the server returns one.
		getHistoryContact();
		pic_files.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pic_adapter = new GridAdapter(this);
		pic_adapter.update();
		pic_files.setAdapter(pic_adapter);

		voice_files.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mVoicesList = new ArrayList<String>();
		voice_adapter = new AddVoiceAdapter(this, mVoicesList);
		voice_files.setAdapter(voice_adapter);

	}

	@Override
	public void setSpecialListener() {
		// A separate inflation of the same layout, used only as the anchor view passed to
		// showAtLocation for the time picker and the voice popup.
		parentView = getLayoutInflater().inflate(
				R.layout.owner_activity_deliver_order, null);
		OnItemClickListener listener = getMyGridItemClickListener(parentView);
		pic_files.setOnItemClickListener(listener);
		OnItemClickListener voiceListener = getVoiceGridItemClickListener(parentView);
		voice_files.setOnItemClickListener(voiceListener);

		pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				timeText.setText(getTime(date));
			}
		});

		timeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pwTime.showAtLocation(parentView, Gravity.BOTTOM, 0, 0, // 设置layout在PopupWindow中显示的位置
						new Date());
			}
		});

		timeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// getTime produces minute precision, so ":00" is appended to match the "yyyy-MM-dd
				// HH:mm:ss" form used for the current time; for example "… 14:30" becomes "…
				// 14:30:00".
				String time = timeText.getText().toString().trim() + ":00";
				int chosenTime = Integer.parseInt(Utils.getTime2(time));

				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String str = sdf.format(date);
				int nowTime = Integer.parseInt(Utils.getTime2(str));
				// Both times pass through the same Utils.getTime2 conversion, so the chosen time
				// may lag the current time by a margin of 300 in that integer form before it
				// counts as expired.
				if (nowTime > chosenTime + 300) {
					Utils.showShortToast(getApplicationContext(), "选择日期已过期，请重新选择");
					overdue = false;
				} else {
					overdue = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_send_order:

			Utils.stopTooMuchClick();
			// The checks run in order (description, time, expiry); the first one that fails shows
			// its toast and nothing is sent.
			if (descriptionEdit.getText().toString().trim().equals("")) {
				Utils.showShortToast(getApplicationContext(), "请描述故障");
			} else if (timeText.getText().toString().trim().equals("")) {
				Utils.showShortToast(getApplicationContext(), "请选取维修时间");
			} else if (!overdue) {
				Utils.showShortToast(getApplicationContext(), "选择日期已过期，请重新选择");
			} else {
				// The progress dialog stays up until a callback of addContact or deliverOrder
				// dismisses it.
				mFilletDialog.show();
				// Saving the bitmaps to files is disk work, so it runs off the main thread; the
				// network step is handed back to the main thread through the handler.
				new Thread() {
					@Override
					public void run() {
						ArrayList<ImageItem> imageList = Bimp.tempSelectBitmap;
						int i = 0;
						imageFiles = new File[imageList.size()];
						for (i = 0; i < imageList.size(); i++) {

							Bitmap bitmap = imageList.get(i).getBitmap();
							File file = Utils.saveBitmapFile(bitmap);
							imageFiles[i] = file;
							// Each bitmap is recycled once it has been written to its file.
							bitmap.recycle();
						}
						voiceFiles = new File[mVoicesList.size()];
						for (i = 0; i < mVoicesList.size(); i++) {
							String path = mVoicesList.get(i);
							File file = new File(path);
							voiceFiles[i] = file;
						}

						Message msg = new Message();
						// arg1 = 2 makes the handler call addContactAndOrder on the main thread.
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				}.start();
			}
			break;

		// Both "more" rows open the contact history picker; its result is handled under
		// CONTACT_HISTORY.
		case R.id.ll_more_1:
		case R.id.ll_more_2:
			Intent intent1 = new Intent(this, ContactHistoryActivity.class);
			intent1.putExtra("from", "OwnerDeliverOrder");
			startActivityForResult(intent1, CONTACT_HISTORY);
			break;
		case R.id.btn_auto_local:
			Intent intent = new Intent(this, AddrChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("parentClassName", this.getClass().getName());
			intent.putExtras(bundle);
			startActivityForResult(intent, AUTO_LOCATION);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A new photo is only taken in while the selection holds fewer than Bimp.MAX items.
			if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < Bimp.MAX) {
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(300);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}

						// Built from the inherited fileName and stored in the filePath field,
						// because the handler's case 1 reads it to set the image path of the new
						// item.
						filePath = Environment.getExternalStorageDirectory()
								+ "/woju/photo/" + fileName + ".jpg";

						Bitmap bitmap = null;
						try {
							// The same path is passed as source and destination, so the photo file
							// is replaced by its processed version before it is decoded.
							ImageUtils.createImageThumbnail(
									OwnerDeliverOrderActivity.this, filePath,
									filePath, 800, 80);
							bitmap = ImageUtils.getBitmapByPath(filePath);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);

					}
				}.start();
			}
			if (requestCode == RECORD_VOICE) {
				// Binds a new adapter over the current mVoicesList after RecordVoiceActivity
				// returns.
				voice_adapter = new AddVoiceAdapter(this, mVoicesList);
				voice_files.setAdapter(voice_adapter);
			}
			if (requestCode == AUTO_LOCATION) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String orgAddr = extras.getString("orgAddr");
					String currentProvince = LocationInfo.currentProvince;
					String currentCity = LocationInfo.currentCity;
					// Removes the province and city from the picked address and then puts them
					// back at the front, so each appears once; for example "PC Road 5" with
					// province "P" and city "C" becomes " Road 5" and then "PC Road 5".
					orgAddr = orgAddr.replace(currentProvince, "");
					orgAddr = orgAddr.replace(currentCity, "");

					mPosition = extras.getString("position");

					// addr is set to exactly the text shown, so isModify reports no address change
					// until the user edits the field.
					addr = currentProvince + currentCity + orgAddr;
					et_address.setText(currentProvince + currentCity + orgAddr);
				}
			}
			if (requestCode == CONTACT_HISTORY) {
				// The picked values become the baseline that isModify compares the form against.
				contactId = data.getStringExtra("id");
				name = data.getStringExtra("name").trim();
				phone = data.getStringExtra("phone").trim();
				addr = data.getStringExtra("addr").trim();
				mPosition = data.getStringExtra("position");

				et_name.setText(name);
				et_phone.setText(phone);
				et_address.setText(addr);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Minute-precision format used for the text in timeText.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * A missing contact id, whether null or the literal text "null", always creates a contact
	 * first; a saved id is reused only if the form still matches the saved fields.
	 */
	public void addContactAndOrder() {
		if (contactId == null || contactId.equals("null")) {
			addContact();
		} else {

			// 判断信息是否更改，更改了新增联系人并单据，否则不新增联系人
			if (isModify()) {
				addContact();
			} else {
				deliverOrder(contactId);
			}
		}
	}

	// 判断信息是否更改，更改了新增联系人并单据，否则不新增联系人
	public boolean isModify() {
		// When the address text differs, mPosition is set to "null" so neither addContact nor
		// deliverOrder sends the old position; if only the name or phone differs, the result is
		// true but mPosition is kept.
		if (!et_address.getText().toString().trim().equals(addr)) {
			mPosition = "null";
			return true;
		} else if (et_phone.getText().toString().trim().equals(phone)
				&& et_name.getText().toString().trim().equals(name)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Asks the server for the user's last contact; when the returned contactId is real, it fills
	 * the saved fields and the form, setting the baseline used by isModify.
	 */
	public void getHistoryContact() {

		String url = "https://www.woju.example/api/order/getHistoryPerson.json";
		// The user id comes from the "accountImf" preferences and is an empty string if absent.
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE)
				.getString("id", "");
		RequestParams params = new RequestParams();
		params.put("userId", userId);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject json = new JSONObject(arg2);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONObject object = json.getJSONObject("data");
						contactId = object.getString("contactId");
						// When no contact exists, the form is left as it is and contactId holds
						// the value returned.
						if (contactId == null || contactId.equals("null")) {
						} else {
							name = object.getString("contactName");
							phone = object.getString("contactMobile");
							addr = object.getString("contactAddr");
							mPosition = object.getString("orderPosition");

							et_name.setText(name);
							et_phone.setText(phone);
							et_address.setText(addr);

						}
					}
				} catch (JSONException e) {
					// Malformed or incomplete JSON shows a data error toast; the form keeps
					// whatever it had.
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

	public void addContact() {

		String url = "https://www.woju.example/api/contacts/addContacts.json";
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE)
				.getString("id", "");
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("contactName", et_name.getText());
		params.put("contactMobile", et_phone.getText());
		params.put("contactAddr", et_address.getText());
		// The position is sent only when it is known, meaning neither null nor the text "null".
		if ((mPosition != null) && (!mPosition.equals("null"))) {
			params.put("constactPosition", mPosition);
		}
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject json = new JSONObject(arg2);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONObject data = json.getJSONObject("data");
						String newContactID = data.getString("id");
						// Chains straight into the order with the new id; the progress dialog
						// stays up until deliverOrder's callback.
						deliverOrder(newContactID);
					} else {
						// On a server-reported failure the dialog is closed and the server's
						// message is shown, so the user can retry.
						mFilletDialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								json.getString("message"));
					}
				} catch (JSONException e) {
					mFilletDialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				mFilletDialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

	public void deliverOrder(String contactId) {

		String url = "https://www.woju.example/api/order/deliverOrder.json";
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE)
				.getString("id", "");

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		try {
			// The arrays come from the send thread. If putting the images throws, the voice files
			// are not added, and the exception is only logged while the remaining fields are still
			// sent.
			params.put("imgFiles", imageFiles);
			params.put("voiceFiles", voiceFiles);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		params.put("contactId", contactId);
		// The city comes from the static field filled by LocationInfo.
		params.put("city", LocationInfo.currentCity);

		// Same ":00" suffix as the expiry check, so the server receives "yyyy-MM-dd HH:mm:ss".
		String time = timeText.getText().toString().trim() + ":00";
		params.put("transDt", time);
		params.put("description", descriptionEdit.getText().toString().trim());
		if ((mPosition != null) && (!mPosition.equals("null"))) {
			params.put("orderPosition", mPosition);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// A 60-second timeout is set only for this file upload; the other two requests keep the
		// client default.
		client.setTimeout(60 * 1000);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// The dialog is closed first, whatever the outcome of the response.
				mFilletDialog.dismiss();
				try {
					JSONObject json = new JSONObject(arg2);
					boolean success = json.getBoolean("success");
					if (success) {
						Utils.showShortToast(getApplicationContext(), "下单成功");
						// A local broadcast with this action tells receivers registered for it to
						// refresh, before this screen closes with the same slide animation as
						// back.
						Intent intent = new Intent(
								"com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
								.getInstance(getApplicationContext());
						localBroadcastManager.sendBroadcast(intent);

						finish();
						overridePendingTransition(R.anim.bottom_in,
								R.anim.bottom_out);
					} else {
						Utils.showShortToast(getApplicationContext(),
								json.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				mFilletDialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});

	}

	/**
	 * 录音的GridView 的Item事件监听
	 */
	public OnItemClickListener getVoiceGridItemClickListener(View parentView) {
		OnItemClickListener voiceGridItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the position just past the last recording opens the recording popup; a
				// tap on any other cell opens RecordVoiceActivity.
				if (position == mVoicesList.size()) {

					showPopupWindow();
				} else {

					Intent intent = new Intent(OwnerDeliverOrderActivity.this,
							RecordVoiceActivity.class);
					startActivityForResult(intent, RECORD_VOICE);
				}
			}
		};
		return voiceGridItemClickListener;
	}

	private void showPopupWindow() {
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_voice_record, null);
		// A focusable popup the width of the screen; it holds the record and close buttons.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// A background drawable is set together with outside touchability so that a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("VoicePopup", "onTouch : ");
				// Returning false lets every touch continue to the popup's own views.
				return false;
			}
		});
		popupWindow.setAnimationStyle(R.style.main_menu_animstyle);
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

		ImageView dismissImage = (ImageView) contentView
				.findViewById(R.id.dialog_voice_dismiss_image);
		dismissImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		ImageView recordImage = (ImageView) contentView
				.findViewById(R.id.dialog_voice_record_image);

		// Recording is driven only by press, move and release on this image, through
		// onRecordTouchListener.
		onRecordTouchListener listener = new onRecordTouchListener();

		recordImage.setLongClickable(true);
		recordImage.setOnTouchListener(listener);
	}

	void showVoiceDialog(int flag) {
		// The dialog is built once on first use and reused for later recordings.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(this, R.style.DialogStyle);
			mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mRecordDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mRecordDialog.setContentView(R.layout.record_dialog);
			mIvRecVolume = (ImageView) mRecordDialog
					.findViewById(R.id.record_dialog_img);
			mTvRecordDialogTxt = (TextView) mRecordDialog
					.findViewById(R.id.record_dialog_txt);
		}

		// Flag 1 shows the release-to-cancel hint; any other value shows the normal recording
		// hint.
		switch (flag) {
		case 1:
			mIvRecVolume.setImageResource(R.drawable.record_cancel);
			mTvRecordDialogTxt.setText("松开手指可取消录音");
			break;

		default:
			mIvRecVolume.setImageResource(R.drawable.record_animate_01);
			mTvRecordDialogTxt.setText("向上滑动可取消录音");
			break;
		}

		mTvRecordDialogTxt.setTextSize(14);
		mRecordDialog.show();
	}

	/**
	 * Builds a toast with a custom icon-and-text layout, used when a clip is too short.
	 */
	void showWarnToast(String toastText) {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short); // 图标

		TextView mTv = new TextView(this);
		mTv.setGravity(Gravity.CENTER_HORIZONTAL);
		mTv.setText(toastText);
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);

		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);// 内容居中
		linearLayout.setBackgroundResource(R.drawable.record_bg);// 设置自定义toast的背景

		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);// 起点位置为中间
		toast.show();
	}

	/**
	 * Compared in seconds against recordTime; a clip shorter than this is rejected.
	 */
	private static final int MIN_RECORD_TIME = 1; // 最小录音时间，单位秒
	private static final int RECORD_OFF = 0; // 不在录音
	private static final int RECORD_ON = 1; // 正在录音
	/**
	 * The finger's Y position at press time, the reference for the slide-to-cancel distance.
	 */
	private float downY;
	private int recordState = RECORD_OFF; // 录音状态
	private boolean moveState = false; // 上滑状态，true为上滑取消录音

	private MediaRecorder mRecorder = null;

	/**
	 * Tracks one press per recording: press starts the recorder and timer, upward slide toggles
	 * cancel mode, and release stops the recorder and decides whether to keep the clip.
	 */
	public class onRecordTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A second press while recording is ignored, so only one recorder and one timer
				// run at a time.
				if (recordState != RECORD_ON) {
					downY = event.getY();
					recordState = RECORD_ON;
					// The timer starts before the recorder, and both use recordState, which is set
					// to RECORD_ON just above.
					recordTimethread();
					startVoice();
					showVoiceDialog(0);
				}
				break;

			//当手指移动时，根据滑动的距离来判断是否取消录音
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();

				// Moving more than 50 px up enters cancel mode, and coming back within 20 px
				// leaves it; in between the mode is kept. For example, pressed at 400: at 340 (60
				// up) it cancels, at 385 (15 up) it resumes, and at 370 (30 up) it stays as it
				// was.
				if (downY - moveY > 50) {
					moveState = true;
					showVoiceDialog(1); // 上滑取消
				}
				
				if (downY - moveY < 20) { // 回到起始位置
					moveState = false;
					showVoiceDialog(0);
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 延迟100毫秒处理松开事件
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (recordState == RECORD_ON) {
							recordState = RECORD_OFF;
							if (mRecordDialog.isShowing()) {
								mRecordDialog.dismiss();
							}
							// recordState is already RECORD_OFF, so the interrupted timer loop
							// exits instead of sleeping again.
							mRecordThread.interrupt();
							stopVoice();

							if (moveState == false) { // 判断是否在上方，是则取消录音
								// An empty file is reported as a possible missing microphone
								// permission; otherwise a clip shorter than MIN_RECORD_TIME is
								// rejected, and only a long enough clip has its path added to
								// mVoicesList.
								File file = new File(FileName);
								long s = file.length();
								if (s == 0) {
									Utils.showShortToast(
											getApplicationContext(),
											"录音失败，请尝试开启录音权限");
								} else {
									if (recordTime < MIN_RECORD_TIME) {
										showWarnToast("时间太短  录音失败");
									} else {
										mVoicesList.add(FileName);
										voice_adapter.notifyDataSetChanged();
										// The popup closes once the list reaches three clips.
										if(mVoicesList.size()==3){
											popupWindow.dismiss();
										}
									}
								}
							}
							// Reset so the next press starts outside cancel mode.
							moveState = false;
						}
					}
				}, 100);
				break;
			}
			return false;
		}
	}

	private void startVoice() {
		// A new .amr file under PATH, named by the current time in milliseconds.
		FileName = PATH + String.valueOf(System.currentTimeMillis()) + ".amr";
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Log.i(LOG_TAG, "SD Card is not mounted,It is  "
					+ state + ".");
		}
		File directory = new File(FileName).getParentFile();
		// Creates the record directory; a failure is only logged, and recording is still
		// attempted.
		if (!directory.exists() && !directory.mkdirs()) {
			Log.i(LOG_TAG, "Path to file could not be created");
			directory.mkdirs();
		}

		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setOutputFile(FileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// Handle IOException
			mRecorder.prepare();
			// Handle IOException
			mRecorder.start();
		} catch (java.io.IOException exception) {
			Log.e(LOG_TAG, "prepare() failed");
		} catch (java.lang.IllegalStateException e) {
			Utils.showShortToast(getApplicationContext(), "请检查录音权限是否开启");
			e.printStackTrace();
		} catch (Exception e) {
			Utils.showShortToast(getApplicationContext(), "请检查录音权限是否开启");
			e.printStackTrace();
		}
	}

	private void stopVoice() {
		// record stop and release
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
			// example on a very short press; it is caught so that release always runs.
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * A new timer thread is started for each recording.
	 */
	void recordTimethread() {
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}

	private Runnable recordThread = new Runnable() {
		@Override
		public void run() {
			recordTime = 0.0f;
			// Adds 0.15 for every 150 ms while recording; reaching MIN_RECORD_TIME of 1 takes 7
			// ticks (1.05), since 6 ticks give only 0.9.
			while (recordState == RECORD_ON) {
				try {
					Thread.sleep(150);
					recordTime += 0.15;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created on the main thread, so both background threads use it to touch views: case 1 adds a
	 * taken photo to the selection, and case 2 starts the contact and order requests.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				// A null bitmap comes from a failed decode in onActivityResult and adds nothing.
				if (bitmap == null) {
					break;
				}
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bitmap);
				takePhoto.setImagePath(filePath);
				Bimp.tempSelectBitmap.add(takePhoto);
				pic_adapter.notifyDataSetChanged();
				break;
			case 2:
				addContactAndOrder();
				break;
			default:
				break;
			}
		}
	};

}
