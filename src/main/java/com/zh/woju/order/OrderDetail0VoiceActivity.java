/*
 * Shows a list of voice clips passed in through the intent's "voiceList" string array extra, and
 * plays a clip with one shared MediaPlayer when its row is tapped. A successful play tells the
 * adapter to mark that row as played, which turns its label from red "未读" (unread) to black "已读"
 * (read). A failed play is logged and shown as a toast instead. The player is created in initData,
 * reused by every tap and released in onDestroy, so any tap relies on initData having already run.
 */
package com.zh.woju.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetail0VoiceActivity extends MyActivity {
	private ListView voiceListview;
	private MediaPlayer mPlayer = null;
	private static final String LOG_TAG = "OrderDetail0VoiceActivity";
	private MyListAdapter adapter;
	private TextView typeText;
	protected List<String> mVoicesList;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_record_voice);
	}

	@Override
	public void initModule() {
		setBackButton();
		voiceListview = (ListView) findViewById(R.id.record_voice_listview);
		// Each entry is later handed straight to MediaPlayer.setDataSource, so every string must
		// be a path or URI the player can open.
		mVoicesList = this.getIntent().getStringArrayListExtra("voiceList");
		adapter = new MyListAdapter(this, mVoicesList);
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
					// reset returns the player to idle so a new source can be set after an earlier
					// clip has been loaded or played; setDataSource on a player that is not idle
					// throws IllegalStateException.
					mPlayer.reset();
					mPlayer.setDataSource(mVoicesList.get(position));
					mPlayer.prepare();
					mPlayer.start();
					// The row is marked only after prepare and start succeed, so a clip that
					// throws IOException keeps its unread label.
					adapter.typeChange(position);
				} catch (IOException e) {
					Log.e(LOG_TAG, "播放失败");
					Utils.showShortToast(getApplicationContext(), "播放失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}
	@SuppressLint("ResourceAsColor")
	private class MyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		private List<String> voicesList;
		private int pos;
		// 已播放过的条目位置
		private ArrayList<Map<String, Object>> statelist = new ArrayList<Map<String, Object>>();
		public MyListAdapter(Context context, List<String> voicesList) {
			mInflater = LayoutInflater.from(context);
			this.voicesList = voicesList;
		}
		/**
		 * Records a play by appending a one-entry map keyed by the row's string form; for example,
		 * playing row 2 adds {"2"="a"}. Replaying the same row appends another identical map,
		 * which getView treats the same way. notifyDataSetChanged then redraws the visible rows.
		 */
		public void typeChange(int pos) {
			this.pos = pos;
			Map<String, Object> stateMap = new HashMap<String, Object>();
			stateMap.put(String.valueOf(pos), "a");
			statelist.add(stateMap);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return voicesList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.listitem_record_voice, null);
			TextView tv = (TextView) view
					.findViewById(R.id.listitem_record_voice_text);
			tv.setText("语音" + (position + 1));
			typeText = (TextView) view
					.findViewById(R.id.listitem_record_voice_type_text);
			typeText.setText("未读");
			typeText.setTextColor(android.graphics.Color.RED);
			// Scans every recorded map, and a row counts as played if any map holds its position
			// as a key. After plays of rows 0 and 2, only those two rows read "已读".
			for (int i = 0; i < statelist.size(); i++) {
				Map<String, Object> map = statelist.get(i);
				if (map.containsKey(String.valueOf(position))) {
					typeText.setText("已读");
					typeText.setTextColor(android.graphics.Color.BLACK);
				}
			}
			return view;
		}

	}

}
