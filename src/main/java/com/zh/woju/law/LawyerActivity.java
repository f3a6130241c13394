/*
 * Lists lawyers fetched from the server in a pull-to-refresh list. getLawyerListData clears and
 * refills lawyerList, the same list the adapter shows, and the pull gesture calls it again.
 * setSpecialListener picks the click behaviour from the "from" extra. Opened from
 * LegalAdviceActivity, a tap returns the lawyer's id and name as the result and closes the screen;
 * opened from anywhere else, a tap opens LawyerDetailActivity.
 */
package com.zh.woju.law;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.entities.LawyerEntity;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerActivity extends MyActivity {
	
	private List<LawyerEntity> lawyerList;
	private LawyerAdapter adapter;
	private PullToRefreshListView lawyerListview;
	private AdapterView.OnItemClickListener listenerFromAdvice;
	private AdapterView.OnItemClickListener listenerFromElse;
	
	public LawyerActivity () {
		// The list exists before initModule hands it to the adapter, and fetching only clears and
		// refills it.
		this.lawyerList = new ArrayList<LawyerEntity>();
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_lawyer);
	}

	@Override
	public void initModule() {
		// The request is asynchronous; its success callback uses adapter, which is assigned a few
		// lines below.
		getLawyerListData();
		setBackButton();
		setMyTitle("律师资料");
		lawyerListview = (PullToRefreshListView) findViewById(R.id.lawyer_listview);
		adapter = new LawyerAdapter(this, lawyerList);
		lawyerListview.setAdapter(adapter);
		lawyerListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getLawyerListData();
				// The refresh indicator is closed after a fixed 1000 ms, whether or not the
				// request has finished by then.
				lawyerListview.postDelayed(new Runnable() {
					@Override
					public void run() {
						lawyerListview.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		listenerFromAdvice = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击返回时获取所点击律师的id与名字
				Intent backToLegalAdvice = new Intent();
				// Click positions are one higher than list indices, e.g. position 1 reads
				// lawyerList index 0.
				backToLegalAdvice.putExtra("id", lawyerList.get(position - 1).getId());
				backToLegalAdvice.putExtra("name", lawyerList.get(position - 1).getName());
				// RESULT_OK with the id and name goes back to the launching activity before this
				// one finishes.
				setResult(RESULT_OK, backToLegalAdvice);
				LawyerActivity.this.finish();
			}
		};
		listenerFromElse = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toLawyerDetail = new Intent(LawyerActivity.this, LawyerDetailActivity.class);
				toLawyerDetail.putExtra("companyTel", lawyerList.get(position - 1).getCompanyTel());
				toLawyerDetail.putExtra("name", lawyerList.get(position - 1).getName());
				toLawyerDetail.putExtra("companyName", lawyerList.get(position - 1).getCompanyName());
				toLawyerDetail.putExtra("headUrl", lawyerList.get(position - 1).getHeadUrl());
				LawyerActivity.this.startActivity(toLawyerDetail);
			}
		};
		// The "from" extra must be present; getStringExtra returns null when it is missing, and
		// equals would then throw.
		if (getIntent().getStringExtra("from").equals("LegalAdviceActivity")) {
			lawyerListview.setOnItemClickListener(listenerFromAdvice);
		} else {
			lawyerListview.setOnItemClickListener(listenerFromElse);
		}
		
	}
	
	public void getLawyerListData() {
		String url = "https://www.housing-app.example/api/user/lawyerList.json";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				//获取前将集合清空
				lawyerList.clear();
				// The list has already been cleared above, so a success=false reply or a JSON
				// error leaves it empty.
				try {
					JSONObject object = new JSONObject(responseString);
					boolean success = object.getBoolean("success");
					if (success) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							//创建实体类 封装json对象属性的数据
							LawyerEntity entity = new LawyerEntity();
							String id = object2.getString("id");
							String name = object2.getString("userName");
							String companyTel = object2.getString("companyTel");
							String companyName = object2.getString("companyName");
							String userHeadPhotoUrl = object2.getString("userHeadPhotoUrl");
							//数据放进实体类 放到集合
							entity.setId(id);
							entity.setName(name);
							entity.setCompanyName(companyName);
							entity.setCompanyTel(companyTel);
							entity.setHeadUrl(userHeadPhotoUrl);
							lawyerList.add(entity);
						}
						// The adapter already holds this same list, so this call mainly triggers
						// the redraw.
						adapter.dataChange(lawyerList);
					} 
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure only a toast appears.
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
