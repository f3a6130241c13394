/*
 * Adapts the conversation list to rows that show either an asker bubble on the right or a lawyer
 * bubble on the left, chosen by each entry's adviceState. The list is the one LawDetailActivity
 * refills, shared by reference, and that activity calls notifyDataSetChanged. Avatars are loaded
 * asynchronously through the shared ImageLoader instance, and tapping the lawyer avatar opens
 * LawyerDetailActivity with that entry's lawyer data.
 */
package com.zh.woju.law;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.entities.LegalTalkEntity;
import com.zh.woju.ZhApp;

import java.util.List;

/**   
 * @Description: 会话的适配器
 *               
*/
public class LawDetailTalkAdapter extends BaseAdapter {
	/** 上下文*/
	private Context context;
	/** 会话的集合*/
	private List<LegalTalkEntity> talkList;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * <p>Title:构造函数 </p>
	 * @param context
	 * @param talkList
	 */
	public LawDetailTalkAdapter(Context context,
			List<LegalTalkEntity> talkList) {
		this.context = context;
		this.talkList = talkList;
		
		// ImageLoader is a process-wide singleton; LawyerAdapter also fetches and initialises the
		// same instance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		//create options for displayImage methods
		options = ZhApp.getDisplayOptions();
		// The default head image covers loading, empty URLs and failures. Resetting before loading
		// stops a recycled row from briefly showing the previous avatar, and loaded images fade in
		// over 300 ms.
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
	
	@Override
	public int getCount() {
		//获取会话的集合的数量
		return talkList.size();
	}

	@Override
	public Object getItem(int position) {
		//获取指定下标的对象
		return talkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_law_detail_talk, null);
			//初始化部件
			holder.lawyerNameText = (TextView) convertView
					.findViewById(R.id.listitem_law_detail_talk_layername_text);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.listitem_law_detail_talk_right_msg);
			holder.leftText = (TextView) convertView
					.findViewById(R.id.listitem_law_detail_talk_left_msg);
			holder.rightLayout = (RelativeLayout) convertView
					.findViewById(R.id.listitem_law_detail_talk_right_layout);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_law_detail_talk_left_layout);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.listitem_law_detail_talk_right_image);
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.listitem_law_detail_talk_left_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//获取自己的实体类
		final LegalTalkEntity entity = talkList.get(position);
		//分别设置 服务者与问询者 是否显示
		switch (talkList.get(position).getAdviceState()) {
			// State "1" shows only the right (asker) side with the user's avatar. A state other
			// than "1" or "2" matches no case, so a recycled row keeps its previous visibility and
			// text.
			case "1":
				holder.leftLayout.setVisibility(View.GONE);
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.rightText.setText(entity.getAdviceText());
				//异步获取图片
				imageLoader.displayImage(entity.getUserUrl(), holder.rightImage, options);
			break;
			// State "2" shows only the left side, with the lawyer's name followed by "  律师", the
			// reply text and the lawyer's avatar.
			case "2":
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				holder.lawyerNameText.setText(entity.getLawyerName() + "  律师");
				holder.leftText.setText(entity.getAdviceText());
				imageLoader.displayImage(entity.getLawyerUrl(), holder.leftImage, options);
			break;
		}
		
		// The listener is set again on every bind and captures this entity, so a recycled row
		// opens the lawyer of its current entry. The left image gets it even when hidden.
		holder.leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击图片跳转到律师详细界面去
				Intent toLawyerDetail = new Intent(context, LawyerDetailActivity.class);
				// The same four extras are what LawyerActivity sends when it opens
				// LawyerDetailActivity.
				toLawyerDetail.putExtra("companyTel", entity.getLawyerCompanyTel());//电话
				toLawyerDetail.putExtra("name", entity.getLawyerName());
				toLawyerDetail.putExtra("companyName", entity.getLawyerCompanyName());//律所
				toLawyerDetail.putExtra("headUrl", entity.getLawyerUrl());//头像
				context.startActivity(toLawyerDetail);
			}
		});
		return convertView;
	}
	// 优化对象
	public class ViewHolder {
		/** 律师名称*/
		private TextView lawyerNameText;
		/** 右边的布局*/
		private RelativeLayout rightLayout;
		/** 左边的布局*/
		private LinearLayout leftLayout;
		/** 右边的文本*/
		private	TextView rightText;
		/** 左边的文本*/
		private	TextView leftText;
		/** 右边的图片*/
		private ImageView rightImage;
		/** 左边的图片*/
		private ImageView leftImage;
	}
}
