/*
 * Abstract base for the tabbed main screens. Subclasses fill the two static maps: tab layouts
 * keyed by their view id, and fragments keyed by the same layout id. They must do this before
 * calling initCompEvent, which wires a click on each layout or on any of its children to
 * showFragment. showFragment replaces the content frame with the mapped fragment and adds the
 * change to the back stack. setTabSelection instead keeps four lazily created fragments and hides
 * or shows them. Both call resetRadioButton to highlight the chosen tab. Back presses are taken
 * over, so exiting needs two presses within two seconds.
 */
package com.zh.woju.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zh.woju.R;
import com.zh.woju.fragments.AllOrderFragment;
import com.zh.woju.fragments.HomeFragment;
import com.zh.woju.fragments.LawFragment;
import com.zh.woju.fragments.MineFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 主activity父类
 */
public abstract class MainFragmentActivity extends FragmentActivity{
	private final String TAG = this.getClass().getName();
	/** A public static fileds Declaration*/
	public static FragmentManager fragmentManager;
	/**
	 * Looked up by showFragment with the clicked layout's id. Being static, it is shared by every
	 * instance of every subclass.
	 */
	protected static Map<Integer, Fragment> childFragmentMap = Collections.synchronizedMap(new HashMap<Integer, Fragment>());
	/**
	 * Iterated both when wiring clicks and when resetting highlights, so it must be filled before
	 * initCompEvent and before any tab switch.
	 */
	protected static Map<Integer, LinearLayout> childLLayoutMap = Collections.synchronizedMap(new HashMap<Integer, LinearLayout>());
	
