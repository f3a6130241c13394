/*
 * Pages through the order picture URLs received in the "picList" extra, one ImageFragment per URL,
 * with the title showing the current page out of the total. initModule reads the list and sets the
 * adapter, and setSpecialListener then updates the title on each page change, so it needs
 * initModule to have run first.
 */
package com.zh.woju.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zh.woju.R;
import com.zh.woju.pub.extendsclass.ImageFragment;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.List;

/**
 * 图片显示界面(单张)
 *
 *
 */
public class OrderDetail0PicActivity extends MyActivity{
	
	private ViewPager mPager;
	private List<String> mPicsList;
    
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_order_detail0_pic);
		
	}

	@Override
	public void initModule() {
		setBackButton();
		
		mPager = (ViewPager)findViewById(R.id.order_detail0_pic_viewpager);
		mPicsList = getIntent().getStringArrayListExtra("picList");
		// The title starts at "1/N" because the pager opens on the first page; three pictures give
		// "1/3".
		setMyTitle("1/"+String.valueOf(mPicsList.size()));

		MyViewPagerAdapter myViewAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(myViewAdapter);

	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setMyTitle(String.valueOf(arg0+1)+"/"+String.valueOf(mPicsList.size()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// The position maps directly to the URL index, so page 0 shows the first picture.
			return new ImageFragment(mPicsList.get(arg0));
		}

		@Override
		public int getCount() {
			return mPicsList.size();
		}
		
	}

}
