/*
 * Adds a single contact for the logged-in user. Save reads name, phone and address from the fields
 * and posts them with the user id from the "accountImf" preferences. The more button opens
 * GpsAddrChooseActivity with this class's name so it can address its result back here; the
 * returned position is kept for the request and the returned address is written into the address
 * field with the current province and city in front. A success reply closes the screen, and a
 * failure reply shows the server's message.
 */
package com.zh.woju.activity.deliver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.LocationInfo;
import com.zh.woju.R;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 单独联系人增加页面
public class ContactAddActivity extends MyActivity {

	private FilletDialog dialog; // 加载动画

	private final String TAG = getClass().getName();

	/**
	 * Value 2, used as the request code for the location picker and matched again in
	 * onActivityResult.
	 */
	private final int AUTO_LOCATION = 0x00000002; // 自动定位

	@ViewInject(R.id.ll_save)
	private LinearLayout ll_save;

	@ViewInject(R.id.ll_more)
	private LinearLayout ll_more;

	@ViewInject(R.id.tv_addr)
	private EditText tv_addr;

	// 城市和详细地址
	@ViewInject(R.id.et_addr2)
	private EditText et_addr2;

	@ViewInject(R.id.et_contact_name)
	private EditText et_contact_name;

	// 联系人手机号码
	@ViewInject(R.id.et_contact_tell)
	private EditText et_contact_tell;

	private String mPosition = null; // 纬度+经度

	@Override
	public void onCreate() {

		try {
			setContentView(R.layout.activity_contact_add);

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘

			ViewUtils.inject(this);
			ll_save.setVisibility(View.VISIBLE);

			ll_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String contact_name = et_contact_name.getText().toString();
					String contact_tell = et_contact_tell.getText().toString();
					String addr = et_addr2.getText().toString();
					addContact(contact_name, contact_tell, addr);
				}
			});

			// 跳转选择地址
			ll_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent it = new Intent(ContactAddActivity.this,
							GpsAddrChooseActivity.class);
					Bundle bundle = new Bundle();
					// The picker uses this class name as the target of its result intent.
					bundle.putString("parentClassName",
							ContactAddActivity.this.getClass().getName());
					it.putExtras(bundle);
					startActivityForResult(it, AUTO_LOCATION);

				}
			});

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("增加联系人");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断返回的结果码
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case AUTO_LOCATION:// 点击定位结果
				Bundle extras = data.getExtras();
				if (extras != null) {
					mPosition = extras.getString("position");
					String addr = extras.getString("orgAddr");
					String currentProvince = LocationInfo.currentProvince;
					String currentCity = LocationInfo.currentCity;
					// The province and city are removed from the address and then put back in
					// front, so they appear once. With province 广东省 and city 广州市, both "广东省广州市天河区"
					// and "天河区" become "广东省广州市天河区".
					addr = addr.replace(currentProvince, "").replace(currentCity, "");
					et_addr2.setText(currentProvince + currentCity + addr);
				}
				break;
			}
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	/**
	 * 添加联系人
	 * 
	 * @param name
	 * @param phone
	 * @param addr
	 */
	public void addContact(String name, final String phone, String addr) {
		if (dialog == null)
			dialog = Mdialog.createFilletDialog(this);
		else
			dialog.show();

		String url = "https://www.appserver.example/api/contacts/addContacts.json";
		// The user id defaults to an empty string when no "id" is stored, and the request is still
		// sent.
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		String userId = sp.getString("id", ""); // 获取id

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("contactName", name);
		params.put("contactMobile", phone);
		params.put("contactAddr", addr);

		// The position is sent only when the picker returned one and it is not the text "null";
		// otherwise the key is left out. The key is spelled as the server receives it.
		if (mPosition != null && !mPosition.equals("null")) {
			params.put("constactPosition", mPosition);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String result) {
				// Dismissed in both callbacks so the loading dialog never outlives the request.
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A body that is not JSON or lacks success or message throws JSONException and
					// shows the data-error toast, and the screen stays open.
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						Utils.showShortToast(getApplicationContext(), "增加成功");
						finish();
					} else {
						Utils.showShortToast(getApplicationContext(),
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String result,
					Throwable arg3) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());

			}

		});
	}
}
