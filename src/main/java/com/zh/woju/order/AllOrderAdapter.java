/*
 * Binds OrderEntity rows to the all-orders list item layout. Each row shows the dates, the
 * description and a state label chosen from the order's state code. It also loads the master's
 * head image through Universal Image Loader, shows coloured or grey photo and voice icons, and has
 * a call area that dials the master's phone. The list is held by reference, so the owner refills
 * it in place and then calls notifyDataSetChanged. Row views are reused through a ViewHolder
 * stored in the view tag.
 */
package com.zh.woju.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.entities.OrderEntity;
import com.zh.woju.ZhApp;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class AllOrderAdapter extends BaseAdapter {

	private List<OrderEntity> ordersList;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Shared ImageLoader singleton, initialised in the constructor with the library's default
	 * configuration before any image is displayed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public AllOrderAdapter(Context context, List<OrderEntity> ordersList) {
		this.context = context;
		this.ordersList = ordersList;
		inflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = ZhApp.getDisplayOptions();
		// These are the options passed to every displayImage call. Loading, an empty URI and a
		// failure all fall back to the default head picture, so a row without a master URL still
		// shows a head image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_head_img) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_default_head_img)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_default_head_img) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300))// 淡入
				.build();
	}

	@Override
	public int getCount() {
		return ordersList.size();
	}

	@Override
	public Object getItem(int position) {
		return ordersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and caches every child view in a holder. A recycled row
		// reads the holder back from its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_order_all, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_name_text);
			holder.deliverDtText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_deliverDt_text);
			holder.reviewText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_review_text);
			holder.problemText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_problem_text);
			holder.transDtText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_transDt_text);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.listitem_order_all_state_text);
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.listitem_order_all_photo_image);
			holder.voiceImage = (ImageView) convertView
					.findViewById(R.id.listitem_order_all_voice_image);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.listitem_order_all_head_image);
			holder.callLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_order_all_call_layout);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final OrderEntity entity = ordersList.get(position);
		holder.deliverDtText.setText(entity.getCreateDt());
		holder.problemText.setText(entity.getDescription());
		holder.transDtText.setText(entity.getTransDt());
		// States 3 and 4 hide stateText, show reviewText and grey out transDtText, so these three
		// are reset first. Without the reset, a recycled row from such an order would keep that
		// look.
		holder.stateText.setVisibility(View.VISIBLE);
		holder.reviewText.setVisibility(View.GONE);
		holder.transDtText.setTextColor(Color.parseColor("#333333"));
		// The state is compared as a string. 0 waits for a master, 1 is accepted and 2 awaits
		// payment. 3 and 4 show the review label on a grey or a green background.
		if (entity.getOrderState().equals("0")) {
			holder.nameText.setText("等待师傅接单");
			holder.nameText.setTextColor(Color.RED);
			holder.stateText.setText("状态：未接单");
			// The call area is hidden for state 0 because no master has been assigned yet.
			holder.callLayout.setVisibility(View.GONE);
			imageLoader.displayImage(entity.getMasterUrl(),
					holder.headImage, options);
		} else if (entity.getOrderState().equals("1")) {
			// setName turns a null name or the text null into an empty string, so the label then
			// shows only the prefix.
			holder.nameText.setText("师傅  "
					+ setName(entity.getName()));
			holder.nameText.setTextColor(Color.BLACK);
			holder.stateText.setText("状态：师傅接单");
			holder.callLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(entity.getMasterUrl(),
					holder.headImage, options);
		} else if (entity.getOrderState().equals("2")) {
			holder.nameText.setText("师傅  "
					+ setName(entity.getName()));
			holder.nameText.setTextColor(Color.BLACK);
			holder.stateText.setText("状态：等待付款");
			holder.callLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(entity.getMasterUrl(),
					holder.headImage, options);
		} else if (entity.getOrderState().equals("3")) {
			holder.nameText.setText("师傅  "
					+ setName(entity.getName()));
			holder.nameText.setTextColor(Color.BLACK);
			holder.stateText.setVisibility(View.GONE);
			holder.reviewText.setVisibility(View.VISIBLE);
			// State 3 gives the review label a grey background, while state 4 below uses green.
			holder.reviewText.setBackgroundResource(R.color.text_gray_b);
			holder.transDtText.setTextColor(context.getResources().getColor(R.color.text_gray_b));
			holder.callLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(entity.getMasterUrl(),
					holder.headImage, options);
		} else if (entity.getOrderState().equals("4")) {
			holder.nameText.setText("师傅  "
					+ setName(entity.getName()));
			holder.nameText.setTextColor(Color.BLACK);
			holder.stateText.setVisibility(View.GONE);
			holder.reviewText.setVisibility(View.VISIBLE);
			holder.reviewText.setBackgroundResource(R.color.b_green);
			holder.transDtText.setTextColor(context.getResources().getColor(R.color.text_gray_b));
			holder.callLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(entity.getMasterUrl(),
					holder.headImage, options);
		}
		// The photo and voice icons are coloured when the order had at least one image or voice
		// URL, and grey otherwise.
		if (entity.isImage()) {
			holder.photoImage.setImageResource(R.drawable.ic_order_pic);
		} else {
			holder.photoImage.setImageResource(R.drawable.ic_order_pic_grey);
		}
		if (entity.isVoice()) {
			holder.voiceImage.setImageResource(R.drawable.ic_order_voice);
		} else {
			holder.voiceImage.setImageResource(R.drawable.ic_order_voice_grey);
		}
		// A new listener is attached on each bind so that it captures this row's entity.
		// ACTION_CALL with a tel: URI starts the call directly, which needs the CALL_PHONE
		// permission.
		holder.callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + entity.getMasterTel()));
				context.startActivity(callIntent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views of one row so getView can rebind them without looking them up again.
	 */
	public class ViewHolder {
		public ImageView photoImage;
		public ImageView voiceImage;
		public ImageView headImage;
		public TextView stateText;
		public TextView nameText;
		public TextView deliverDtText;
		public TextView reviewText;
		public TextView problemText;
		public TextView transDtText;
		public LinearLayout callLayout;
	}

	/**
	 * 检查师傅名是否为null
	 */
	public String setName(String string) {
		// Returns an empty string for a null reference or the literal text null; otherwise returns
		// the name unchanged.
		String text = "";
		if (string == null || string.equals("null")) {
			text = "";
		} else {
			text = string;
		}
		return text;
	}
}
