/*
 * Shows one legal-advice entry, passed in as Intent extras, together with its conversation, and
 * lets the user post a reply. initData fills the header views, builds talkList and its adapter,
 * then calls getTalkData, whose callback refills that same list from the server. sendLegalTalk
 * posts the typed text with the rcvId stored by the last successful fetch; on success it clears
 * the input and calls getTalkData again, so the screen always reloads the whole conversation.
 */
package com.zh.woju.law;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.entities.LegalTalkEntity;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * @Description: 法律咨询的详情与会话
 *               
*/
public class LawDetailActivity extends MyActivity{
	private EditText	sendEdit;	//发送的文本
	
	private ListView	talkListview;//会话的listview
	private List<LegalTalkEntity> talkList;//会话列表的集合
	private LawDetailTalkAdapter	adapter;//会话的适配器
	/**
	 * Receiver id, set only when getTalkData succeeds; it stays null until then and is sent with
	 * every reply.
	 */
	private String rcvId;//接收方id
	
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_law_detail);
		
	}

	@Override
	public void initModule() {
		setBackButton();//返回按钮
		setMyTitle("详情");//标题
	}

	@Override
	public void initData() {
		//获取跳转activity时携带的分类数据
		String typeCode = getIntent().getStringExtra("adviceType");
		//转换成 列表的下标
		int code = Integer.parseInt(typeCode) - 109;
		// Same offset as getFirstWord, e.g. "110" becomes index 1; here the full category name is
		// kept for the long label.
		String type = Mconfig.legalTypeList().get(code);
		//从intent获取的类型 显示在 textview上
		TextView typeText = (TextView) findViewById(R.id.law_detail_type_text);
		// Reads the adviceType extra again and shows only its first character, matching the list
		// rows.
		typeText.setText(getFirstWord(getIntent().getStringExtra("adviceType")));
		//内容
		TextView contentText = (TextView) findViewById(R.id.law_detail_content_text);
		contentText.setText(getIntent().getStringExtra("adviceText"));
		//类型
		TextView typeLongText = (TextView) findViewById(R.id.law_detail_type_long_text);
		typeLongText.setText("分类：" + type);
		//发布的时间
		TextView timeText = (TextView) findViewById(R.id.law_detail_time_text);
		timeText.setText(getIntent().getStringExtra("createDt"));
		//发送文本
		sendEdit = (EditText) findViewById(R.id.law_detail_send_edit);
		//发送按钮
		ImageView sendImage  = (ImageView) findViewById(R.id.law_detail_send_image);
		// The activity is the click listener; onClick below handles the send image.
		sendImage.setOnClickListener(this);
		//会话的listview
		talkListview = (ListView) findViewById(R.id.law_detail_talk_listview);
		//初始化list集合
		talkList = new ArrayList<LegalTalkEntity>();
		//初始化适配器
		adapter = new LawDetailTalkAdapter(this, talkList);
		//设置适配器
		talkListview.setAdapter(adapter);
		//开始异步网络获取
		getTalkData();
	}

	@Override
	public void setSpecialListener() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.law_detail_send_image:
			//点击发送按钮时，在onClick()方法中加一句 不允许连击
			Utils.stopTooMuchClick();
			//获取发送的文本
			String str = sendEdit.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty and nothing is
			// sent.
			if (str.equals("")) {
				//如果是空的文本 给出提示否则直接发送
				Utils.showShortToast(getApplicationContext(), "请输入咨询内容");
			} else {
				sendLegalTalk(str);
			}
			break;
		}
		// Every click, including the send image, is also passed on to MyActivity.onClick.
		super.onClick(v);
	}
	
	
	
	/**
	 * @Description: 网络获取会话的数据
	 */
	public void getTalkData () {
		String url = "https://www.housing-app.example/api/advice/adviceEntity.json";
		final RequestParams params = new RequestParams();
		// The advice id from the Intent selects which conversation the server returns.
		params.put("id", getIntent().getStringExtra("adviceId"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				//每次获取数据前先清空 会话列表集合
				talkList.clear();
				// The list is emptied and redrawn before parsing, so after success=false or a JSON
				// error the conversation stays empty.
				adapter.notifyDataSetChanged();
				try {
					//创建JSONObject 并获取success字段
					JSONObject object = new JSONObject(responseString);
					boolean success = object.getBoolean("success");
					// Only a true success fills the list. Afterwards the list is redrawn and given
					// its size, one past the last index, as the selection so it moves to the
					// newest reply.
					if (success) {
						//如果success返回是true 获取data字段数据
						JSONObject data = object.getJSONObject("data");
						// Stored for sendLegalTalk, which needs it as the reply's receiver.
						rcvId = data.getString("rcvId");
						JSONObject user = data.getJSONObject("user");
						String userUrl = user.getString("userHeadPhotoUrl");
						JSONObject lawyer = data.getJSONObject("lawyer");
						String lawyerUrl = lawyer.getString("userHeadPhotoUrl");
						String lawyerName = lawyer.getString("userName");
						String lawyerId = lawyer.getString("id");
						String lawyerCompanyName = lawyer.getString("companyName");
						String lawyerCompanyTel = lawyer.getString("companyTel");
						
						// Each element of replys becomes one row; an empty array leaves the
						// conversation empty.
						JSONArray replys = data.getJSONArray("replys");
						
						//循环replys字段下所有json对象 并封装成LegalTalkEntity对象 并存入集合
						for (int i = 0; i < replys.length(); i++) {
							//创建每一项会话的实体类
							LegalTalkEntity entity = new LegalTalkEntity();
							JSONObject object2 = replys.getJSONObject(i);
							//根据key获取value
							String adviceState = object2.getString("adviceState").trim();
							String adviceText = object2.getString("adviceText");
							
							//将获取的数据封装到实体类中
							entity.setAdviceState(adviceState);
							entity.setAdviceText(adviceText);
							
							// The lawyer and user data is read once above and copied into every
							// reply, so each row can show either avatar and open the lawyer's
							// details.
							entity.setLawyerId(lawyerId);
							entity.setLawyerName(lawyerName);
							entity.setLawyerUrl(lawyerUrl);
							entity.setLawyerCompanyName(lawyerCompanyName);
							entity.setLawyerCompanyTel(lawyerCompanyTel);
							
							entity.setUserUrl(userUrl);
							//实体类封装好 存入集合
							talkList.add(entity);
						}
						//重绘
						adapter.notifyDataSetChanged();
						//让listview选择项跳往最后一项
						talkListview.setSelection(talkList.size());
					}
				} catch (JSONException e) {
					//当出现json解析异常时提示 数据出现错误，请稍后重试
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				//网络失败
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	public void sendLegalTalk (String adviceText) {
		String url = "https://www.housing-app.example/api/advice/addAdvice.json";
		// The user id comes from the "accountImf" preferences and is an empty string if none was
		// saved.
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE).getString("id", "");
		final RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("parentId", getIntent().getStringExtra("adviceId"));
		// rcvId is whatever the last successful getTalkData stored.
		params.put("rcvId", rcvId);
		params.put("adviceText", adviceText);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					boolean success = object.getBoolean("success");
					if (success) {
						//当文本发送后 重新刷新数据
						sendEdit.setText("");
						getTalkData();
					} else {
						//当返回值不是success时 提示服务器返回的信息
						Utils.showShortToast(getApplicationContext(), object.getString("message"));
					}
				} catch (JSONException e) {
					//当出现json解析异常时提示 数据出现错误，请稍后重试
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				//当网络断开时提示网络异常
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/**
	 * @Description: 返回字串的第一个字
	 * @param type
	 * @return
	 */
	public String getFirstWord(String type) {
		//数字－109 转成列表的下标
		int code = Integer.parseInt(type) - 109;
		// Same mapping as LawAdapter.getFirstWord: the code minus 109 indexes the category list
		// and only the first character is returned.
		return Mconfig.legalTypeList().get(code).substring(0, 1);
	}
	
}
