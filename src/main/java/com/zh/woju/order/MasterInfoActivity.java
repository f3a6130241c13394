/*
 * Shows a master's head image, name, phone and company, all passed as intent extras, and places a
 * phone call when the phone icon is tapped. onCreate sets up the ImageLoader and display options,
 * and initData needs those as well as the views found in initModule. The click listener reads the
 * phone field that initData fills, so these steps must run in that order.
 */
package com.zh.woju.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.ZhApp;
import com.zh.woju.pub.extendsclass.MyActivity;

public class MasterInfoActivity extends MyActivity {

	private String headUrl,name,phone,company;
	private ImageView headImage,phoneImage;
	private TextView nameText,phoneText,companyText;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_master_info);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options=ZhApp.getDisplayOptions();
		// The default head image is shown while loading, for an empty URL and when loading fails,
		// and the picture fades in over 300 ms once it arrives.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_head_img)
		.showImageForEmptyUri(R.drawable.ic_default_head_img)
		.showImageOnFail(R.drawable.ic_default_head_img)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("师傅信息");
		headImage = (ImageView) findViewById(R.id.master_info_head_image);
		phoneImage = (ImageView) findViewById(R.id.master_info_phone_image);
		nameText = (TextView) findViewById(R.id.master_info_head_text);
		phoneText = (TextView) findViewById(R.id.master_info_phone_text);
		companyText = (TextView) findViewById(R.id.master_info_company_text);
	}

	@Override
	public void initData() {
		headUrl = getIntent().getStringExtra("masterUrl");
		name = getIntent().getStringExtra("masterName");
		phone = getIntent().getStringExtra("masterMobile");
		company = getIntent().getStringExtra("companyName");
		imageLoader.displayImage(headUrl, headImage, options);
		// A value equal to the text "null" is shown as an empty field instead of the word null.
		nameText.setText(name.equals("null")?"":name);
		phoneText.setText(phone.equals("null")?"":phone);
		companyText.setText(company.equals("null")?"":company);
	}

	@Override
	public void setSpecialListener() {
		phoneImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拨打电话intent
				if (phone.equals("null")) {
					return;
				}
				// ACTION_CALL dials the number immediately instead of opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
	}

}
