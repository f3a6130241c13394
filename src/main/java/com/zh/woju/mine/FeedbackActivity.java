/*
 * Sends feedback text and a phone number to the server, tied to the account id stored in
 * "accountImf". The button handler requires non-empty content and a number accepted by
 * Utils.isPhoneNumber, then calls feedback() to post the form. A successful reply shows a toast
 * and closes the screen. A server message, a parse error or a network error shows a toast and
 * keeps the screen open. The progress dialog is held in a field and built on the first submission.
 */
package com.zh.woju.mine;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FeedbackActivity extends MyActivity {
	private EditText contentEdit;
	private EditText phoneEdit;
	private Button submitBtn;
	private FilletDialog dialog;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_feedback);
		// The back button and title are set here in onCreate, not in initModule.
		setBackButton();
		setMyTitle("意见反馈");
	}

	@Override
	public void initModule() {
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		phoneEdit = (EditText) findViewById(R.id.feedback_phone_edit);
		submitBtn = (Button) findViewById(R.id.feedback_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.stopTooMuchClick();
				// The raw text is compared with "" without trimming, so text made only of spaces
				// counts as filled in. The phone is checked only once the content passes.
				if (contentEdit.getText().toString().equals("")) {
					Utils.showShortToast(getApplicationContext(), "请输入反馈内容");
				} else if (! Utils.isPhoneNumber(phoneEdit.getText().toString())){
					Utils.showShortToast(getApplicationContext(), "请有效电话号码");
				} else {
					feedback();
				}
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}
	
	public void feedback(){
		// Builds the dialog on the first submission and reuses it on later ones.
		if (dialog == null) {
			dialog = Mdialog.createFilletDialog(FeedbackActivity.this);
		} else {
			dialog.show();
		}
		
		String url = "https://www.service.example/api/user/feedback.json";
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		// If no account is stored, userId defaults to "" and is sent as is.
		String userId = sp.getString("id", "");
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// Both values are read from the fields at request time, so they are the same text that
		// just passed validation.
		params.put("feedbackText", contentEdit.getText());
		params.put("feedbackMobile", phoneEdit.getText());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// The dialog is dismissed before parsing, so it also closes when the reply is
				// malformed.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					boolean success = jsonObject.getBoolean("success");
					if(success){
						Utils.showShortToast(getApplicationContext(), "提交成功");
						finish();
					}else{
						// Shows the server's "message". If that key is missing, the JSONException
						// branch shows the data-error toast instead.
						Utils.showShortToast(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Covers network errors and non-success HTTP statuses. The screen stays open with
				// the entered text.
				dialog.dismiss();
				Utils.showNetErrorToast(FeedbackActivity.this.getApplicationContext());
			}
		});
	}
}
