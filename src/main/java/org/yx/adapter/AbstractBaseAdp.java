/*
 * Generic list adapter that binds each row, a map of key to value, onto views in one row layout. A
 * subclass supplies the layout id, a map from view ids to data keys, and optional placeholder
 * drawables. On first inflation getView builds a key-to-view map and stores it in the row's tag.
 * Every bind then fills ImageViews and TextViews according to the value's runtime type. Exceptions
 * in the constructor or getView are shown to the user in an alert posted through a Handler.
 */
package org.yx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:adapter适配器公用类
 */
public abstract class AbstractBaseAdp extends BaseAdapter {
	private static final String TAG = AbstractBaseAdp.class.getName();
	/** 数据列表(list的map) **/
	private List<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();
	/** 图片异步加载 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * View id to data key; if two ids name the same key, the later put in getView wins and only
	 * one view is bound.
	 */
	private HashMap<Integer, String> componentMaps;
	/**
	 * Bound to the Looper of the constructing thread; error dialogs are posted through it.
	 */
	private Handler handler = new Handler();
	private DisplayImageOptions options;

	/**
	 * The caller's list is kept by reference, and context must be an Activity or the cast fails
	 * into the catch below.
	 */
	public AbstractBaseAdp(List<Map<String, Object>> dataMaps, final Context context) {
		try {
			this.dataMaps = dataMaps;
			this.context = context;
			layoutInflater = ((Activity) context).getLayoutInflater();
			// Abstract methods run here before subclass field initializers, so they must not rely
			// on subclass instance fields.
			componentMaps = componentRelationMapDataKey();
			/** 配置image--ImageLoader **/
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = buildDisplayImageOptions();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			final String errorMsg = ex.getMessage();
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("错误");
					builder.setMessage(errorMsg);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
				}
			});
		}
	}

	/**
	 * Returning null from any of these three skips that placeholder in buildDisplayImageOptions.
	 */
	protected abstract Integer showImageOnLoading();

	protected abstract Integer showImageOnFail();

	protected abstract Integer showImageForEmptyUri();

	/**
	 * 布局文件视图id
	 */
	protected abstract int layoutViewId();

	/**
	 * 组件id与data map里的key关联
	 */
	protected abstract HashMap<Integer, String> componentRelationMapDataKey();

	/**
	 * 回复布局给子类
	 */
	protected void callBackView(int position, View convertView,
			Map<String, Object> rowData) {

	}

	protected DisplayImageOptions buildDisplayImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		Integer showImgOnload = showImageOnLoading();
		Integer showImageForEmptyUri = showImageForEmptyUri();
		Integer showImageOnFail = showImageOnFail();
		if (showImgOnload != null) {
			builder.showImageOnLoading(showImgOnload.intValue());
		}
		if (showImageForEmptyUri != null) {
			builder.showImageForEmptyUri(showImageForEmptyUri.intValue());
		}
		if (showImageOnFail != null) {
			builder.showImageOnFail(showImageOnFail.intValue());
		}
		// Resetting before loading clears a recycled row's old bitmap while the new image loads.
		DisplayImageOptions options = builder.resetViewBeforeLoading(true)
				.cacheOnDisk(true).cacheInMemory(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		return options;
	}

	/**
	 * @return the dataMaps
	 */
	public List<Map<String, Object>> getDataMaps() {
		return dataMaps;
	}

	public int getCount() {
		// Throws if setDataMaps was given null.
		return dataMaps.size();
	}

	public Object getItem(int position) {
		return dataMaps.get(position);
	}

	public long getItemId(int position) {
		// Positions serve as ids, so they do not follow an item after the list changes.
		return position;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param dataMaps
	 *            要设置的 list
	 */
	public void setDataMaps(List<Map<String, Object>> dataMaps) {
		this.dataMaps = dataMaps;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		try {
			Map<String, Object> rowData = dataMaps.get(position);
			HashMap<String, View> dataMapKeyComponents;
			// Only new rows pay for findViewById; recycled rows reuse the map saved in their tag.
			if (convertView == null) {
				int layoutViewId = layoutViewId();
				convertView = layoutInflater.inflate(layoutViewId, null);
				dataMapKeyComponents = new HashMap<String, View>();
				for (Map.Entry<Integer, String> entry : componentMaps.entrySet()) {
					Integer componentId = entry.getKey();
					String dataKeys = entry.getValue();
					// An id missing from the layout yields null, which matches no type check
					// below, so that key is skipped.
					View viewCmp = convertView.findViewById(componentId
							.intValue());
					dataMapKeyComponents.put(dataKeys, viewCmp);
				}
				convertView.setTag(dataMapKeyComponents);
			} else {
				dataMapKeyComponents = (HashMap<String, View>) convertView
						.getTag();
			}
			for (Map.Entry<String, View> entry : dataMapKeyComponents.entrySet()) {
				String dataKey = entry.getKey();
				View viewCmp = entry.getValue();
				// An absent or null value leaves the view untouched, so a recycled row keeps the
				// previous row's content.
				Object data = rowData.get(dataKey);
				// 加上组件类型判断
				if (data != null) {
					if (viewCmp instanceof ImageView) {
						ImageView imgViewCmp = (ImageView) viewCmp;
						if (data instanceof Bitmap) {
							Bitmap bitmap = (Bitmap) data;
							imgViewCmp.setImageBitmap(bitmap);
						}
						if (data instanceof Drawable) {
							Drawable drawable = (Drawable) data;
							imgViewCmp.setImageDrawable(drawable);
						}
						// Strings are treated as image URIs, and empty strings are skipped.
						if (data instanceof String) {
							if (data != null && !"".equals(data)) {
								String httpUrl = data.toString();
								imageLoader.displayImage(httpUrl, imgViewCmp,
										options);
							}
						}
						if (data instanceof File) {
							File file = (File) data;
							String httpUrl = "file://"
									+ Uri.fromFile(file).getPath();
							imageLoader.displayImage(httpUrl, imgViewCmp,
									options);
						}
					}
					// Any non-null value, including image sources, is shown through its toString
					// in TextViews and subclasses such as Button.
					if (viewCmp instanceof TextView) {
						TextView tvViewCmp = (TextView) viewCmp;
						tvViewCmp.setText(data.toString());
					}
				}
				// Inside the loop, so the hook runs once per mapped key for each row, and never if
				// the map is empty.
				callBackView(position, convertView, rowData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The failing row is returned as it stands, and the message appears in a posted
			// dialog.
			final String errorMsg = ex.getMessage();
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("错误");
					builder.setMessage(errorMsg);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
				}
			});
		}
		return convertView;
	}
}
