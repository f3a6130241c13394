/*
 * Shows the details of one order whose id arrives in the launching Intent's "id" extra. initModule
 * binds the views and adapters to two empty lists. getDetailData then posts the id and, on a
 * successful reply, fills the texts, the master's header, and the picture and voice lists that the
 * adapters display. The parsed orderState decides the layout: "0" shows a waiting note and a
 * cancel button, while any other value shows the master and a call row and lets the head image
 * open MasterInfoActivity. Cancelling goes through showConfirmDialog, which shows the progress
 * dialog and calls cancelOrder; that dismisses it on every outcome and, on success, broadcasts a
 * refresh and finishes.
 */
package com.zh.woju.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zh.woju.R;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.ZhApp;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;
import com.zh.woju.pub.extendsclass.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【未接单】订单详情界面
 *
 *
 */
public class OrderDetail0Activity extends MyActivity implements AdapterView.OnItemClickListener {
	/**
	 * Shared loader used by getDetailData for the master's head photo; it is initialised here and
	 * again in PicAdapter's constructor.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Master fields are filled by getDetailData only when orderState is not "0"; until then they
	 * stay null, and onClick forwards them as extras or dials masterMobile.
	 */
	private String masterName;
	private String masterMobile;
	private String companyName;
	private String masterUrl;
	/**
	 * Trimmed "orderState" from the detail reply; it is null until that reply arrives, which is
	 * why the head-image click checks for null first.
	 */
	private String orderState;
	
    private TextView  nameText ;
	private TextView  creatDtText ;
    private TextView  problemText ;
    private TextView  transDtText ;
    private TextView  addrText ;
    private ImageView photoImage ;
    private ImageView voiceImage ;
    private GridView  voicesGridview ;
    private MyGridView photoGridview ;
    /**
     * The adapters hold these same list objects, so getDetailData adds URLs here and then calls
     * notifyDataSetChanged. Both are created as ArrayList, which the casts in onItemClick rely on.
     */
    private List<String> mPicsList;
    private List<String> mVoicesList;
    private ImageView headImage;
    private LinearLayout callLayout;
    private Button cancelBtn;
	private VoiceAdapter voiceAdapter;
	private PicAdapter picAdapter;
    
    /**
     * Progress dialog shown while the cancel request runs; cancelOrder dismisses it in each
     * callback.
     */
    private FilletDialog mFilletDialog;
    
	@Override
	public void onCreate() {

		setContentView(R.layout.activity_order_detail0);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(OrderDetail0Activity.this));
		options = ZhApp.getDisplayOptions();
		
		// This builder result replaces the options read just above. Head images show the default
		// head drawable while loading, for an empty URI and on failure, and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_head_img)
		.showImageForEmptyUri(R.drawable.ic_default_head_img)
		.showImageOnFail(R.drawable.ic_default_head_img)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("图文详情");
		mFilletDialog = Mdialog.createFilletDialog(this);
		
		nameText    = (TextView)  findViewById(R.id.order_detail0_name_text);
		creatDtText = (TextView)  findViewById(R.id.order_detail0_creatDt_text);
		problemText = (TextView)  findViewById(R.id.order_detail0_problem_text);
		transDtText = (TextView)  findViewById(R.id.order_detail0_transDt_text);
		addrText    = (TextView)  findViewById(R.id.order_detail0_addr_text);
		photoImage  = (ImageView) findViewById(R.id.order_detail0_photo_image);
		voiceImage  = (ImageView) findViewById(R.id.order_detail0_voice_image);
		headImage   = (ImageView) findViewById(R.id.order_detail0_master_image);
		// Head image, call row and cancel button all route their clicks to onClick below.
		headImage.setOnClickListener(this);
		voicesGridview  = (GridView) findViewById(R.id.order_detail0_voice_gridview);
		photoGridview   = (MyGridView)  findViewById(R.id.order_detail0_pic_gridview);
		callLayout      = (LinearLayout)  findViewById(R.id.order_detail0_call_layout);
		callLayout.setOnClickListener(this);
		cancelBtn       = (Button)  findViewById(R.id.order_detail0_cancel_btn);
		cancelBtn.setOnClickListener(this);
		
		mPicsList       = new ArrayList<String>();
		// Adapters are built before any data arrives, so the grids start empty and fill only when
		// getDetailData succeeds.
		picAdapter      = new PicAdapter(OrderDetail0Activity.this, mPicsList);
		photoGridview.setAdapter(picAdapter);
		photoGridview.setOnItemClickListener(this);
		
