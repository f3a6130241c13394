/*
 * Shows an update prompt as soon as it is constructed. Confirming opens the download address with
 * an ACTION_VIEW intent, and declining only closes the dialog, without any other action.
 */
package com.zh.woju.pub.extendsclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新提示：确定后打开下载地址
 */
public class UpdateDialog {

	public UpdateDialog(final Context context, final String downloadUrl) {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
