/*
 * Shows one lawyer's details taken entirely from the launching Intent's extras "name",
 * "companyTel", "companyName" and "headUrl", with the head image loaded through the shared
 * ImageLoader. Tapping the call row places a phone call to the company number. Nothing is fetched
 * from the server here.
 */
package com.zh.woju.law;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zh.woju.R;
import com.zh.woju.ZhApp;
import com.zh.woju.pub.extendsclass.MyActivity;

public class LawyerDetailActivity extends MyActivity {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_lawyer_detail);
		imageLoader = ImageLoader.getInstance();
		// initModule calls displayImage on this singleton, so it has to be initialized here first,
		// with the default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = ZhApp.getHeadOptions();
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("律师信息");
		TextView nameText = (TextView) findViewById(R.id.lawyer_detail_name_text);
		TextView telText = (TextView) findViewById(R.id.lawyer_detail_tel_text);
		TextView companyNameText = (TextView) findViewById(R.id.lawyer_detail_company_name_text);
		ImageView headImage = (ImageView) findViewById(R.id.lawyer_detail_head_image);
		
		nameText.setText(getIntent().getStringExtra("name"));
		// The "电话：" label is prefixed to whatever "companyTel" holds. The same extra is read again
		// when the call row is tapped, so the displayed number and the dialed number always match.
		telText.setText("电话：" + getIntent().getStringExtra("companyTel"));
		companyNameText.setText("公司名称：" + getIntent().getStringExtra("companyName"));
		imageLoader.displayImage(getIntent().getStringExtra("headUrl"), headImage, options);
		
		RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.lawyer_detail_call_layout);
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent
						(Intent.ACTION_CALL, Uri.parse("tel:" + getIntent().getStringExtra("companyTel"))); 
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

}
