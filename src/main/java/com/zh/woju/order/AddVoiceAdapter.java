/*
 * Feeds a grid of voice-recording icons from a list of strings, followed by one extra "add" cell.
 * getView shows the yellow recording icon for each entry and the add icon in the last cell. It
 * hides that last cell once three recordings exist. Cells are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.zh.woju.order;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zh.woju.R;

import java.util.List;

public class AddVoiceAdapter extends BaseAdapter {
	private Context context;
	private List<String> voicesList;
	private LayoutInflater inflater;

	public AddVoiceAdapter(Context context, List<String> voicesList) {
		this.context = context;
		this.voicesList = voicesList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The extra cell is the add button, so a list of two recordings gives three cells.
		return voicesList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return voicesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.griditem_addvoice, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_addvoice_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may have been the hidden add cell, so its visibility is reset before
		// every bind.
		holder.image.setVisibility(View.VISIBLE);
		if (position==voicesList.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_order_add_voice));
			// The add cell sits at index size, so with three recordings it is at index 3 and is
			// hidden, which stops more from being added.
			if (position==3) {
				holder.image.setVisibility(View.GONE);
			}
		}else {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_record_voice_yellow));
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}
}
