/*
 * Fragment whose whole view is one centred, fitted ImageView that loads the address given at
 * construction through the shared image loader.
 */
package com.zh.woju.pub.extendsclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一张网络图片
 */
public class ImageFragment extends Fragment {
	private String url;

	public ImageFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new ImageView is built whenever the view is recreated, so the image is requested
		// again.
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