	/** Fields declaration of Fragment*/
	private HomeFragment homeFragment;
	/**
	 * These tab fragments are created on the first setTabSelection for their tab, and after that
	 * are only hidden or shown, never replaced.
	 */
	private MineFragment mineFragment;
	private AllOrderFragment allOrderFragment;
	private LawFragment lawFragment;
	/**
	 * 为控件组件添加事件
	 */
	protected void initCompEvent(){
		// Each layout's own listener passes v.getId(), which is the layout id, because it is
		// registered on the layout itself.
		for(Map.Entry<Integer, LinearLayout> entry: childLLayoutMap.entrySet()) {
			final LinearLayout linearLayout = entry.getValue();
			//注册事件 - 用于线性布局
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showFragment(v.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			//注册事件 - 用于子组件
			int childCount = linearLayout.getChildCount();
			// Children pass the parent layout's id, so tapping an icon or a label inside a tab
			// acts like tapping the tab.
			for(int i = 0; i< childCount; i++){
				View view = linearLayout.getChildAt(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							showFragment(linearLayout.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// super.onCreate sits inside the try, so any failure in it or in getting the manager
			// is only logged by its message. fragmentManager is static and is replaced by each new
			// instance.
			super.onCreate(savedInstanceState);
			/** fragment设置 */
			fragmentManager = getSupportFragmentManager();
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * 根据选中的RadioButton的ID替换显示Fragment
	 * @param rlId
	 * @throws Exception
	 */
	protected void showFragment(int rlId) throws Exception{
		try{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frame_content, childFragmentMap.get(rlId));
			// Each switch is pushed onto the back stack without a name.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			//重置选中RadioButton状态
			resetRadioButton(rlId);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 设置tab切换
	 * @param index
	 * @throws Exception
	 */
	public void setTabSelection(int index) throws Exception{
		try {
			//重置选中RadioButton状态
			resetRadioButton(index);
			//开启一个Fragment事务
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			//先隐藏掉所有的Fragment，以防止多个Fragment显示到界面上
			hideFragments(transaction);
			// All existing tab fragments are hidden first, then the chosen one is either added to
			// frame_content (first time) or shown. This keeps one tab visible and preserves each
			// fragment's state between switches.
			switch (index) {
			case R.id.ll_nav_home:
				if(homeFragment == null){
					homeFragment = new HomeFragment();
					transaction.add(R.id.frame_content, homeFragment);
				}else{
					transaction.show(homeFragment);
				}
				break;
			case R.id.ll_nav_mine:
				if(mineFragment == null){
					mineFragment = new MineFragment();
					transaction.add(R.id.frame_content, mineFragment);
				}else{
					transaction.show(mineFragment);
				}
				break;
			case R.id.ll_nav_allorder://订单
				if(allOrderFragment == null){
					allOrderFragment = new AllOrderFragment();
					transaction.add(R.id.frame_content, allOrderFragment);
				}else{
					transaction.show(allOrderFragment);
				}
				break;
			case R.id.ll_nav_law:
				if(lawFragment==null){
					lawFragment=new LawFragment();
					transaction.add(R.id.frame_content, lawFragment);
				}else{
					transaction.show(lawFragment);
				}
			default:
				break;
			}
			
			//事务提交
			transaction.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态
	 * @param transaction 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null fields are skipped, because fragments that have not been created yet have nothing
		// to hide.
		if(homeFragment != null){
			transaction.hide(homeFragment);
		}
		if(mineFragment != null){
			transaction.hide(mineFragment);
		}
		if(allOrderFragment!=null){
			transaction.hide(allOrderFragment);
		}
		if(lawFragment!=null){
			transaction.hide(lawFragment);
		}
	}
	
	/**
	 * 重置所有文本的选中状态
	 */
	private void resetRadioButton(int rlId){
		//迭代Map集合
		for(Map.Entry<Integer, LinearLayout> entry: childLLayoutMap.entrySet()) {
			//获取LinearLayout布局对象
			LinearLayout linearLayout = entry.getValue();
			//获取布局下的子组件集合
			int childCount = linearLayout.getChildCount();
			//迭代子组件 - 设置选中状态
	    	for(int i = 0; i< childCount; i++){
	    		View view = linearLayout.getChildAt(i);
	    		if(view instanceof RadioButton){
	    			RadioButton rbView = (RadioButton)view;
					// Only children of the layout whose id equals rlId end up checked. Every other
					// tab's buttons are unchecked.
					if(linearLayout.getId() == rlId){
	    				rbView.setChecked(true);
	    			}else{
	    				rbView.setChecked(false);
	    			}
	    		}
	    		// RadioButton is a subclass of TextView, so a radio child also passes this test
	    		// and gets both the checked state and the text colour.
	    		if(view instanceof TextView){
	    			TextView textView = (TextView)view;
					if(linearLayout.getId() == rlId){
	    				// The selected tab's text turns green and all other tabs' text turns
	    				// black.
	    				textView.setTextColor(getResources().getColor(R.color.b_green));
	    			}else{
	    				textView.setTextColor(getResources().getColor(R.color.black));
	    			}
	    		}
	    	}
		}
	}
	
	/**
     * 监听系统硬件按键
     */
    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Every BACK press is consumed here, returning false without calling super, and sent to
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
        	exit();
           return false;
        }     
        return super.onKeyDown(keyCode, event);  
    }   
    /**
     * Static, so the two-press window is shared across instances. It is true for 2 s after a first
     * press.
     */
    private static boolean isExit = false;  
    private void exit() {  
        // The first press sets the flag, shows a toast and schedules a reset in 2000 ms. A press
        // at 0 s and another at 1.5 s exits, while presses at 0 s and 2.5 s only show the toast
        // again.
        if (!isExit) {  
            isExit = true;  
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
            // 利用handler延迟发送更改状态信息  
            mHandler.sendEmptyMessageDelayed(0, 2000);  
        } else {     
        	finish();
            // Finishes this activity and then ends the whole process.
            System.exit(0);  
        }  
    }
    
    /* 用于两次按键之间重置退出标识 */
    Handler mHandler = new Handler() {
    	// Any message resets the flag. Only the delayed empty message from exit is sent to this
    	// handler.
    	@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            isExit = false;  
        }   
    };  
    
    
}
