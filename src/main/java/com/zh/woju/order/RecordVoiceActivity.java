/*
 * Lists the recorded voice clips held in the static OwnerDeliverOrderActivity.mVoicesList, plays a
 * clip when its row is tapped, and lets the user delete one through a confirmation dialog at the
 * bottom of the screen. The adapter and the delete action both read and write that shared list
 * directly, so a deletion made here is seen by the other activity without passing data back.
 * setResult only signals that something changed. One MediaPlayer is created in initData, reused
 * across taps and released in onDestroy.
 */
package com.zh.woju.order;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.activity.OwnerDeliverOrderActivity;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.io.IOException;

public class RecordVoiceActivity extends MyActivity {

	private ListView voiceListview;
	private MediaPlayer mPlayer = null;
	private static final String LOG_TAG = "RecordVoiceActivity";
	private MyListAdapter adapter;
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_record_voice);
	}	
	@Override
	public void initModule() {
		setBackButton();
		voiceListview = (ListView) findViewById(R.id.record_voice_listview);
		adapter = new MyListAdapter(this);
		voiceListview.setAdapter(adapter);
	}
	@Override
	public void initData() {
		mPlayer = new MediaPlayer();
	}
	@Override
	public void setSpecialListener() {
		voiceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				try {
					// reset puts the player back to idle so a new source can be set after an
					// earlier clip. A failed load is only logged, with no message shown to the
					// user.
					mPlayer.reset();
					mPlayer.setDataSource(OwnerDeliverOrderActivity.mVoicesList.get(position));
					mPlayer.prepare();
					mPlayer.start();
				} catch (IOException e) {
					Log.e(LOG_TAG, "播放失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	/**
	 * Builds a dialog from the shared popup layout, placed at the bottom of the screen, and reuses
	 * its three buttons. The photo button becomes a red delete action, the camera button becomes a
	 * non-clickable prompt, and cancel closes the dialog. position is the row index captured when
	 * the dialog was opened.
	 */
	public void showConfirmDialog(final int position) {
		View view = getLayoutInflater().inflate(
				R.layout.layout_popupwindows, null);
		final Dialog dialog = new Dialog(RecordVoiceActivity.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height places the dialog window at the bottom edge of the
		// screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button cancelBtn = (Button) window
				.findViewById(R.id.item_popupwindows_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button camera_phone = (Button) window
				.findViewById(R.id.item_popupwindows_Photo);
		camera_phone.setText("删除");
		camera_phone.setTextColor(Color.RED);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes the clip by index from the shared list, so every later clip shifts down
				// by one. For example, deleting row 1 of three makes the old row 2 become row 1,
				// and after the refresh its label reads "语音2".
				OwnerDeliverOrderActivity.mVoicesList.remove(position);
				adapter.notifyDataSetChanged();
				// Inside an Activity subclass the unqualified RESULT_OK resolves to the platform
				// constant (-1), not Mconfig's value.
				setResult(RESULT_OK);
				
				dialog.cancel();
			}
		});
		Button camera_camera = (Button) window
				.findViewById(R.id.item_popupwindows_camera);
		camera_camera.setText("要删除这条语音吗？");
		camera_camera.setTextSize(16);
		camera_camera.setClickable(false);
	}
	
	private class MyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public MyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The count is read from the shared static list on every refresh, so a removal shows
			// up as soon as notifyDataSetChanged runs.
			return OwnerDeliverOrderActivity.mVoicesList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Labels are derived from the row position, not from the clip, so the numbering always
			// runs consecutively from "语音1" (Voice 1).
			View view = mInflater.inflate(R.layout.listitem_record_voice, null);
			TextView tv = (TextView) view.findViewById(R.id.listitem_record_voice_text);
			tv.setText("语音" + (position + 1));
			LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.listitem_record_voice_delete_layout);
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
 				// position was captured when this row was built; after a deletion the list is
 				// redrawn, so each row gets its new index.
 				showConfirmDialog(position);
					
				}
			});
			return view;
		}
		
	}

}
