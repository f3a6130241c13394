package com.zh.woju.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 全部订单（未完成/已完成）页面适配器
 */
public class AllOrderItemFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public AllOrderItemFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/** support-v4 r7 has no child fragment manager: the pages join the activity's, which is still running the
	 *  transaction that shows AllOrderFragment when its pager first asks for them, so they are committed just after. */
	@Override
	public void finishUpdate(final ViewGroup container) {
		container.post(new Runnable() {
			@Override
			public void run() {
				AllOrderItemFragmentAdapter.super.finishUpdate(container);
			}
		});
	}
}
