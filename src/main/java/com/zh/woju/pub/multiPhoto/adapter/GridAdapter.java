/*
 * Shows the images in Bimp.tempSelectBitmap as grid cells, plus a trailing add cell while fewer
 * than Bimp.MAX are picked. Callers change that shared list and then call update so the grid asks
 * for its count and cells again.
 */
package com.zh.woju.pub.multiPhoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zh.woju.R;
import com.zh.woju.pub.multiPhoto.utils.Bimp;

/**
 * 已选图片的缩略图，不足 Bimp.MAX 张时最后一格为“添加”
 */
public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		// One extra cell for adding until the limit: 3 picked gives 4 cells, while 5 picked gives
		// 5 cells and no add cell.
		return size < Bimp.MAX ? size + 1 : Bimp.MAX;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// The cell just past the last image is the add cell, which exists only while the list is
		// shorter than MAX.
		if (position == Bimp.tempSelectBitmap.size()) {
			image.setImageResource(R.drawable.btn_addpic_selector);
		} else {
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		}
		return convertView;
	}
}
