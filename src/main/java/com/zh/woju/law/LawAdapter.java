/*
 * Adapts a list of legal-advice entries to a ListView, one row per entry showing a one-character
 * category, the text, the creation time and the reply count. The list is held by reference and can
 * be swapped with dataChange, which also triggers a redraw. Rows are recycled through a ViewHolder
 * kept in each row's tag, so layout lookups happen only when a new row is inflated.
 */
package com.zh.woju.law;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.entities.LegalAdviceEntity;
import com.zh.woju.pub.Mconfig;

import java.util.List;

/**   
 * @Description: 咨询列表的ListView的适配器
 *               
*/
public class LawAdapter extends BaseAdapter {
	/** 上下文*/
	private Context context;
	/** 咨询的list集合*/
	private List<LegalAdviceEntity> legalAdviceList;
	
	/**
	 * <p>Title:构造函数 </p>
	 * @param context
	 * @param legalAdviceList
	 */
	public LawAdapter(Context context, List<LegalAdviceEntity> legalAdviceList) {
		this.context = context;
		// The caller's list is stored as given, so later changes to it show up after the next
		// notifyDataSetChanged.
		this.legalAdviceList = legalAdviceList;
	}
	
	/**
	 * @Description: 数据在变换时 调用
	 * @param legalAdviceList
	 */
	public void dataChange(List<LegalAdviceEntity> legalAdviceList) {
		// Replaces the held list before notifying, so the ListView's next getCount and getView
		// calls read the new data.
		this.legalAdviceList = legalAdviceList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		//整个咨询的数量
		return legalAdviceList.size();
	}

	@Override
	public Object getItem(int position) {
		//根据指定位置 返回对应的咨询
		return legalAdviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its views are
		// looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_law, null);
			//类型
			holder.typeText = (TextView) convertView
					.findViewById(R.id.listitem_law_type_text);
			//具体内容
			holder.contentText = (TextView) convertView
					.findViewById(R.id.listitem_law_content_text);
			//发布的时间
			holder.timeText = (TextView) convertView
					.findViewById(R.id.listitem_law_time_text);
			//回复的数量
			holder.numText = (TextView) convertView
					.findViewById(R.id.listitem_law_talkNum_text);
			// The holder is kept in the row's tag so a recycled row reaches its TextViews without
			// calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//根据指定位置获取指定的咨询
		LegalAdviceEntity entity = legalAdviceList.get(position);
		//把对应的值绑定到 控件上
		holder.typeText.setText(getFirstWord(entity.getAdviceType()));
		holder.contentText.setText(entity.getAdviceText());
		holder.timeText.setText(entity.getCreateDt());
		// The reply count is wrapped in parentheses, e.g. 5 shows as "(5)".
		holder.numText.setText("(" + entity.getReplyCount() + ")");
		return convertView;
	}
	
	/**
	 * @Description: 根据分类来显示汉字 
	 * @param type
	 * @return
	 */
	public String getFirstWord(String type) {
		//数字－109 转成列表的下标 取出来的字符串只显示第一个字
		int key = Integer.parseInt(type) - 109;
		// The type code is shifted down by 109 to index the category list, e.g. "111" gives index
		// 2 and shows the first character of that entry. A non-numeric code throws
		// NumberFormatException, and a code below 109 or past the list's end gives an invalid
		// index.
		return Mconfig.legalTypeList().get(key).substring(0, 1);
	}

	public class ViewHolder {
		/** 类型*/
		private TextView typeText;
		/** 具体内容*/
		private	TextView contentText;
		/** 发布时间*/
		private TextView timeText;
		/** 回复的人数量*/
		private TextView numText;
	}
}
