/*
 * Checks the mine tab and the screens it opens: the profile and its editing, about us, feedback,
 * the update check, the web site, sharing and log out. Pictures are compared by the colour at
 * their centre with a tolerance, because JPEG encoding and image loading shift exact pixel values.
 * photo writes solid-colour files that the album and camera paths hand back to the profile screen
 * through receiveResult. Bottom sheets are driven through sheet right after the click that shows
 * them.
 */
package com.zh.woju.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zh.woju.AppTestBase;
import com.zh.woju.R;
import com.zh.woju.activity.LoginActivity;
import com.zh.woju.activity.deliver.DeliverMainActivity;
import com.zh.woju.pub.extendsclass.BaseWebActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The mine tab, the profile screen, about us, feedback, update check, web site, share and log out. */
public class MineTest extends AppTestBase {

	private DeliverMainActivity mineTab(String phone) throws Exception {
		// The account is stored before the main screen opens, so the tab loads that user.
		loginAs(phone);
		DeliverMainActivity main = open(DeliverMainActivity.class);
		click(main, R.id.ll_nav_mine);
		return main;
	}

	/** The colour at the middle of the picture an ImageView shows (0 while it shows none). */
	private static int shown(Activity screen, int id) {
		Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
		// A view showing nothing or a non-bitmap drawable yields 0. near then matches only colours
		// close to black.
		if (!(d instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Takes the centre pixel, for example (80, 60) of a 160 by 120 bitmap.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int colourOf(int drawable) {
		// The reference colour of a drawable resource is its top-left pixel.
		return BitmapFactory.decodeResource(app().getResources(), drawable).getPixel(0, 0);
	}

	private static boolean near(int a, int b) {
		// Sums the absolute red, green and blue differences and ignores alpha. A sum below 30
		// counts as the same colour; for example, 0xFF0000FF against 0xFF0402F8 differs by 4 + 2 +
		// 7 = 13.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	private static void waitForPicture(final Activity screen, final int id, final int colour) throws Exception {
		// Polls because pictures are loaded asynchronously.
		waitUntil(() -> near(shown(screen, id), colour));
	}

	/** A solid photo, as the camera or the album leaves it. */
	private static void photo(File file, int colour) throws Exception {
		// The album directory under the external files dir may not exist yet.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The JPEG is lossy, so decoded pixels come back close to the colour rather than equal
			// to it, which is why near is used.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** Plays the phone's media scanner, which the platform asks (targetSdk 22) to scan the camera's output file. */

	private static void sheet(int button) {
		// Takes the most recent dialog, so this must run right after the click that showed the
		// sheet.
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(button).performClick();
		// Every sheet button must also dismiss the sheet.
		assertTrue(!sheet.isShowing());
	}

	@Test
	public void mineTabShowsTheProfileAndUserInfoEditsAndSavesIt() throws Exception {
		String id = register("13800000011", "123456");
		// The profile is set on the server before the screen opens, so the tab's first load
		// already sees it. userSex 1 reads as male.
		server.call("api/user/userUpd.json", "id", id, "userName", "老张", "userSex", "1", "userAddr", "文三路1号");
		// The login is written straight into the accountImf preferences with the id from register.
		app().getSharedPreferences("accountImf", 0).edit().putString("id", id).putString("account", "13800000011").commit();
		// The camera path writes its output file on external storage and goes through the media
		// provider, so both are set up before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final DeliverMainActivity main = open(DeliverMainActivity.class);
		click(main, R.id.ll_nav_mine);
		waitUntil(() -> text(main, R.id.tv_username).equals("老张"));
		// With no head photo on the server, the default head image shows.
		waitForPicture(main, R.id.iv_head_photo, colourOf(R.drawable.ic_default_head_img));
		waitForPicture(main, R.id.iv_mineorder, colourOf(R.drawable.ic_mine_order));
		waitForPicture(main, R.id.iv_share, colourOf(R.drawable.ic_mine_share));

		click(main, R.id.mine_user_layout);
		Intent edit = started(main);
		UserInfoActivity info = open(UserInfoActivity.class, edit);
		assertEquals("老张", text(info, R.id.user_info_nickname_edit));
		assertEquals("男", text(info, R.id.user_info_sex_text));
		assertEquals("13800000011", text(info, R.id.user_info_phone_edit));
		assertEquals("文三路1号", text(info, R.id.user_info_addr_edit));
		click(info, R.id.user_info_sex_layout);
		// The sex choice reuses the photo sheet: its Photo button sets female and its camera
		// button sets male.
		sheet(R.id.item_popupwindows_Photo);
		assertEquals("女", text(info, R.id.user_info_sex_text));
		click(info, R.id.user_info_sex_layout);
		sheet(R.id.item_popupwindows_camera);
		assertEquals("男", text(info, R.id.user_info_sex_text));
		click(info, R.id.user_info_sex_layout);
		// This leaves the sex female, which the server stores as 0 below.
		sheet(R.id.item_popupwindows_Photo);

		// The album hands back a picture file; the camera writes into the file it was given.
		File album = new File(app().getExternalFilesDir(null), "album/blue.jpg");
		photo(album, Color.BLUE);
		click(info, R.id.user_info_head_layout);
		sheet(R.id.item_popupwindows_Photo);
		Intent pick = started(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album result carries a file URI, from which the screen reads the picture.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		waitForPicture(info, R.id.user_info_head_image, Color.BLUE);
		click(info, R.id.user_info_head_layout);
		sheet(R.id.item_popupwindows_camera);
		Intent camera = started(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its target file in EXTRA_OUTPUT. The test writes the photo there
		// and returns no data intent.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitForPicture(info, R.id.user_info_head_image, Color.GREEN);
		// an album picture that has no file path is read from its Uri
		File cloud = new File(app().getExternalFilesDir(null), "album/red.jpg");
		photo(cloud, Color.RED);
		// A content URI with no file path. The shadow resolver serves the red file's bytes for it.
		Uri remote = Uri.parse("content://com.example.cloud/photos/7");
		shadowOf(info.getContentResolver()).registerInputStream(remote, new java.io.FileInputStream(cloud));
		click(info, R.id.user_info_head_layout);
		sheet(R.id.item_popupwindows_Photo);
		shadowOf(info).receiveResult(started(info), Activity.RESULT_OK, new Intent().setData(remote));
		waitForPicture(info, R.id.user_info_head_image, Color.RED);

		((EditText) info.findViewById(R.id.user_info_nickname_edit)).setText("张师母");
		((EditText) info.findViewById(R.id.user_info_addr_edit)).setText("文三路2号");
		((EditText) info.findViewById(R.id.user_info_phone_edit)).setText("1380000");
		// A seven-digit phone number is refused with a toast, and the screen stays open.
		click(info, R.id.user_info_save_btn);
		waitForToast("请输入有效的手机号码");
		assertTrue(!info.isFinishing());
		((EditText) info.findViewById(R.id.user_info_phone_edit)).setText("13800000011");
		click(info, R.id.user_info_save_btn);
		waitForToast("保存成功");
		assertTrue(info.isFinishing());
		// The saved user must carry every edit. The last picture chosen, red, is the one uploaded.
		JSONObject user = server.call("api/user/userEntity.json", "id", id).getJSONObject("data");
		assertEquals("张师母|0|13800000011|文三路2号", user.getString("userName") + "|" + user.getString("userSex") + "|"
				+ user.getString("userMobile") + "|" + user.getString("userAddr"));
		// The uploaded head photo is fetched back and decoded with ImageIO; its centre must be
		// near red.
		java.awt.image.BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(server.fetch(user.getString("userHeadPhotoUrl"))));
		assertTrue(near(uploaded.getRGB(uploaded.getWidth() / 2, uploaded.getHeight() / 2), Color.RED));

		// Returning RESULT_OK to the main screen makes the mine tab reload the new name and head
		// photo.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
		waitUntil(() -> text(main, R.id.tv_username).equals("张师母"));
		waitForPicture(main, R.id.iv_head_photo, Color.RED);
	}

	@Test
	public void aboutUsShowsTheVersionAndContactAndFeedbackIsCheckedAndSent() throws Exception {
		DeliverMainActivity main = mineTab("13800000012");
		click(main, R.id.mine_about_us_layout);
		final Activity about = open(AboutUsActivity.class, started(main));
		// The version text is there at once, while the contact phone is loaded from the server,
		// hence the wait.
		assertEquals("版本  V1.0", text(about, R.id.about_us_version_text));
		waitUntil(() -> text(about, R.id.about_us_mobile_text).equals("400-800-6688"));
		assertEquals("service@home-repair.example", text(about, R.id.about_us_email_text));
		assertEquals(View.VISIBLE, about.findViewById(R.id.ll_back).getVisibility());
		click(about, R.id.ll_back);
		// The back button finishes the screen.
		assertTrue(about.isFinishing());

		click(main, R.id.mine_feedback_layout);
		Activity feedback = open(FeedbackActivity.class, started(main));
		click(feedback, R.id.feedback_submit_btn);
		waitForToast("请输入反馈内容");
		((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("师傅很准时");
		((EditText) feedback.findViewById(R.id.feedback_phone_edit)).setText("1380000");
		click(feedback, R.id.feedback_submit_btn);
		// A bad phone number is refused before anything is sent, so the server has recorded no
		// feedback.
		waitForToast("请有效电话号码");
		assertTrue(server.feedback().isEmpty());
		((EditText) feedback.findViewById(R.id.feedback_phone_edit)).setText("13900009999");
		click(feedback, R.id.feedback_submit_btn);
		waitForToast("提交成功");
		assertTrue(feedback.isFinishing());
		assertEquals("师傅很准时|13900009999", server.feedback().get(0).getString("feedbackText") + "|"
				+ server.feedback().get(0).getString("feedbackMobile"));
	}

	@Test
	public void updateCheckWebSiteShareAndLogOut() throws Exception {
		DeliverMainActivity main = mineTab("13800000013");
		click(main, R.id.mine_update_layout);
		// With no newer version the check only toasts. After setLatestVersion(2, ...) the same
		// click opens an update dialog.
		waitForToast("已经是最新版本");
		server.setLatestVersion(2, "https://www.service.example/download/woju-2.apk");
		click(main, R.id.mine_update_layout);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，是否立即更新？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		click(main, R.id.mine_website_layout);
		Intent site = started(main);
		// The web site opens in BaseWebActivity with the page address in the url extra. The page
		// served there must contain the contact number.
		assertEquals(BaseWebActivity.class.getName(), site.getComponent().getClassName());
		assertTrue(new String(server.fetch(site.getStringExtra("url")), "UTF-8").contains("400-800-6688"));

		click(main, R.id.mine_share_layout);
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share text travels inside a chooser, as the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("自动送上门的家居服务，随时随地的法律咨询 https://www.homeservice.example/api/page/share.html",
				send.getStringExtra(Intent.EXTRA_TEXT));

		click(main, R.id.mine_exit_layout);
		// Logging out empties accountImf, starts the login screen and finishes the main screen.
		assertTrue(app().getSharedPreferences("accountImf", 0).getAll().isEmpty());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
