/*
 * Base class for the app's screens. Its framework onCreate registers the activity with
 * ActivityCollector, then calls the four abstract hooks in a fixed order: set the layout, find
 * views, load data, attach extra listeners. onDestroy unregisters the activity. It also handles
 * the title-bar back button and a photo popup, whose gallery results are decoded here and appended
 * to the shared selection list.
 */
package com.zh.woju.pub.extendsclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.pub.ActivityCollector;
import com.zh.woju.pub.ImageUtils;
import com.zh.woju.pub.multiPhoto.utils.Bimp;
import com.zh.woju.pub.multiPhoto.utils.ImageItem;

import java.io.File;

/**
 * Activity父类：依次调用 onCreate()、initModule()、initData()、setSpecialListener()，
 * 处理标题栏的返回按钮，并为下单界面的图片表格提供拍照/相册弹窗
 */
public abstract class MyActivity extends FragmentActivity implements View.OnClickListener {
	// 拍照（结果由子类处理）、相册（结果在本类处理）的请求码
	protected static final int TAKE_PICTURE = 1;
	/**
	 * Private because only this class's onActivityResult handles gallery picks.
	 */
	private static final int CHOOSE_PICTURE = 5;
	// 拍照保存的文件名（不含扩展名），文件为 /woju/photo/fileName.jpg
	protected String fileName;
	/**
	 * Built by initPopWindow, which must run before the grid's add cell is tapped.
	 */
	private PopupWindow pop;
	/**
	 * Remembered when the add cell is tapped, so the gallery result can refresh that grid; its
	 * adapter must be a BaseAdapter.
	 */
	private AdapterView<?> photoGrid;
	private boolean backWithAnimation = false;

	public abstract void onCreate();

	public abstract void initModule();

	public abstract void initData();

	public abstract void setSpecialListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		onCreate();
		initModule();
		initData();
		setSpecialListener();
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			// Subclasses that override onClick must call super for this back handling to run.
			finish();
			if (backWithAnimation) {
				// Applied right after finish, so the closing screen uses the bottom animations.
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
			}
		}
	}

	public void setBackButton() {
		View back = findViewById(R.id.ll_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	public void setBackWithAnimationButton() {
		backWithAnimation = true;
		setBackButton();
	}

	public void setMyTitle(String title) {
		((TextView) findViewById(R.id.tv_title_main)).setText(title);
	}

	/**
	 * 初始化选择图片的弹窗：拍照、从相册中选择、取消
	 */
	public void initPopWindow() {
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background is set so that outside touches can dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.main_menu_animstyle);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						takePhoto();
						pop.dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, CHOOSE_PICTURE);
						pop.dismiss();
					}
				});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
	}

	/**
	 * 图片表格的Item事件：点击最后的“添加”格弹出选择图片的弹窗
	 */
	public OnItemClickListener getMyGridItemClickListener(final View parentView) {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The add cell sits right after the selected images, so its position equals the
				// selection count; with 2 images, it is position 2.
				if (position == Bimp.tempSelectBitmap.size()) {
					photoGrid = parent;
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		};
	}

	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/woju/photo/");
		dir.mkdirs();
		// Kept in the field so a subclass handling TAKE_PICTURE can rebuild the photo's file path
		// after the camera returns.
		fileName = String.valueOf(System.currentTimeMillis());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(dir, fileName + ".jpg")));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选取的图片加入 Bimp.tempSelectBitmap
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null
				&& Bimp.tempSelectBitmap.size() < Bimp.MAX) {
			// Picks are ignored once the selection already holds Bimp.MAX images.
			Uri uri = data.getData();
			String path = ImageUtils.getImagePath(uri, this);
			// Uris with a file path are scaled down to fit 800x800. Uris without one are decoded
			// whole from the stream, and the stored path is then null.
			Bitmap bitmap = path != null ? ImageUtils.loadImgThumbnail(path, 800, 800)
					: ImageUtils.loadPicasaImageFromGalley(uri, this);
			if (bitmap != null) {
				ImageItem item = new ImageItem();
				item.setBitmap(bitmap);
				item.setImagePath(path);
				Bimp.tempSelectBitmap.add(item);
				// Only the grid tapped last is refreshed.
				if (photoGrid != null) {
					((BaseAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}
}
