/*
 * Lets the user edit their profile (sex, nickname, phone, address and head photo) and uploads it
 * as one multipart POST. Fields start from intent extras, where the literal text "null" marks a
 * missing value, and from the stored account preferences. A bottom popup picks sex; the same
 * layout, with its original labels, picks a head image from the gallery or camera.
 * onActivityResult makes a thumbnail file on a worker thread, stores it in imgFile and posts the
 * preview bitmap to the UI through handler. updateInfo then sends imgFile, or a file saved from
 * the current head image when nothing was picked.
 */
package com.zh.woju.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zh.woju.R;
import com.zh.woju.pub.ImageUtils;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.ZhApp;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends MyActivity {

	/**
	 * Shared Universal Image Loader singleton; it is initialised in onCreate before initModule
	 * uses it to draw the head image.
	 */
	private ImageLoader imageLoader;

	/**
	 * Display options from ZhApp, used only for the remote head photo URL and not for the default
	 * drawable.
	 */
	private DisplayImageOptions options;
	//原图路径
	private String theLarge;

	// 缩略图路径
	private String theThumbnail;

	
	/**
	 * Shown sex text; on save "女" maps to "0" and any other text, including the layout's initial
	 * text, maps to "1".
	 */
	private TextView sexText;
	
	private EditText nicknameEdit;
	
	private EditText phoneEdit;

	private EditText addrEdit;
	
	private String mSex;
	
	private String mAddr;
	
	private String mNickname;
	
	private String mPhone;
	
	/**
	 * Account id read from the "accountImf" preferences (empty string if absent) and sent as the
	 * "id" form field.
	 */
	private String userId;

	/**
	 * Progress dialog shown for the whole upload and dismissed in both the success and failure
	 * callbacks.
	 */
	private FilletDialog dialog;
	
	private ImageView headImage;
	
	/**
	 * File sent as "headPhotoFile"; written by the result worker thread or by the fallback in
	 * updateInfo, and reused by later saves.
	 */
	private File imgFile;
	
	private RelativeLayout headLayout;
	
	private RelativeLayout sexLayout;
	
	private String imageUriFromHead = "drawable://" + R.drawable.ic_default_head_img;
	

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_user_info);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = ZhApp.getDisplayOptions();
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("个人资料");
		dialog = Mdialog.createFilletDialog(this);
		
		sexText = (TextView)findViewById(R.id.user_info_sex_text);
		nicknameEdit = (EditText)findViewById(R.id.user_info_nickname_edit);	
		phoneEdit = (EditText)findViewById(R.id.user_info_phone_edit);
		addrEdit = (EditText)findViewById(R.id.user_info_addr_edit);
		headImage = (ImageView)findViewById(R.id.user_info_head_image);
		// The default head is shown first so the view has an image even when the userHeadPhotoUrl
		// extra is "null".
		imageLoader.displayImage(imageUriFromHead, headImage);
		headLayout = (RelativeLayout)findViewById(R.id.user_info_head_layout);
		headLayout.setOnClickListener(this);
		sexLayout = (RelativeLayout)findViewById(R.id.user_info_sex_layout);
		sexLayout.setOnClickListener(this);
		Button saveBtn = (Button)findViewById(R.id.user_info_save_btn);
		saveBtn.setOnClickListener(this);
		setUserInfo();
	}

	@Override
	public void initData() {
		SharedPreferences sp = getSharedPreferences("accountImf",MODE_PRIVATE);
		userId = sp.getString("id", "");
		String phone = sp.getString("account", "");
		
		// setUserInfo also writes phoneEdit from the userMobile extra, so whichever of the two
		// runs later sets the shown number.
		phoneEdit.setText(phone);
	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_head_layout:
			showDialog();
			break;
		case R.id.user_info_sex_layout:
			showSexDialog();
			break;
		case R.id.user_info_save_btn:
			// Worked case: text "女" sends userSex "0"; "男" sends "1", the inverse of setUserInfo's
			// mapping.
			if (sexText.getText().toString().equals("女")){
				mSex = "0";
			}else{
				mSex = "1";
			}			
			mNickname = nicknameEdit.getText().toString();
			mPhone = phoneEdit.getText().toString();
			mAddr = addrEdit.getText().toString();
			updateInfo(mSex,mNickname,mPhone,mAddr);
			break;
		}
		// Every click, including the three handled above, is also passed on to MyActivity's
		// onClick.
		super.onClick(v);
	}
	
	public void setUserInfo(){
		// Each extra is read as a string and compared with the literal "null"; a match leaves that
		// widget unchanged.
		if (!getIntent().getStringExtra("userSex").equals("null")) {
			// "0" shows 女; any other value shows 男.
			if (getIntent().getStringExtra("userSex").equals("0")) {
				sexText.setText("女");
			}else{
				sexText.setText("男");
			}
		}
		if (!getIntent().getStringExtra("userName").equals("null")) {
			nicknameEdit.setText(getIntent().getStringExtra("userName"));
		}
		if (!getIntent().getStringExtra("userMobile").equals("null")) {
			phoneEdit.setText(getIntent().getStringExtra("userMobile"));
		}
		if (!getIntent().getStringExtra("userAddr").equals("null")) {
			addrEdit.setText(getIntent().getStringExtra("userAddr"));
		}
		if (!getIntent().getStringExtra("userHeadPhotoUrl").equals("null")) {
			imageLoader.displayImage(getIntent().getStringExtra("userHeadPhotoUrl"), headImage, options);
		}
		
	}
	
	/**
	 * Sends all four text fields, the account id and a head image file in one multipart request to
	 * the user-update endpoint.
	 */
	public void updateInfo(String sex,String nickname,String phone,String addr){
		dialog.show();

		String url = "https://api.example/api/user/userUpd.json";
		
		RequestParams params = new RequestParams();
		params.put("userSex", sex);
		params.put("userName", nickname);
		params.put("userMobile", phone);
		params.put("userAddr", addr);
		params.put("id", userId);
		// A head image picked earlier in this activity is uploaded as is.
		if (imgFile!=null){
			try {
				params.put("headPhotoFile", imgFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else
		{
			// With no picked file, the bitmap now shown (default or remote head) is saved to a
			// file, so the request still carries headPhotoFile; the file is kept in imgFile for
			// later saves.
			BitmapDrawable drawable = (BitmapDrawable) headImage.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			imgFile = Utils.saveBitmapFile(bitmap);
			try {
				params.put("headPhotoFile", imgFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();	
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				dialog.dismiss();
				
				try {
					JSONObject json = new JSONObject(arg2);
					// The reply must be JSON with a boolean "success" and, on failure, a
					// "message"; bad JSON or a missing key lands in the data-error toast.
					boolean success = json.getBoolean("success");
					if(success){
						Utils.showShortToast(getApplicationContext(), "保存成功");
						// RESULT_OK tells the calling screen the profile changed before this one
						// closes.
						setResult(RESULT_OK);
						finish();
					}else{						
						Utils.showShortToast(getApplicationContext(), json.getString("message"));	
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// On a network failure the screen stays open with its edits, so the user can
				// retry.
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/**
	 * Reuses the photo-choice popup layout and relabels its two option buttons as 女 and 男;
	 * choosing one only changes sexText until save.
	 */
	public void showSexDialog() {
		final View view = getLayoutInflater().inflate(
				R.layout.layout_popupwindows, null);
		
		final Dialog dialog = new Dialog(UserInfoActivity.this,
				R.style.transparentFrameWindowStyle);
		
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the dialog window to the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// The edited attributes take effect only once passed back to the dialog.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button cancelBtn = (Button) window
				.findViewById(R.id.item_popupwindows_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button camera_phone = (Button) window
				.findViewById(R.id.item_popupwindows_Photo);
		camera_phone.setText("女");
		camera_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexText.setText("女");
				dialog.cancel();
			}
		});

		Button camera_camera = (Button) window
				.findViewById(R.id.item_popupwindows_camera);
		camera_camera.setText("男");
		camera_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexText.setText("男");
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Same bottom popup as showSexDialog, but the two buttons keep their layout labels and launch
	 * the gallery or the camera.
	 */
	public void showDialog() {
		final View view = getLayoutInflater().inflate(
				R.layout.layout_popupwindows, null);
		final Dialog dialog = new Dialog(UserInfoActivity.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button cancelBtn = (Button) window
				.findViewById(R.id.item_popupwindows_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button camera_phone = (Button) window
				.findViewById(R.id.item_popupwindows_Photo);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemPhoto();
				dialog.cancel();
			}
		});
		Button camera_camera = (Button) window
				.findViewById(R.id.item_popupwindows_camera);
		camera_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhoto();
				dialog.cancel();
			}
		});

	}
	
	/**
	 * Both branches use request code 65281, which onActivityResult handles as a gallery pick.
	 */
	private void systemPhoto() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 4.4以下系统
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 65281);
		} else { // 4.4以上系统
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 65281);
		}
	}

	/**
	 * Starts the camera with an output file in the renpay folder on external storage, named by the
	 * current time to the second.
	 */
	private void cameraPhoto() {
		// 保存路径
		String savePath = "";
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/renpay/";
			File path = new File(savePath);
			if (!path.exists()) {
				path.mkdirs();
			}
		}
		// savePath stays empty when storage is not mounted, so no intent is started.
		if (Utils.isEmpty(savePath)) {
			Utils.showShortToast(getApplicationContext(), "无法保存照片，请检查SD卡是否插入");
			return;
		} else {
			// 设置文件名称
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(new Date());
			String imageFileName = timeStamp + ".jpg";

			File out = new File(savePath, imageFileName);
			Uri uri = Uri.fromFile(out);

			// The path is stored before capture because the camera writes straight to it and
			// returns no data for onActivityResult to read.
			theLarge = savePath + imageFileName;// 该照片的绝对路径

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 65282);
		}
	}
	/**
	 * Created on the UI thread, so messages from the result worker are handled there; only what 1
	 * with a bitmap updates the head view.
	 */
	private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        headImage.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
	/**
	 * Any result other than RESULT_OK is ignored; otherwise decoding and file work run on a new
	 * thread, off the UI thread.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		if (resultCode == RESULT_OK) {
			// 缓存头像
			new Thread() {
				private String selectedImagePath;

				@Override
				public void run() {
					Bitmap bitmap = null;
					// 相册
					if (requestCode == 65281) {
						// A gallery result with no intent ends the worker without changing
						// anything.
						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri, UserInfoActivity.this);
						}
						// When no file path can be resolved, the image is loaded straight from the
						// URI, and theLarge becomes a copy of it in a file.
						if (selectedImagePath != null) {
							// A resolved file path is used directly as the large image.
							theLarge = selectedImagePath;
						} else {
							bitmap = ImageUtils.loadPicasaImageFromGalley(
									selectedImageUri, UserInfoActivity.this);
							// Worked case: a picked image with no file path is decoded from the
							// URI and saved, and theLarge becomes that saved file's path.
							theLarge = bitmap == null ? null : Utils.saveBitmapFile(bitmap).getPath();
						}
						// 按文件名加载缩略图
						if (Utils.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							// First tries the MediaStore micro thumbnail looked up by the file
							// name of theLarge.
							String imageName = Utils.getFileName(theLarge);
							if (imageName != null) {
								bitmap = ImageUtils.loadImgThumbnail(UserInfoActivity.this,
										imageName, MediaStore.Images.Thumbnails.MICRO_KIND);
							}
						}
						// 仍未取得图片时按路径加载
						if (bitmap == null && !Utils.isEmpty(theLarge)) {
							// Fallback: decode the file itself, bounded by 100 by 100.
							bitmap = ImageUtils.loadImgThumbnail(theLarge,
									100, 100);
						}
					} else if (requestCode == 65282) {
						// Camera result: the photo is decoded from the path set in cameraPhoto.
						if (!Utils.isEmpty(theLarge)) { // 大图
							bitmap = ImageUtils.loadImgThumbnail(theLarge, 100,
									100);
						}
					}
					// With no preview bitmap, neither imgFile nor the head view changes.
					if (bitmap != null) {
						// 存放照片的文件夹
						String savePath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/renpay/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						// Worked case: theLarge ".../a.jpg" gives theThumbnail
						// "<renpay>/thumb_a.jpg"; a large name that already starts with "thumb_"
						// and exists in the renpay folder is used as is.
						String largeFileName = Utils.getFileName(theLarge);
						String largeFilePath = savePath + largeFileName;
						// 如果图片名称以thumb_命名，则认为是缩略图
						if (largeFileName.startsWith("thumb_")
								&& new File(largeFilePath).exists()) {
							theThumbnail = largeFilePath;
							imgFile = new File(
									theThumbnail);
						} else {
							String thumbFileName = "thumb_" + largeFileName;

							theThumbnail = savePath + thumbFileName;

							// An existing thumbnail of the same name is reused without being made
							// again.
							if (new File(theThumbnail).exists()) {
								imgFile = new File(
										theThumbnail);
							} else {
								try {
									ImageUtils.createImageThumbnail(
											UserInfoActivity.this, theLarge,
											theThumbnail, 800, 80);
									imgFile = new File(
											theThumbnail);
								} catch (IOException e) {
									// When thumbnail creation fails the worker returns, so imgFile
									// keeps its earlier value.
									e.printStackTrace();
									return;
								}
							}
						}
						// The preview is updated only when the upload file is made.
						android.os.Message msg = new android.os.Message();
						// what 1 is the only case handler acts on.
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
						
					}
				}
			}.start();
		}
	}

}
