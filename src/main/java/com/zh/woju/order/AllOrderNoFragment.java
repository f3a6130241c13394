/*
 * Shows the user's orders in a pull-to-refresh list. getOrdersData posts the stored user id with
 * state 0, rebuilds ordersList from the JSON reply and tells the shared AllOrderAdapter to redraw.
 * Loading happens on creation, on a pull-down and whenever a local refresh broadcast arrives. The
 * receiver registered in onCreateView is unregistered in onDestroyView. Tapping a row opens a
 * detail screen chosen by the order's state.
 */
package com.zh.woju.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.entities.OrderEntity;
import com.zh.woju.pub.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 所有订单界面 **/
public class AllOrderNoFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView ordersListview;
	private View view;
	private AllOrderAdapter adapter;
	private List<OrderEntity> ordersList;
	private RefreshBroadcastReceiver receiver;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * 创建片段实例
	 */
	public static AllOrderNoFragment newInstance() {
		return new AllOrderNoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_allorder_item, container,
				false);
		// Other screens ask for a reload by sending this action through LocalBroadcastManager;
		// only local broadcasts reach this receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST");
		receiver = new RefreshBroadcastReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		ordersListview = (PullToRefreshListView) view
				.findViewById(R.id.allorder_listview);
		// The adapter keeps this same list instance, so later loads clear and refill it rather
		// than replacing it.
		ordersList = new ArrayList<OrderEntity>();
		adapter = new AllOrderAdapter(getActivity(), ordersList);
		ordersListview.setAdapter(adapter);
		getOrdersData();
		ordersListview.setOnItemClickListener(this);
		ordersListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getOrdersData();
				// The refresh indicator closes after a fixed second, whether or not the request
				// has answered. The list updates separately when the reply arrives.
				ordersListview.postDelayed(new Runnable() {

					@Override
					public void run() {
						ordersListview.onRefreshComplete();
					}

				}, 1000);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView. Without it the receiver would stay registered
		// after the view is gone and keep calling getOrdersData.
		localBroadcastManager.unregisterReceiver(receiver);
	}

	/**
	 * 获得所有订单数据
	 */
	public void getOrdersData() {
		String ORDERS_URL = "https://www.service.example/api/order/orderList.json";
		SharedPreferences sharepre = getActivity().getSharedPreferences(
				"accountImf", Context.MODE_PRIVATE);
		String userId = sharepre.getString("id", "");
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("state", "0");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(ORDERS_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				JSONObject jsonObject = null;
				boolean success = false;
				try {
					jsonObject = new JSONObject(responseString);
					success = jsonObject.getBoolean("success");
					// Rows are rebuilt only when success is true. A JSON null data field becomes
					// an empty array, so the list is cleared. When success is false, the previous
					// orders stay on screen.
					if (success && !(jsonObject.getString("data").equals("null")&jsonObject.getString("data").equals("[]"))) {
						JSONArray array = jsonObject.isNull("data") ? new JSONArray() : jsonObject.getJSONArray("data");
						ordersList.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject1 = array.getJSONObject(i);
							OrderEntity entity = new OrderEntity();
							String id = jsonObject1.getString("id").trim();
							final String orderState = jsonObject1.getString(
									"orderState").trim();
							String createDt = jsonObject1
									.getString("createDt");
							String transDt = jsonObject1.getString("transDt");
							String description = jsonObject1
									.getString("description");
							JSONArray jsonArray = jsonObject1
									.getJSONArray("imgAccessUrls");
							JSONArray jsonArray2 = jsonObject1
									.getJSONArray("vocAccessUrls");
							// Master name, phone and head URL are read only when the state is not
							// 0. State 0 rows leave them unset, and the adapter hides the call
							// area for those rows.
							if (!orderState.equals("0")) {
								JSONObject jsonObject2 = jsonObject1
										.getJSONObject("master");
								String masterName = jsonObject2
										.getString("userName");
								String masterTel = jsonObject2
										.getString("userMobile");
								String masterUrl = jsonObject2
										.getString("userHeadPhotoUrl");
								entity.setName(masterName);
								entity.setMasterTel(masterTel);
								entity.setMasterUrl(masterUrl);
							}
							entity.setId(id);
							entity.setOrderState(orderState);
							entity.setCreateDt(timeFormat(createDt));
							entity.setTransDt(timeRepair(transDt));
							entity.setDescription(description);
							// Only whether any image or voice URL exists is kept; the URLs
							// themselves are not stored.
							if (jsonArray.length() == 0) {
								entity.setImage(false);
							} else {
								entity.setImage(true);
							}
							if (jsonArray2.length() == 0) {
								entity.setVoice(false);
							} else {
								entity.setVoice(true);
							}
							ordersList.add(entity);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					// A missing key or malformed field in any row stops the parse and shows a
					// data-error toast. The adapter is then not notified.
					Utils.showDataErrorToast(getActivity());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Network or HTTP errors only show a toast, and the list keeps its old contents.
				Utils.showNetErrorToast(getActivity());
			}
		});
	}

	/** 订单列表项点击事件 **/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The clicked position is reduced by one before indexing ordersList, so list position 1
		// selects the first order.
		OrderEntity entity = ordersList.get(pos - 1);
		Intent intent = null;
		// States 0 and 1 open OrderDetail0Activity and state 2 opens OrderDetailActivity, each
		// passed the order id. Any other state opens nothing.
		switch (entity.getOrderState()) {
		case "0":
			intent = new Intent(getActivity(), OrderDetail0Activity.class);
			intent.putExtra("id", entity.getId());
			startActivity(intent);
			break;
		case "1":
			intent = new Intent(getActivity(), OrderDetail0Activity.class);
			intent.putExtra("id", entity.getId());
			startActivity(intent);
			break;
		case "2":
			intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("id", entity.getId());
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 将时间格式转为"HH:mm"（当天）或"MM月dd日"
	 */
	public String timeFormat(String time) {
		// Expects text of the form yyyy-MM-dd HH:mm:ss. If the date part equals today's date, it
		// returns hour and minute, so 09:05:30 gives 09:05. Otherwise it returns month and day as
		// MM月dd日. Input with no space or too few parts throws ArrayIndexOutOfBoundsException.
		String text = "";
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		String timeString = dataFormat.format(date);
		String[] timeArray = time.split(" ");
		if (timeString.equals(timeArray[0])) {
			String[] time1 = timeArray[1].split(":");
			text = time1[0] + ":" + time1[1];
		} else {
			String[] time0 = timeArray[0].split("-");
			text = time0[1] + "月" + time0[2] + "日";
		}
		return text;
	}

	/**
	 * 转化维修时间
	 */
	public String timeRepair(String time) {
		String text = "";
		// Takes the same layout as timeFormat but always returns month, day, hour and minute after
		// the repair-time prefix, so a time of 14:30:00 ends the text with 14:30.
		String[] timeArray = time.split(" ");
		String[] time1 = timeArray[1].split(":");
		String[] time0 = timeArray[0].split("-");
		text = "维修时间：" + time0[1] + "月" + time0[2] + "日 " + time1[0] + ":"
				+ time1[1];
		return text;
	}

	/** 刷新页面广播接收器 **/
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast triggers a full reload through the same request path as
			// pull-to-refresh.
			getOrdersData();
		}

	}
}
