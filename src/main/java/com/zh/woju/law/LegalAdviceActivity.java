/*
 * Collects a legal consultation request and posts it to the server. The request holds a type
 * picked in LegalAdviceTypeActivity, a lawyer picked in LawyerActivity, a contact number prefilled
 * from the stored account, and free text. Both pickers are started for a result, and
 * onActivityResult puts the chosen label in the visible TextView and keeps the matching code in
 * adviceType or lawyerId. Validation checks the visible texts, while legalAdvice sends the stored
 * codes. A progress dialog covers the request and is dismissed on every outcome; the screen closes
 * only when the server reports success.
 */
package com.zh.woju.law;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class LegalAdviceActivity extends MyActivity {
	/**
	 * Id returned by LawyerActivity and sent as "rcvId". It is set in the same branch that fills
	 * lawyerText, so a non-empty label implies it was assigned.
	 */
	private String lawyerId;
	/**
	 * Server code derived from the picked list position in onActivityResult. For example, position
	 * 0 becomes "109".
	 */
	private String adviceType;
	private String userId;
	private FilletDialog dialog;
	
	private TextView typeText;
	private EditText telEdit;
	private EditText contentEdit;
	private TextView lawyerText;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_legal_advice);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("我要法律咨询");
		// Created once here and reused by every legalAdvice call.
		dialog = Mdialog.createFilletDialog(LegalAdviceActivity.this);
		
		RelativeLayout lawyerLayout = (RelativeLayout) findViewById(R.id.legal_advice_lawyer_layout);
		lawyerLayout.setOnClickListener(this);
		
		LinearLayout submitLayout = (LinearLayout) findViewById(R.id.ll_send);
		submitLayout.setVisibility(View.VISIBLE);
		submitLayout.setOnClickListener(this);
		
		RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.legal_advice_type_layout);
		typeLayout.setOnClickListener(this);
		
		typeText = (TextView) findViewById(R.id.legal_advice_type_text);
		telEdit = (EditText) findViewById(R.id.legal_advice_tel_edit);
		contentEdit = (EditText) findViewById(R.id.legal_advice_content_edit);
		lawyerText = (TextView) findViewById(R.id.legal_advice_lawyer_text);
	}

	@Override
	public void initData() {
		// Reads the logged-in account from the "accountImf" preferences, where both keys default
		// to "". This needs initModule to have assigned telEdit already.
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		userId = sp.getString("id", "");
		String tel = sp.getString("account", "");
		telEdit.setText(tel);
	}

	@Override
	public void setSpecialListener() {

	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.legal_advice_lawyer_layout:
			Intent toLawyer = new Intent(this,LawyerActivity.class);
			toLawyer.putExtra("from", "LegalAdviceActivity");
			// The "from" extra goes along with the request. The picked lawyer comes back in
			// onActivityResult under LEGALADVICE_TO_LAWYER.
			startActivityForResult(toLawyer, Mconfig.LEGALADVICE_TO_LAWYER);
			break;
		case R.id.ll_send:
			Utils.stopTooMuchClick();
			String type = typeText.getText().toString().trim();
			String lawyer = lawyerText.getText().toString().trim();
			String tel = telEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			// The checks run in order and stop at the first empty field, so each tap shows at most
			// one toast. The type and lawyer checks read the displayed labels, not adviceType or
			// lawyerId.
			if (type.equals("")) {
				Utils.showShortToast(LegalAdviceActivity.this, "请选择咨询类型");
			} else if (lawyer.equals("")) {
				Utils.showShortToast(LegalAdviceActivity.this, "请选择律师");
			} else if (tel.equals("")) {
				Utils.showShortToast(LegalAdviceActivity.this, "请输入联系方式");
			} else if (content.equals("")) {
				Utils.showShortToast(LegalAdviceActivity.this, "请输入咨询内容");
			} else {
				legalAdvice(adviceType, lawyerId, tel, content);
			}
			break;
		case R.id.legal_advice_type_layout:
			Intent toType = new Intent(this,LegalAdviceTypeActivity.class);
			startActivityForResult(toType, Mconfig.LEGALADVICE_TO_TYPE);
			break;

		default:
			break;
		}
		// Runs after the switch for every click, matched or not.
		super.onClick(v);
	}
	
	public void legalAdvice(String adviceType,String lawyerId,String tel,String content){
		dialog.show();
		String url = "https://www.service.example/api/advice/addAdvice.json";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("adviceType", adviceType);
		params.put("rcvId", lawyerId);
		params.put("adviceMobile", tel);
		params.put("adviceText", content);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					// A missing "success" key throws JSONException and falls into the data-error
					// branch.
					boolean success = jsonObject.getBoolean("success");
					if(success){
						dialog.dismiss();
						// On success the form closes without a toast and without setting a result.
						finish();
					}else{
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Covers network errors and non-success HTTP statuses. The form stays filled so
				// the user can submit again.
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Mconfig.LEGALADVICE_TO_LAWYER:
			if (resultCode == RESULT_OK) {
				// data is read only when resultCode is RESULT_OK, so a cancelled picker leaves the
				// earlier choice in place.
				lawyerText.setText(data.getStringExtra("name"));
				lawyerId = data.getStringExtra("id");
			}
			break;
		case Mconfig.LEGALADVICE_TO_TYPE:
			if (resultCode == RESULT_OK) {
				// The picker returns the list position as "k", and adding 109 turns it into the
				// code sent to the server. For example, position 3 gives "112"; a missing "k"
				// defaults to 0 and gives "109".
				adviceType = String.valueOf(data.getIntExtra("k", 0)+109);
				typeText.setText(data.getStringExtra("v"));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
