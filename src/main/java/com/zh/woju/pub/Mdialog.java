/*
 * Builds the loading dialog without showing it; callers show and dismiss it themselves.
 */
package com.zh.woju.pub;

import android.content.Context;

import com.zh.woju.pub.extendsclass.FilletDialog;

public class Mdialog {

	/**
	 * 创建加载对话框（不显示，由调用者 show()/dismiss()）
	 */
	public static FilletDialog createFilletDialog(Context context) {
		return new FilletDialog(context);
	}
}
