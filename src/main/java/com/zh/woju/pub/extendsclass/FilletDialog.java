/*
 * Loading dialog with a custom style and layout that stays open when the user touches outside it.
 */
package com.zh.woju.pub.extendsclass;

import android.app.Dialog;
import android.content.Context;

import com.zh.woju.R;

/**
 * 加载中对话框
 */
public class FilletDialog extends Dialog {

	public FilletDialog(Context context) {
		super(context, R.style.DialogStyle);
		setContentView(R.layout.dialog_fillet);
		setCanceledOnTouchOutside(false);
	}
}
