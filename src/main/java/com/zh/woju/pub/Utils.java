/*
 * Static helpers shared across screens. They cover a login check from saved preferences, phone and
 * password checks, toasts and a one-second click throttle. Others convert a date to seconds, save
 * a bitmap for upload, colour part of a string, and run small string and version tests.
 */
package com.zh.woju.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {
	/**
	 * Shared by every caller of stopTooMuchClick, so a click on one button throttles another
	 * within the same second.
	 */
	private static long lastClickTime = 0;

	/**
	 * 已保存账号id和密码（自动登录）时为true
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
		// Both saved values must be non-blank; whitespace alone counts as missing.
		return !isEmpty(sp.getString("id", "")) && !isEmpty(sp.getString("password", ""));
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isPhoneNumber(String number) {
		// Eleven digits in all: a 1, then a digit from 3 to 9, then nine more digits. A 10-digit
		// number, or one whose second digit is 2, fails.
		return number != null && number.matches("^1[3-9]\\d{9}$");
	}

	/** Shows nothing for a fragment's screen that is gone (its getActivity() is null). */
	public static void showShortToast(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showDataErrorToast(Context context) {
		showShortToast(context, "数据解析错误");
	}

	public static void showNetErrorToast(Context context) {
		showShortToast(context, "网络连接失败，请检查网络");
	}

	/**
	 * 防止连击：距上次点击不足一秒时返回true
	 */
	public static boolean stopTooMuchClick() {
		long time = System.currentTimeMillis();
		// The time is updated even for a rejected click, so tapping every half second stays
		// blocked.
		boolean tooMuch = time - lastClickTime < 1000;
		lastClickTime = time;
		return tooMuch;
	}

	/**
	 * 两次输入的密码是否一致
	 */
	public static boolean checkPassword(String password, String password2) {
		return password.equals(password2);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 格式的时间转换成秒数
	 */
	public static String getTime2(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Parsed in the device's default time zone; an unparseable string gives "0" instead of
			// an exception.
			return String.valueOf(sdf.parse(time).getTime() / 1000);
		} catch (ParseException e) {
			return "0";
		}
	}

	/**
	 * 图片保存为 /woju/photo/ 下的jpg文件，用于上传
	 */
	public static File saveBitmapFile(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/woju/photo/");
		dir.mkdirs();
		File file = null;
		try {
			// A unique temporary name keeps earlier uploads from being overwritten. If an
			// IOException occurs, the result is null when the file was never created.
			file = File.createTempFile("upload_", ".jpg", dir);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * text 中的 part 显示为 color 颜色
	 */
	public static SpannableStringBuilder setStringColor(String text, String part, String color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int start = text.indexOf(part);
		// Only the first occurrence of part is coloured; if part is absent, the text comes back
		// plain.
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start,
					start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 系统版本不低于 versionCode
	 */
	public static boolean isMethodsCompat(int versionCode) {
		return Build.VERSION.SDK_INT >= versionCode;
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String filePath) {
		if (isEmpty(filePath)) {
			return "";
		}
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
