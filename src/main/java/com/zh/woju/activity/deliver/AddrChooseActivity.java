/*
 * Lets the user pick a location and returns it to the activity that opened this one. On creation
 * it reverse-geocodes the globally stored latitude and longitude and lists each nearby point of
 * interest by name and address. Tapping a list row builds a result intent aimed at the class named
 * by the parentClassName extra, carrying name, address and the "latitude,longitude" string, and
 * closes. The history text opens the contact-history screen instead; its returned address is
 * forwarded as orgAddr alone.
 */
package com.zh.woju.activity.deliver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zh.woju.LocationInfo;
import com.zh.woju.R;
import com.zh.woju.adapter.AddrChooseAdp;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddrChooseActivity extends MyActivity {

	private final String TAG = getClass().getName();

	@ViewInject(R.id.lv_history_addr)
	protected ListView lv_history_addr;

	/**
	 * Created in onCreate and released in onDestroy; its listener is the only writer of datalist.
	 */
	private GeoCoder mSearch = null; // 地理编码模块，用于逆编码

	/**
	 * Each entry is a map with keys orgName and orgAddr; the item-click handler reads the same two
	 * keys back.
	 */
	private ArrayList<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();

	private AddrChooseAdp addrChooseAdp = null;

	@ViewInject(R.id.tv_choose_history_addr)
	private TextView tv_choose_history_addr;

	/**
	 * Built as String.valueOf(latitude) + "," + String.valueOf(longitude), e.g. 30.5 and 114.3
	 * give "30.5,114.3".
	 */
	private String mPosition; // 纬度+经度

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSearch != null)
			mSearch.destroy();
	}

	@Override
	public void onCreate() {

		try {
			setContentView(R.layout.activity_location_choose);

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘
			// 注册控件
			ViewUtils.inject(this);

			// 接受父类的class类名
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			String parentClassName = null;

			if (extras != null)
				parentClassName = extras.getString("parentClassName");

			// Copied into a final local so the click listener below can use it.
			final String className_ = parentClassName;
			addrChooseAdp = new AddrChooseAdp(datalist, this);

			lv_history_addr.setAdapter(addrChooseAdp);
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult result) {

					// A null POI list leaves the current rows untouched; otherwise the list given
					// to the adapter is cleared and refilled in place before the adapter is
					// notified.
					List<PoiInfo> poiInfos = result.getPoiList();
					if (poiInfos != null) {
						datalist.clear();
						for (PoiInfo info : poiInfos) {
							Map<String, Object> item = new HashMap<String, Object>();
							// 根据筛选条件生成一条数据
							String orgName = info.name;
							String orgAddr = info.address;
							item.put("orgName", orgName);
							item.put("orgAddr", orgAddr);
							datalist.add(item);
						}
						addrChooseAdp.notifyDataSetChanged();
					}
				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult arg0) {

				}
			});

			lv_history_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> letterItemMap = (Map<String, Object>) parent
							.getAdapter().getItem(position);
					String orgName = (String) letterItemMap.get("orgName");
					String orgAddr = (String) letterItemMap.get("orgAddr");
					try {
						// The caller's class name decides the intent target; a name that does not
						// resolve is only logged, and the screen stays open.
						Class<?> forName = Class.forName(className_);

						Intent intent = new Intent(AddrChooseActivity.this,
								forName);
						Bundle bundle = new Bundle();
						bundle.putString("orgName", orgName);
						bundle.putString("orgAddr", orgAddr);
						bundle.putString("position", mPosition);
						intent.putExtras(bundle);

						// The caller receives orgName, orgAddr and position under these keys in
						// onActivityResult.
						setResult(RESULT_OK, intent);
						finish();

					} catch (ClassNotFoundException e) {
						Log.e(TAG, e.getMessage());
					}

				}

			});

			// 点击选择历史地址
			tv_choose_history_addr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(AddrChooseActivity.this,
							ContactHistoryActivity.class);

					// The "from" extra tells the history screen who opened it.
					it.putExtra("from", "AddrChoose");
					startActivityForResult(it, Mconfig.ADDRCHOOSE_TO_CONTACTHISTORY);

				}
			});

			// 获取保存在全局变量中的经纬度
			Double latitude = LocationInfo.currentLatitude;
			Double longitude = LocationInfo.currentLongitude;
			// The string is built before the null check, so it exists even when no location is
			// stored, while the geocode request below is made only when both values are present.
			mPosition = String.valueOf(latitude) + "," + String.valueOf(longitude);

			if (latitude != null && longitude != null) {
				LatLng ptCenter = new LatLng(latitude, longitude);
				// The result arrives asynchronously in onGetReverseGeoCodeResult, which fills the
				// list.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("选择位置");

	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Only the history request is handled; any other request code falls through to super.
		case Mconfig.ADDRCHOOSE_TO_CONTACTHISTORY:// 接收返回的地址
			if (resultCode == RESULT_OK) {

				Intent it = new Intent();

				Bundle bundle = new Bundle();
				String addr = data.getStringExtra("addr");
				// A history pick returns only orgAddr, with no orgName or position, so callers
				// must handle those being absent.
				bundle.putString("orgAddr", addr);

				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
