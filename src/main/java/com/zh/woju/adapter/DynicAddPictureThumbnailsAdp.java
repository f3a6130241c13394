/*
 * Adapter for photo thumbnails where each row map holds one entry under "photo": a Drawable, a
 * File or a URI string. The addPhotoBy methods append to the adapter's data list and refresh it.
 * The URI-list overload instead replaces every row and appends the add-picture icon when fewer
 * than five photos are given. Each row hides its delete button.
 */
package com.zh.woju.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zh.woju.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynicAddPictureThumbnailsAdp extends AbstractImageEventBaseAdp {

	public static final String PHOTO_KEY = "photo";

	/**
	 * 默认构造器
	 * 
	 * @param dataMaps
	 * @param mContext
	 */
	public DynicAddPictureThumbnailsAdp(List<Map<String, Object>> dataMaps,
			Context mContext) {
		super(dataMaps, mContext);
	}

	/**
	 * 初始化一个图片添加器
	 * 
	 * @param dataMaps
	 * @param mContext
	 * @param addIcon
	 */
	public DynicAddPictureThumbnailsAdp(List<Map<String, Object>> dataMaps,
			Context mContext, int addIcon) {
		// Adds the icon to dataMaps, the list handed to the base constructor, and only when the
		// drawable resolves to non-null.
		this(dataMaps, mContext);
		Drawable drawable = super.getContext().getResources()
				.getDrawable(addIcon);
		HashMap<String, Object> valMaps = new HashMap<String, Object>();
		if (drawable != null) {
			valMaps.put(PHOTO_KEY, drawable);
			dataMaps.add(valMaps);
		}
	}

	@Override
	protected int layoutViewId() {
		return R.layout.listitem_picture_dynicadd_thumbnails;
	}

	@Override
	protected HashMap<Integer, String> componentRelationMapDataKey() {
		HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
		hashMap.put(R.id.iv_photo_upload_thumbnails, PHOTO_KEY);
		return hashMap;
	}

	/**
	 * Appends at the end, after any add-picture icon already present.
	 */
	public void addPhotoByDrawable(Drawable drawable) {
		HashMap<String, Object> valMaps = new HashMap<String, Object>();
		valMaps.put(PHOTO_KEY, drawable);
		this.getDataMaps().add(valMaps);
		this.notifyDataSetChanged();
	}

	public void addPhotoByFile(File file) {
		HashMap<String, Object> valMaps = new HashMap<String, Object>();
		valMaps.put(PHOTO_KEY, file);
		this.getDataMaps().add(valMaps);
		this.notifyDataSetChanged();
	}

	/**
	 * Refreshes once after every file is appended; an empty list still triggers a refresh.
	 */
	public void addPhotoByFile(List<File> fileList) {
		for (File file : fileList) {
			HashMap<String, Object> valMaps = new HashMap<String, Object>();
			valMaps.put(PHOTO_KEY, file);
			this.getDataMaps().add(valMaps);
		}
		this.notifyDataSetChanged();
	}

	public void addPhotoByUri(String fileUri) {
		HashMap<String, Object> valMaps = new HashMap<String, Object>();
		valMaps.put(PHOTO_KEY, fileUri);
		this.getDataMaps().add(valMaps);
		this.notifyDataSetChanged();
	}

	/**
	 * 通过Uri列表替换掉之前有的图片，然后重新添加新的，不足5张时最后添加一个+号图片
	 * 
	 * @param fileUriList
	 */
	public void addPhotoByUri(List<String> fileUriList) {
		// Clearing also removes any earlier icon, so the icon appears once and last. For example,
		// 3 URIs give 4 rows with the icon last, while 5 URIs give 5 rows and no icon.
		this.getDataMaps().clear();
		for (String fileUri : fileUriList) {
			HashMap<String, Object> valMaps = new HashMap<String, Object>();
			valMaps.put(PHOTO_KEY, fileUri);
			this.getDataMaps().add(valMaps);
		}
		if(fileUriList.size() < 5){
		    Drawable drawable = super.getContext().getResources()
				.getDrawable(R.drawable.btn_addpic_selector);
		    HashMap<String, Object> iconMaps = new HashMap<String, Object>();
		    iconMaps.put(PHOTO_KEY, drawable);
		    this.getDataMaps().add(iconMaps);
		}
		this.notifyDataSetChanged();
	}

	
	/**
	 * 默认处理图片
	 * @param position
	 * @param convertView
	 * @param rowData
	 */
	@Override
	protected void callBackView(int position, View convertView,
			Map<String, Object> rowData) {
		//隐藏删除图标
		convertView.findViewById(R.id.btn_photo_delete).setVisibility(View.GONE);
	}
}
