/*
 * Shows the installed app version, read from the package manager, and the service phone and email
 * fetched from the server. initModule finds the views and starts the request, and initData fills
 * in the version text. On network or parse errors the contact fields stay as laid out and a toast
 * appears.
 */
package com.zh.woju.mine;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends MyActivity {
	private TextView versionText;
	private TextView mobileText;
	private TextView emailText;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("关于我们");
		versionText = (TextView) findViewById(R.id.about_us_version_text);
		mobileText = (TextView) findViewById(R.id.about_us_mobile_text);
		emailText = (TextView) findViewById(R.id.about_us_email_text);
		// The request starts only after the views are found, because the callback writes into
		// mobileText and emailText.
		getData();
	}

	@Override
	public void initData() {
		try {
			String version = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionName;
			versionText.setText("版本 " + " V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSpecialListener() {

	}
	
	public void getData() {
		String url = "https://www.service.example/api/sys/aboutUs.json";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject object = new JSONObject(arg2);
					boolean success = object.getBoolean("success");
					// When "success" is false, nothing changes and no message is shown.
					if (success) {
						JSONObject data = object.getJSONObject("data");
						String mobile = data.getString("servMobile");
						// Both keys are read before either field is set. If one is missing,
						// getString throws and neither field changes.
						String email = data.getString("servEmail");
						mobileText.setText(mobile);
						emailText.setText(email);
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
