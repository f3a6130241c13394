/*
 * Lets the user score and review an order, or view a review already given. orderState, evalText,
 * evalScore and orderId all come from the launching intent. For orderState 4 the stored text and
 * score are shown read-only; any other state shows a 提交 button that sends the rating and text
 * through userEval. On success it sends the local REFRESH_BROADCAST that AllOrderYesFragment
 * listens for, returns RESULT_OK and finishes.
 */
package com.zh.woju.order;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends MyActivity {

	private RatingBar evalBar;
	private EditText evalEdit;
	private FilletDialog dialog;
	private LinearLayout submitLayout;
	private TextView submitText;
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_evaluation);

	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("用户评价");
		evalBar = (RatingBar) findViewById(R.id.evaluation_ratingBar);
		evalEdit = (EditText) findViewById(R.id.evaluation_edit);
	}

	@Override
	public void initData() {
		// In the read-only case evalScore must be a numeric string, because parseFloat throws
		// NumberFormatException on any other text.
		if(getIntent().getStringExtra("orderState").equals("4")){
			evalEdit.setText(getIntent().getStringExtra("evalText"));
			evalEdit.setEnabled(false);
			evalBar.setRating(Float.parseFloat(getIntent().getStringExtra("evalScore"))); 
			evalBar.setIsIndicator(true);
		}else{
			// The title-bar submit button is set up only in this branch, so the read-only view
			// offers no way to submit.
			submitText = (TextView) findViewById(R.id.iv_manage);
			submitText.setText("提交");
			submitLayout = (LinearLayout) findViewById(R.id.ll_manage);
			submitLayout.setVisibility(View.VISIBLE);
			submitLayout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The rating is cut to an int, so 3.5 stars sends "3", and 0.5 stars sends
					// "0", which counts as no score.
					String evalScore = String.valueOf((int) evalBar.getRating());
					String evalText = evalEdit.getText().toString();
					// Both a nonzero score and non-empty text are required; text made only of
					// spaces still passes.
					if(!evalScore.equals("0") && !evalText.equals("")){
						userEval(evalScore, evalText);
					}else{
						Utils.showShortToast(getApplicationContext(), "请打分并填写评价");
					}
				}	
			});		
		}
	}

	@Override
	public void setSpecialListener() {

	}
	public void userEval(String evalScore,String evalText){
		// The first call only builds the dialog through Mdialog. Later calls reuse the same
		// instance and show it again, and both response paths dismiss it.
		if(dialog == null){
			dialog = Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url = "https://api.homerepair.example/api/order/userEval.json";
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE).getString("id", "");
		String orderId = getIntent().getStringExtra("orderId");
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("evalScore", evalScore);
		params.put("evalText", evalText);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					boolean success = json.getBoolean("success");
					if(success){
						Utils.showShortToast(getApplicationContext(), "评价成功");
						// The action string must match the filter in AllOrderYesFragment, or its
						// list will not reload after this evaluation.
						Intent intent = new Intent("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST");
		                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		                localBroadcastManager.sendBroadcast(intent); // 发送本地广播
		                setResult(RESULT_OK);
						finish();
					}else{
						// When the server rejects the evaluation, its message is shown and the
						// screen stays open so the user can try again.
						Utils.showShortToast(getApplicationContext(), json.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

}
