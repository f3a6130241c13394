/*
 * Two-tab order screen: a ViewPager holds an unfinished-orders page at index 0 and a
 * finished-orders page at index 1, and two tab labels with underline images both control it and
 * reflect it. onViewCreated wires the tab clicks before building the pager, which works because
 * the click listeners only use mPager once a click happens. Page changes go to
 * MyOnPageChangeListener, which recolors the labels and swaps the underlines.
 */
package com.zh.woju.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.order.AllOrderItemFragmentAdapter;
import com.zh.woju.order.AllOrderNoFragment;
import com.zh.woju.order.AllOrderYesFragment;

import java.util.ArrayList;

public class AllOrderFragment extends Fragment {
    /**
     * Static, so every instance shares one list; each InitViewPager call replaces it, and
     * onDestroyView removes whatever it holds at that moment.
     */
    public static ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private TextView unfinishedTv;
    private TextView finishedTv;
    private ImageView iv_tab_line_1;
    private ImageView iv_tab_line_2;
    private int currIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.owner_fragment_allorder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups search the activity's whole view tree and return the first view with each
        // id, rather than searching only this fragment's view.
        unfinishedTv = (TextView) getActivity().findViewById(R.id.id_unfinished_tv);
        finishedTv = (TextView) getActivity().findViewById(R.id.id_finished_tv);
        iv_tab_line_1 = (ImageView) getActivity().findViewById(R.id.iv_tab_line_1);
        iv_tab_line_2 = (ImageView) getActivity().findViewById(R.id.iv_tab_line_2);
        TextView title = (TextView) getView().findViewById(R.id.tv_title_main);
        title.setText("所有订单");
        InitTextView();
        InitViewPager();

        // Reads the stored account id, falling back to an empty string when none is saved; here it
        // is only logged.
        SharedPreferences sp = getActivity().getSharedPreferences("accountImf",getActivity().MODE_PRIVATE);
        String userId = sp.getString("id","");
        Log.i("AllOrderFragment",userId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // support-v4 r7 has no child fragment manager: the pages live in the activity's, so they leave with this view
        if (isRemoving()) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            for (Fragment page : fragmentList) t.remove(page);
            t.commit();
        }
    }

    public void InitTextView() {
        unfinishedTv.setOnClickListener(new txListener(0));
        finishedTv.setOnClickListener(new txListener(1));
    }

    public void InitViewPager() {
        mPager = (ViewPager) getActivity().findViewById(R.id.allorder_viewpager);
        fragmentList = new ArrayList<Fragment>();
        Fragment thirdFragment = AllOrderNoFragment.newInstance();
        Fragment fourthFragment = AllOrderYesFragment.newInstance();
        fragmentList.add(thirdFragment);
        fragmentList.add(fourthFragment);

        // The order of fragmentList sets the tab order: index 0 pairs with unfinishedTv and
        // txListener(0), and index 1 pairs with finishedTv.
        mPager.setAdapter(new AllOrderItemFragmentAdapter(getFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Binds a tab label to a fixed page index; a click only moves the pager, and the
     * onPageSelected call that follows does the restyling.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Position 0 colors the unfinished tab b_green and shows underline 1; position 1 does
            // the reverse; any other position changes nothing, which covers every page while
            // fragmentList holds two.
            currIndex = position;
            if (position == 0) {
                iv_tab_line_1.setVisibility(View.VISIBLE);
                iv_tab_line_2.setVisibility(View.GONE);
                finishedTv.setTextColor(Color.BLACK);
                unfinishedTv.setTextColor(getResources().getColor(R.color.b_green));

            } else if (position == 1) {
                iv_tab_line_2.setVisibility(View.VISIBLE);
                iv_tab_line_1.setVisibility(View.GONE);
                unfinishedTv.setTextColor(Color.BLACK);
                finishedTv.setTextColor(getResources().getColor(R.color.b_green));

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
