/*
 * Builds the "mine" tab: it sets the title, paints the bundled row icons through ImageLoader and
 * routes every row's click to one onClick. On view creation it posts the stored account id to the
 * server and fills the nickname and head photo from the reply, keeping the raw profile fields for
 * the user-info screen. That screen is opened for a result, and a RESULT_OK reply triggers another
 * profile fetch. Other rows switch tabs in the host activity, open web, about or feedback screens,
 * check for a newer version, share the app, or log out by clearing the saved account prefs.
 */
package com.zh.woju.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.activity.LoginActivity;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.mine.AboutUsActivity;
import com.zh.woju.mine.FeedbackActivity;
import com.zh.woju.mine.UserInfoActivity;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.BaseWebActivity;
import com.zh.woju.pub.extendsclass.UpdateDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens to all rows, so onClick tells them apart only by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	private ImageView ivHeadPhoto;
	private TextView tvNickname;
	/**
	 * The profile fields stay null until a profile reply succeeds; after that they may hold the
	 * text "null", which the display code treats as absent.
	 */
	private String userName = null;
	private String userSex = null;
	private String userMobile = null;
	private String userAddr = null;
	private String userHeadPhotoUrl = null;
	/**
	 * The shared loader must be initialised in onCreate before onViewCreated calls displayImage.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These options apply only to the remote head photo; the bundled icons load with the loader's
	 * defaults. The default head image covers loading, an empty URI and failure, and the photo
	 * fades in over 300 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_head_img) //加载时候的图片
				.showImageForEmptyUri(R.drawable.ic_default_head_img)//地址为空时显示的图片
				.showImageOnFail(R.drawable.ic_default_head_img)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)) //图片加载好后渐入的动画时间
				.build(); //创建
	private String imageUriFromHead = "drawable://" + R.drawable.ic_default_head_img;
	private String imageUriFromMineOrd = "drawable://" + R.drawable.ic_mine_order;
	private String imageUriFromLaw = "drawable://" + R.drawable.ic_mine_law;
	private String imageUriFromWebset = "drawable://" + R.drawable.ic_mine_website;
	private String imageUriFromAbout = "drawable://" + R.drawable.ic_mine_about;
	private String imageUriFromOpinion = "drawable://" + R.drawable.ic_mine_opinion;
	private String imageUriFromUpVer = "drawable://" + R.drawable.ic_mine_update;
	private String imageUriFromShare = "drawable://" + R.drawable.ic_mine_share;
	/**
	 * Set from the installed package just before each update check; if the lookup fails it stays
	 * 0, so any server versionCode above 0 counts as newer.
	 */
	private int ver;
	/**
	 * Holds the download URL from the last update reply that reported a newer version.
	 */
	private String down_url;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化ImageLoader配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.owner_fragment_mine, container, false);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView tvTitle = (TextView) getView().findViewById(R.id.tv_title_main);
		tvTitle.setText("我的");
		
		//加载本地资源图片
		ivHeadPhoto =(ImageView)getActivity().findViewById(R.id.iv_head_photo);
		// The default head shows first; getUserInfo replaces it only if the server returns a photo
		// URL.
		imageLoader.displayImage(imageUriFromHead, ivHeadPhoto);
		tvNickname = (TextView)getActivity().findViewById(R.id.tv_username);
		ImageView ivMineorder = (ImageView)getActivity().findViewById(R.id.iv_mineorder);
		imageLoader.displayImage(imageUriFromMineOrd, ivMineorder);
		ImageView ivMineLaw = (ImageView)getActivity().findViewById(R.id.iv_minelaw);
		imageLoader.displayImage(imageUriFromLaw, ivMineLaw);
		ImageView ivMineWebset = (ImageView)getActivity().findViewById(R.id.iv_website);
		imageLoader.displayImage(imageUriFromWebset, ivMineWebset);
		ImageView ivMineAbout = (ImageView)getActivity().findViewById(R.id.iv_aboutme);
		imageLoader.displayImage(imageUriFromAbout, ivMineAbout);
		ImageView ivOpinion = (ImageView)getActivity().findViewById(R.id.iv_opinion);
		imageLoader.displayImage(imageUriFromOpinion, ivOpinion);
		ImageView ivUpver = (ImageView)getActivity().findViewById(R.id.iv_updatever);
		imageLoader.displayImage(imageUriFromUpVer, ivUpver);
		ImageView ivShare = (ImageView)getActivity().findViewById(R.id.iv_share);
		imageLoader.displayImage(imageUriFromShare, ivShare);
		
		View userLayout = getView().findViewById(R.id.mine_user_layout);
		userLayout.setOnClickListener(this);
		
		View aboutUsLayout = getView().findViewById(R.id.mine_about_us_layout);
		aboutUsLayout.setOnClickListener(this);
		
		View feedbackLayout = getView().findViewById(R.id.mine_feedback_layout);
		feedbackLayout.setOnClickListener(this);
		
		View exitLayout = getView().findViewById(R.id.mine_exit_layout);
		exitLayout.setOnClickListener(this);
		
		View orderLayout = getView().findViewById(R.id.mine_my_order_layout);
		orderLayout.setOnClickListener(this);
		
		View lawLayout = getView().findViewById(R.id.mine_my_legaladvice_layout);
		lawLayout.setOnClickListener(this);
		
		View websiteLayout = getView().findViewById(R.id.mine_website_layout);
		websiteLayout.setOnClickListener(this);
		
		View updateLayout = getView().findViewById(R.id.mine_update_layout);
		updateLayout.setOnClickListener(this);
		
		View shareLayout =getView().findViewById(R.id.mine_share_layout);
		shareLayout.setOnClickListener(this);
		
		

		// Runs last, because its callback writes to tvNickname and ivHeadPhoto, which are assigned
		// above.
		getUserInfo();
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{	
		case R.id.mine_user_layout:
			Intent toUserInfo = new Intent(getActivity(),UserInfoActivity.class);
			
			// A null field becomes "", so the user-info screen always gets a string extra, even if
			// no profile has loaded yet.
			toUserInfo.putExtra("userName", userName!= null? userName: "");
			toUserInfo.putExtra("userSex", userSex != null ? userSex : "");
			toUserInfo.putExtra("userMobile", userMobile != null ? userMobile :"");
			toUserInfo.putExtra("userAddr", userAddr != null ? userAddr : "");
			toUserInfo.putExtra("userHeadPhotoUrl", userHeadPhotoUrl != null ? userHeadPhotoUrl :"");
			
			// The same request code is matched in onActivityResult to reload the profile after an
			// edit.
			startActivityForResult(toUserInfo, Mconfig.MINE_USERINFO);
			
			break;
		case R.id.mine_my_order_layout:
			// Switches tabs in the host, which is assumed to be a DeliverMainActivity; an
			// exception from changeFragment is only printed.
			DeliverMainActivity activity1 = (DeliverMainActivity) getActivity();
			try {
				activity1.changeFragment(R.id.ll_nav_allorder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mine_my_legaladvice_layout:
			DeliverMainActivity activity2 = (DeliverMainActivity) getActivity();
			try {
				activity2.changeFragment(R.id.ll_nav_law);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.mine_about_us_layout:
			Intent toAboutUs = new Intent(getActivity(),AboutUsActivity.class);
			startActivity(toAboutUs);
			break;
		case R.id.mine_feedback_layout:
			Intent toFeedback = new Intent(getActivity(),FeedbackActivity.class);
			startActivity(toFeedback);
			break;
		// The server reply decides between an update dialog and a "latest version" toast.
		case R.id.mine_update_layout:
			getVersionData();
			break;
		case R.id.mine_website_layout:
			Intent toWebsite = new Intent(getActivity(),BaseWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://www.homeservice.example/api/page/webSite.html");
			toWebsite.putExtras(bundle);
			startActivity(toWebsite);
			break;
		case R.id.mine_share_layout:
			showShare();
			break;
		case R.id.mine_exit_layout:
			// Clearing "accountImf" also drops the id that getUserInfo posts. Finishing the host
			// after starting the login screen keeps Back from returning here.
			SharedPreferences sp = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE);
			sp.edit().clear().commit();
			Intent toLogin = new Intent(getActivity(), LoginActivity.class);
			startActivity(toLogin);
			getActivity().finish();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the user-info screen reloads; any other result passes straight to
		// super.
		if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
			case Mconfig.MINE_USERINFO:
				//重新刷新数据
				getUserInfo();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	public void getUserInfo(){
		
		String url = "https://www.homeservice.example/api/user/userEntity.json";
		// With no saved id, an empty id is still posted.
		String userId = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE)
				.getString("id", "");
		RequestParams params = new RequestParams();
		params.put("id", userId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject object = new JSONObject(arg2);
					// When success is false, nothing changes and no toast is shown.
					boolean success = object.getBoolean("success");
					if(success){
						// getString throws if a key is missing, which gives the data-error toast.
						// Fields read before that key already hold the new values; for example, a
						// missing userAddr leaves userName, userSex and userMobile updated.
						JSONObject object2 = object.getJSONObject("data");
						
						userName = object2.getString("userName");
						userSex = object2.getString("userSex");
						userMobile = object2.getString("userMobile");
						userAddr = object2.getString("userAddr");
						userHeadPhotoUrl = object2.getString("userHeadPhotoUrl");
						
						// A JSON null comes back as the text "null", so the label and photo keep
						// what they showed before.
						if( !userName.equals("null"))
						{
							tvNickname.setText(userName);
						}
						if( !userHeadPhotoUrl.equals("null"))
						{
							
							imageLoader.displayImage(userHeadPhotoUrl, ivHeadPhoto, options);
						}
						
						
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getActivity());
					
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// Any HTTP or connection failure only shows the network-error toast, and the
				// fields keep their previous values.
				Utils.showNetErrorToast(getActivity());
			}
		});
	}
	
	public void getVersionData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://www.homeservice.example/api/sys/versionUpd.json";
		RequestParams params = new RequestParams();
		params.put("type", "1");
		try {
			// The installed versionCode is read before the request, so the reply handler compares
			// against a current value.
			ver = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject json = new JSONObject(arg2);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONObject data = json.getJSONObject("data");
						// The server sends versionCode as a string. If the server says 12 and the
						// app has 10, the dialog gets uploadUrl; if the server says 10, the
						// latest-version toast shows.
						int versionCode = Integer
								.parseInt(data.getString("versionCode"));
						if (versionCode > ver) {
							down_url = data.getString("uploadUrl");
							// The dialog gets the host activity and the download URL from this
							// reply.
							new UpdateDialog(getActivity(), down_url);
						} else {
							Utils.showShortToast(getActivity(), "已经是最新版本");
						}
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getActivity());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Utils.showNetErrorToast(getActivity());
			}
		});

	}
	
	
	/**
	 * ShareSDK is initialised on every call, then a one-key share is filled with the app name,
	 * share page links, text, logo image and site fields, and shown over the host activity.
	 */
	private void showShare() {
		   ShareSDK.initSDK(getActivity());
		   OnekeyShare oks = new OnekeyShare();
		   //关闭sso授权
		   oks.disableSSOWhenAuthorize(); 

		   // title标题
		   oks.setTitle(getString(R.string.app_name));
		   // titleUrl是标题的网络链接
		   oks.setTitleUrl("https://www.homeservice.example/api/page/share.html");
		   // text是分享文本
		   oks.setText("自动送上门的家居服务，随时随地的法律咨询");
		   // 分享的网络图片地址
		   oks.setImageUrl("https://www.homeservice.example/upload/sys/logo/sys_logo_img.png");
		   // 分享的链接地址
		   oks.setUrl("https://www.homeservice.example/api/page/share.html");
		   // comment是对这条分享的评论
		   oks.setComment("自动送上门的家居服务，随时随地的法律咨询");
		   // site是分享此内容的网站名称
		   oks.setSite(getString(R.string.app_name));
		   // siteUrl是分享此内容的网站地址
		   oks.setSiteUrl("https://www.homeservice.example/api/page/share.html");

		// 启动分享GUI
		   oks.show(getActivity());
		  }
	
	
	
}
