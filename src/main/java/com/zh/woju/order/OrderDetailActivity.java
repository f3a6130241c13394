/*
 * Shows one order's details, fetched with the id passed in the starting intent. The base class
 * calls the hooks in order, so the layout exists before the views are looked up and the views
 * exist before the request starts. The response fills the text views, sets the state line and
 * decides whether the evaluation button shows. The state and evaluation values it keeps go to the
 * evaluation screen, and the details are fetched again when that screen returns OK.
 */
package com.zh.woju.order;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【等待付款/已完成】订单详情界面
 */
public class OrderDetailActivity extends MyActivity {
	/**
	 * Filled from each successful response and forwarded to the evaluation screen; null before the
	 * first load.
	 */
	private String orderState;
	private String evalText;
	private String evalScore;

	private TextView stateText;
	private TextView problemText;
	private TextView creatDtText;
	private TextView transDtText;
	private TextView addrText;
	private TextView nameText;
	private TextView companyText;
	private TextView phoneText;
	private Button evalBtn;

	private FilletDialog mFilletDialog;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_order_detail);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("订单详情");
		mFilletDialog = Mdialog.createFilletDialog(this);

		stateText   = (TextView) findViewById(R.id.order_detail_state_text);
		problemText = (TextView) findViewById(R.id.order_detail_problem_text);
		creatDtText = (TextView) findViewById(R.id.order_detail_creatDt_text);
		transDtText = (TextView) findViewById(R.id.order_detail_transDt_text);
		addrText    = (TextView) findViewById(R.id.order_detail_addr_text);
		nameText    = (TextView) findViewById(R.id.order_detail_name_text);
		companyText = (TextView) findViewById(R.id.order_detail_company_text);
		phoneText   = (TextView) findViewById(R.id.order_detail_phone_text);
		evalBtn     = (Button) findViewById(R.id.order_detail_eval_btn);
		evalBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getDetailData();
	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_detail_eval_btn:
			Intent intent = new Intent(OrderDetailActivity.this, EvaluationActivity.class);
			intent.putExtra("orderId", getIntent().getStringExtra("id"));
			intent.putExtra("orderState", orderState);
			intent.putExtra("evalText", evalText);
			intent.putExtra("evalScore", evalScore);
			startActivityForResult(intent, Mconfig.ORDERDETAIL_EVALUATION);
			break;
		default:
			break;
		}
		// Passed up so the base class still handles the back button.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK return from the evaluation screen reloads the order; a cancelled evaluation
		// leaves the screen unchanged.
		if (requestCode == Mconfig.ORDERDETAIL_EVALUATION && resultCode == RESULT_OK) {
			getDetailData();
		}
	}

	/**
	 * 获取数据
	 */
	public void getDetailData() {
		mFilletDialog.show();
		String url = "https://www.service.example/api/order/orderEntity.json";
		RequestParams params = new RequestParams();
		params.put("id", getIntent().getStringExtra("id"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Dismissed before parsing, so a JSON error still clears the loading dialog.
				mFilletDialog.dismiss();
				try {
					JSONObject response = new JSONObject(responseString);
					if (response.getBoolean("success")) {
						JSONObject data = response.getJSONObject("data");
						// Trimmed so surrounding spaces do not break the equals checks below.
						orderState = data.getString("orderState").trim();
						// optString tolerates a missing field. Any getString here that misses
						// throws JSONException and ends in the data-error toast.
						evalText = data.optString("evalText");
						evalScore = data.optString("evalScore");
						problemText.setText(data.getString("description"));
						creatDtText.setText("下单时间：" + data.getString("orderDt"));
						transDtText.setText("维修时间：" + data.getString("transDt"));
						addrText.setText(Utils.setStringColor("维修地址：" + data.getJSONObject("contact").getString("contactAddr"), "维修地址：", "#ffa500"));
						// Worker details are read only when the state is not 0; in state 0 the
						// worker lines keep their layout text.
						if (!orderState.equals("0")) {
							JSONObject master = data.getJSONObject("master");
							String masterName = master.getString("userName");
							// The literal text null is shown as an empty name.
							nameText.setText("师傅：" + (masterName.equals("null") ? "" : masterName));
							companyText.setText("公司：" + master.getString("companyName"));
							phoneText.setText("电话：" + master.getString("userMobile"));
						}
						// Hidden first so every reload starts fresh. Only states 3 and 4 show the
						// button again, each with its own label.
						evalBtn.setVisibility(View.GONE);
						if (orderState.equals("2")) {
							stateText.setText("状态：等待付款");
						} else if (orderState.equals("3")) {
							stateText.setText("状态：已完成，未评价");
							evalBtn.setText("评价");
							evalBtn.setVisibility(View.VISIBLE);
						} else if (orderState.equals("4")) {
							stateText.setText("状态：已评价");
							evalBtn.setText("查看评价");
							evalBtn.setVisibility(View.VISIBLE);
						} else {
							// Any code other than 1 that reaches here, not only 0, gets the
							// not-accepted text.
							stateText.setText(orderState.equals("1") ? "状态：师傅接单" : "状态：未接单");
						}
					} else {
						// A false success flag shows the server's message instead of the details.
						Utils.showShortToast(getApplicationContext(), response.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mFilletDialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
