/*
 * Supplies the pages of the home banner pager. Each page is a new ImageView, stretched to fill,
 * that loads the address at its position through the shared image loader. Tapping a page opens the
 * web screen on the banner page for the id at the same index. The page count comes from the
 * address list alone, so the id list must be at least as long.
 */
package com.zh.woju.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zh.woju.ZhApp;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.extendsclass.BaseWebActivity;

import java.util.ArrayList;

/**
 * 首页轮播图适配器：每页一张图片，点击打开该轮播图的网页
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> imageUrls;
    private ArrayList<String> bannerIds;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imageUrls, ArrayList<String> bannerIds) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.bannerIds = bannerIds;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, ZhApp.getDisplayOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toBanner = new Intent(activity, BaseWebActivity.class);
                // The position is captured when the page is built; for example, page 2 always
                // links with bannerIds.get(2).
                toBanner.putExtra("url", Mconfig.BANNER_HTML + "?id=" + bannerIds.get(position));
                activity.startActivity(toBanner);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
