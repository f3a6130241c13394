/*
 * Adapts a lawyer list to rows showing the avatar, name, company name and company phone. Rows are
 * recycled through a ViewHolder kept in the view tag. Avatars load asynchronously through the
 * shared ImageLoader singleton with a default head image as placeholder. dataChange swaps the list
 * and redraws.
 */
package com.zh.woju.law;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.entities.LawyerEntity;

import java.util.List;

public class LawyerAdapter extends BaseAdapter {
	
	private Context context;
	private List<LawyerEntity> lawyerList;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions options;
	
	public LawyerAdapter(Context context, List<LawyerEntity> lawyerList) {
		this.context = context;
		this.lawyerList = lawyerList;
		
		imageLoader = ImageLoader.getInstance();
		// Initialises the same singleton that LawDetailTalkAdapter also initialises.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		//create options for displayImage methods
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_head_img) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_default_head_img) // resource or drawable
				.showImageOnFail(R.drawable.ic_default_head_img) // resource or drawable
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED )
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
	
	/**
	 * Replaces the held list and notifies, so the next getCount and getView calls read the new
	 * one.
	 */
	public void dataChange(List<LawyerEntity> list) {
		this.lawyerList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return lawyerList.size();
	}

	@Override
	public Object getItem(int position) {
		return lawyerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only when none is free for reuse; otherwise
		// the tagged holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_lawyer, null);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.listitem_lawyer_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.listitem_lawyer_name_text);
			holder.companyTelText = (TextView) convertView
					.findViewById(R.id.listitem_lawyer_tel_text);
			holder.companyNameText = (TextView) convertView
					.findViewById(R.id.listitem_lawyer_company_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LawyerEntity entity = lawyerList.get(position);
		holder.nameText.setText(entity.getName());
		// The company name and phone get fixed Chinese label prefixes; the name is shown as is.
		holder.companyNameText.setText("公司名称：" + entity.getCompanyName());
		holder.companyTelText.setText("电话：" + entity.getCompanyTel());
		// Loads asynchronously; the options reset the recycled view first and fall back to the
		// default head image for an empty URL or a failure.
		imageLoader.displayImage(entity.getHeadUrl(), holder.headImage, options);
		return convertView;
	}
	
	/**
	 * Holds one row's views so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder {
		
		private TextView companyNameText;
		
		private TextView companyTelText;
		
		private TextView nameText;
		
		private ImageView headImage;
	}
}