		mVoicesList     = new ArrayList<String>();
		voiceAdapter    = new VoiceAdapter(OrderDetail0Activity.this, mVoicesList);
		voicesGridview.setAdapter(voiceAdapter);
		voicesGridview.setOnItemClickListener(this);
		
		
		// Loading starts here, after every view and adapter exists, because the reply handler
		// writes straight into them.
		getDetailData();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_detail0_master_image:
			// Opens the master page only after the detail reply has set orderState to something
			// other than "0"; before the reply, or for "0", the tap does nothing.
			if(orderState != null && !orderState.equals("0")){
				Intent masterIntent = new Intent(OrderDetail0Activity.this, MasterInfoActivity.class);
				masterIntent.putExtra("masterName", masterName);
				masterIntent.putExtra("masterMobile", masterMobile);
				masterIntent.putExtra("companyName", companyName);
				masterIntent.putExtra("masterUrl", masterUrl);
				startActivity(masterIntent);
			}
			break;
		case R.id.order_detail0_call_layout:
			// Dials masterMobile; the call row is made visible only for accepted orders, after
			// masterMobile has been set.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+masterMobile));  
			startActivity(intent);
			break;
		case R.id.order_detail0_cancel_btn:
			// Debounces repeated taps before the confirmation sheet opens.
			Utils.stopTooMuchClick();
			showConfirmDialog();
			break;
		default:
			break;
		}
		// Every click, whether handled above or not, is then passed on to MyActivity.onClick.
		super.onClick(v);
	}
	
	/**
	 * 获取数据
	 */
	public void getDetailData(){
		String url = "https://www.service.example/api/order/orderEntity.json";
		// This is the same "id" extra that cancelOrder sends as orderId.
		String id = this.getIntent().getStringExtra("id");
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject response = new JSONObject(arg2);
					// When success is false, nothing on screen changes and no toast is shown.
					boolean success = response.getBoolean("success");
					if (success) {
						
						JSONObject data = response.getJSONObject("data");
						// getString throws JSONException for a missing key, so an absent field
						// aborts the rest of the update and shows the data-error toast; views
						// already set by then keep their new values.
						orderState = data.getString("orderState").trim();
						String  orderDt     = data.getString("orderDt");
						String  transDt     = data.getString("transDt");
				        String  description = data.getString("description");
						JSONArray imgUrls   = data.getJSONArray("imgAccessUrls");
						JSONArray vocUrls   = data.getJSONArray("vocAccessUrls");
						String addr = data.getJSONObject("contact").getString("contactAddr");
						
						creatDtText.setText(timeFormat(orderDt));
						problemText.setText(description);
						transDtText.setText(timeRepair(transDt));
						addrText.setText(Utils.setStringColor("维修地址："+addr,"维修地址：", "#ffa500"));
						// The "master" object is read only for accepted orders, so a state "0"
						// reply does not need to contain it.
						if(!orderState.equals("0")){
							JSONObject master = data.getJSONObject("master");
							masterName = master.getString("userName");
							masterUrl  = master.getString("userHeadPhotoUrl");
							companyName  = master.getString("companyName");
							masterMobile  = master.getString("userMobile");
							
							imageLoader.displayImage(masterUrl, headImage, options);
							// JSONObject.getString turns a JSON null into the text "null", so that
							// case shows an empty name.
							nameText.setText(masterName.equals("null")?"":masterName);
							nameText.setTextColor(Color.BLACK);
							
							callLayout.setVisibility(View.VISIBLE);
						}else{
							nameText.setText("等待师傅接单");
							nameText.setTextColor(Color.RED);
							cancelBtn.setVisibility(View.VISIBLE);
						}
						
						// The icon switches between its normal and grey forms to show whether
						// pictures exist; URLs are appended in reply order.
						if(imgUrls.length()!=0){
							photoImage.setImageResource(R.drawable.ic_order_pic);
							for(int i=0; i<imgUrls.length(); i++){
								mPicsList.add(imgUrls.getString(i));
							}
							picAdapter.notifyDataSetChanged();;
						}else{
							photoImage.setImageResource(R.drawable.ic_order_pic_grey);
						}
						// The voice grid is made visible only when there is at least one
						// recording.
						if(vocUrls.length()!=0){
							voicesGridview.setVisibility(View.VISIBLE);
							voiceImage.setImageResource(R.drawable.ic_order_voice);
							for(int j=0; j< vocUrls.length(); j++){
								mVoicesList.add(vocUrls.getString(j));
							}
							voiceAdapter.notifyDataSetChanged();
						}else{
							voiceImage.setImageResource(R.drawable.ic_order_voice_grey);
						}
						
					}
				} catch (JSONException e) {
					// Catches both malformed text and missing or mistyped fields.
					Utils.showDataErrorToast(OrderDetail0Activity.this.getApplicationContext());
				}				
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// A network or HTTP failure leaves the screen in its empty initial state.
				Utils.showNetErrorToast(OrderDetail0Activity.this.getApplicationContext());
			}
		});
	};
	
	//取消订单
	public void cancelOrder(){
		String url = "https://www.service.example/api/order/cancelOrder.json";
		String orderId = this.getIntent().getStringExtra("id");
		// Account id stored under "id" in the private "accountImf" preferences; if it is absent,
		// an empty string is sent.
		String userId = getSharedPreferences("accountImf", MODE_PRIVATE).getString("id", "");
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("userId", userId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject response = new JSONObject(arg2);
					boolean success = response.getBoolean("success");
					if (success) {
						// Every branch, including both error handlers, dismisses the progress
						// dialog shown from showConfirmDialog.
						mFilletDialog.dismiss();
						Utils.showShortToast(getApplicationContext(), "取消订单成功");
						
						// A local broadcast lets any receiver registered for this action reload
						// its order list before this screen closes.
						Intent intent = new Intent("com.zh.woju.order.AllOrderNoAndYesFragment.REFRESH_BROADCAST");
				        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext()); 
				        broadcastManager.sendBroadcast(intent);
						finish();
					}else {
						mFilletDialog.dismiss();
						// Shows the server's "message" on refusal; if that key is missing, the
						// catch below dismisses the dialog again and shows the data-error toast.
						Utils.showShortToast(getApplicationContext(), response.getString("message"));
					}
				} catch (JSONException e) {
					mFilletDialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				mFilletDialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	};
	
    /**
     * CustomDialog 自定义弹出对话框
     */
    public void showConfirmDialog(){  
        // Builds a bottom sheet from the shared popup layout and reuses its buttons: the photo
        // button becomes the cancel-order action and the camera button is hidden.
        View view = getLayoutInflater().inflate(R.layout.layout_popupwindows, null);  
        final Dialog dialog = new Dialog(OrderDetail0Activity.this, R.style.transparentFrameWindowStyle);  
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
        Window window = dialog.getWindow();  
        window.setWindowAnimations(R.style.main_menu_animstyle);  
        WindowManager.LayoutParams wl = window.getAttributes();  
        /*  
         *     * 我们可以直接通过WindowManager.LayoutParams直接通过代码的形式来改变dialog的大小。  
         */  
        wl.x = 0;  
        // Setting y to the full display height pushes the dialog to the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();  
          
        // 设置显示位置  
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;  
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;  
        // Applies the edited attributes to the window before it is shown.
        dialog.onWindowAttributesChanged(wl);  
        dialog.setCanceledOnTouchOutside(true);  
        dialog.show();  
          
        Button cancelBtn = (Button)window.findViewById(R.id.item_popupwindows_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.cancel();
			}
		});
		
		Button camera_phone = (Button)window.findViewById(R.id.item_popupwindows_Photo);
		camera_phone.setText("取消当前订单");
		camera_phone.setTextColor(Color.RED);
		camera_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog goes up before the request so it covers the whole round
				// trip, while the sheet itself closes immediately.
				mFilletDialog.show();
				cancelOrder();
				
				dialog.cancel();
			}
		});
		Button camera_camera = (Button)window.findViewById(R.id.item_popupwindows_camera);
		camera_camera.setVisibility(View.GONE);
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		// Dispatches on which grid was tapped; the position is ignored and the whole list is
		// passed to the viewer.
		switch (adapterView.getId()) {
		case R.id.order_detail0_pic_gridview:
			Intent itenPic = new Intent(OrderDetail0Activity.this, OrderDetail0PicActivity.class);
			// The cast holds because mPicsList is created as an ArrayList in initModule.
			itenPic.putStringArrayListExtra("picList", (ArrayList<String>) mPicsList);
			startActivity(itenPic);
			break;
		case R.id.order_detail0_voice_gridview:
			Intent itenVoice = new Intent(OrderDetail0Activity.this, OrderDetail0VoiceActivity.class);
			itenVoice.putStringArrayListExtra("voiceList", (ArrayList<String>) mVoicesList);
			startActivity(itenVoice);
			break;
		default:
			break;
		}
		
	}
	
	// 转换成时间显示方式2015-06-18 02:02:02 -> 时/分 or  月/日
	public String timeFormat(String time){
        // Expects "yyyy-MM-dd HH:mm:ss"-style text with one space, and compares its date part with
        // today's date. Example: "2015-06-18 02:02:02" gives "02:02" when today is 2015-06-18 and
        // "06/18" on any other day.
        SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置日期格式

		Date date=new Date();// 获取当前时间
		String nowDate = df.format(date);
		String newFormat = "";
		String arr[] = time.split(" ");
		if(nowDate.equals(arr[0])){
			String arr1[] = arr[1].split(":");
			newFormat = arr1[0]+":"+arr1[1];
		}else{
			String arr0[] = arr[0].split("-");
			newFormat = arr0[1]+"/"+arr0[2];
		}
		return newFormat;
	}
	// 转换成时间显示方式2015-06-18 02:02:02 -> 月 / 日 时：分 维修时间
	public String  timeRepair(String time){
		// Always shows month, day, hour and minute, whatever today's date is; "2015-06-18
		// 02:02:02" becomes "维修时间：06月18日 02:02".
		String arr[] = time.split(" ");
		String arr1[] = arr[1].split(":");
		String arr0[] = arr[0].split("-");
		String newFormat = "维修时间："+arr0[1]+"月"+arr0[2]+"日 "+arr1[0]+":"+arr1[1];
		return newFormat;
	}
	
    // 工单图片AapiAdapter
    public class PicAdapter extends BaseAdapter{
    	private LayoutInflater inflater;
    	private List<String> picList;
    	/**
    	 * Order pictures use the pub_default placeholder while loading, for an empty URI and on
    	 * failure, and are cached in memory and on disk.
    	 */
    	private DisplayImageOptions options;
    	private ImageLoader imageLoader;

		public PicAdapter(Context context, List<String> picList) {
			super();
			this.picList = picList;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pub_default)
					.showImageForEmptyUri(R.drawable.pub_default)
					.showImageOnFail(R.drawable.pub_default)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}
		@Override
		public int getCount() {
			return picList.size();
		}
		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder vh;
    		// New cells are inflated once and keep their ImageView in a ViewHolder tag; recycled
    		// cells reuse that holder.
    		if(convertView == null){
    			vh = new ViewHolder();
    			convertView = inflater.inflate(R.layout.griditem_order_detail_pic, null);
    			// Each cell is a square one third of the grid's width; a 900 px grid gives 300 ×
    			// 300 cells.
    			AbsListView.LayoutParams param = new AbsListView.LayoutParams(parent.getWidth()/3, parent.getWidth()/3);
    			convertView.setLayoutParams(param);
    			vh.image = (ImageView)convertView.findViewById(R.id.griditem_order_detail_pic_image);
    			convertView.setTag(vh);
    		}else{
    			vh = (ViewHolder)convertView.getTag();
    		}
    		// Recycled cells are rebound to the URL at the new position.
    		imageLoader.displayImage(picList.get(position), vh.image, options);
    		return convertView;
    	}
		public class ViewHolder{
    		public ImageView image;
    	}
    }
    
    // 工单语音AapiAdapter
    public class VoiceAdapter extends BaseAdapter{
    	private LayoutInflater inflater;
    	/**
    	 * This is the same list object as mVoicesList, so items added by getDetailData appear
    	 * after notifyDataSetChanged.
    	 */
    	private List<String> voicesList;
    	
		public VoiceAdapter(Context context, List<String> voicesList) {
			super();
			this.voicesList = voicesList;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return voicesList.size();
		}
		@Override
		public Object getItem(int position) {
			return voicesList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder vh;
    		if(convertView == null){
    			vh = new ViewHolder();
    			convertView = inflater.inflate(R.layout.griditem_order_detail_voice, null);
    			vh.text = (TextView)convertView.findViewById(R.id.griditem_order_detail_voice_text);
    			convertView.setTag(vh);
    		}else{
    			vh = (ViewHolder)convertView.getTag();
    		}
    		// Cells show only a 1-based label, so position 0 shows "语音1"; the URL itself is not
    		// used here.
    		vh.text.setText("语音"+(position+1));
    		
    		return convertView;
    	}
		public class ViewHolder{
    		public TextView  text;
    	}
    }
}
