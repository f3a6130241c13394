/*
 * Shows the current user's orders requested with state 1 in a pull-to-refresh list, and opens an
 * order's detail screen on tap. getOrdersData posts the user id stored in the accountImf
 * preferences, then refills the shared ordersList from the JSON reply and notifies the adapter,
 * which holds that same list instance. The list reloads when the view is created, on each pull
 * gesture, and whenever a local broadcast with the REFRESH_BROADCAST action arrives, for example
 * after EvaluationActivity saves an evaluation. The receiver is registered in onCreateView and
 * removed in onDestroyView.
 */
package com.zh.woju.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class AllOrderYesFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View view;
	private PullToRefreshListView ordersListview;
	private AllOrderAdapter adapter;
	private List<OrderEntity> ordersList;
	private RefreshBroadcastReceiver receiver;
	private LocalBroadcastManager localBroadcastManager;
	public AllOrderYesFragment() {
	}
	
	public static AllOrderYesFragment newInstance() {
		return new AllOrderYesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_allorder_item, container, false);
		// Uses the local broadcast manager, so only broadcasts sent within this app through
		// LocalBroadcastManager, such as the one from EvaluationActivity, trigger a reload.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST");
        receiver = new RefreshBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        ordersListview = (PullToRefreshListView) view.findViewById(R.id.allorder_listview);
        // The adapter keeps this list instance; getOrdersData clears and refills it in place
        // instead of replacing it, so the adapter shows the new rows after notifyDataSetChanged.
        ordersList = new ArrayList<>();
        adapter = new AllOrderAdapter(getActivity(), ordersList);
        ordersListview.setAdapter(adapter);
        getOrdersData();
        ordersListview.setOnItemClickListener(this);
        ordersListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getOrdersData();
				// The spinner stops after a fixed one second whether or not the request has
				// finished; the rows update later, when the reply arrives.
				ordersListview.postDelayed(new Runnable()
           	 	{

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
        // Pairs with the registration in onCreateView, so a recreated view does not leave an
        // earlier receiver still firing reloads.
        localBroadcastManager.unregisterReceiver(receiver);
    }
	/**
	 * Reloads the orders on any broadcast that matches the filter from onCreateView; the intent's
	 * contents are ignored.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getOrdersData();
        }
    }
	/**
	 * 获取订单数据
	 */
	public void getOrdersData(){
		String url = "https://api.homerepair.example/api/order/orderList.json";
		// An empty id is sent when no account id is stored.
		String userId = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE).getString("id", "");
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("state", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					if(json.getBoolean("success") && !(json.getString("data").equals("null") & json.getString("data").equals("[]"))){
						// A JSON null data field becomes an empty array, so the clear below leaves
						// the list with zero rows.
						JSONArray array = json.isNull("data") ? new JSONArray() : json.getJSONArray("data");
						ordersList.clear();
						for(int i = 0;i < array.length();i++){
							JSONObject object = array.getJSONObject(i);
							OrderEntity entity = new OrderEntity();
							// Every key read below is required; if any one is missing or has the
							// wrong type, JSONException ends the whole loop and the data error
							// toast is shown.
							String orderId = object.getString("id").trim();
							String orderState = object.getString("orderState").trim();
							String createDt = object.getString("createDt");
							String transDt = object.getString("transDt");
							String description = object.getString("description");
							// Only whether each URL array is empty is kept, as the image and voice
							// flags set below.
							JSONArray imageArray = object.getJSONArray("imgAccessUrls");
							JSONArray voiceArray = object.getJSONArray("vocAccessUrls");
							JSONObject masterObject = object.getJSONObject("master");
							String name = masterObject.getString("userName");
							String phone = masterObject.getString("userMobile");
							String masterUrl = masterObject.getString("userHeadPhotoUrl");
							String evalText = object.getString("evalText");
							String evalScore = object.getString("evalScore");
							entity.setId(orderId);
							entity.setName(name);
							entity.setMasterUrl(masterUrl);
							entity.setMasterTel(phone);
							entity.setDescription(description);
							entity.setOrderState(orderState);
							// The creation time is shown relative to today and the repair time as
							// an absolute time; both parsers expect a date and a time separated by
							// a space.
							entity.setCreateDt(timeFormat(createDt));
							entity.setTransDt(timeRepair(transDt));
							entity.setEvalScore(evalScore);
							entity.setEvalText(evalText);
							if(imageArray.length() == 0){
								entity.setImage(false);
							}else{
								entity.setImage(true);
							}
							if(voiceArray.length() == 0){
								entity.setVoice(false);
							}else{
								entity.setVoice(true);
							}
							ordersList.add(entity);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getActivity());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Connection errors and non-success statuses end here, and the list keeps its
				// previous contents.
				Utils.showNetErrorToast(getActivity());
			}
		});
	}
	/**
	 * 时间处理
	 */
	public String timeFormat(String time){
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date();
		String timeString = dataFormat.format(date);
		String [] timeArray = time.split(" ");
		String newFormat;
		// This is a plain string comparison, so the incoming date counts as today only if it uses
		// the same zero-padded yyyy-MM-dd form as the formatter.
		if(timeString.equals(timeArray[0])){
			String [] time1 = timeArray[1].split(":");
			newFormat = "今天" + time1[0]+":"+time1[1];
		}else{
			String [] time0 = timeArray[0].split("-");
			newFormat = time0[1] + "月" + time0[2] + "日";
		}
		return newFormat;
	}
	/**
	 * 时间处理
	 */
	public String timeRepair(String time){
		String [] timeArray = time.split(" ");
		String [] time1 = timeArray[1].split(":");
		String [] time0 = timeArray[0].split("-");
		return "维修时间："+ time0[1] + "月" + time0[2] + "日"+ time1[0]+":"+time1[1];
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position runs one ahead of the list index, because the refreshable list counts its
		// header row; the first order arrives as position 1 and maps to ordersList index 0.
		OrderEntity entity = ordersList.get(position-1);
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		// Only the order id is passed along, under the key id.
		intent.putExtra("id", entity.getId());
		startActivity(intent);
	}
	
}
