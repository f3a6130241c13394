/*
 * Image helpers for picking and uploading photos. They turn a gallery Uri into a file path or read
 * it directly, and look up system thumbnails by display name. They also load a downscaled bitmap
 * from a path and write a bounded JPEG copy. The path-based loader does the scaling that
 * createImageThumbnail builds on.
 */
package com.zh.woju.pub;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 把图片缩小到 squareSize x squareSize 以内，按 quality 压缩保存到 thumbfilePath（可与原图相同）
	 */
	public static void createImageThumbnail(Context context, String largeImagePath,
			String thumbfilePath, int squareSize, int quality) throws IOException {
		Bitmap bitmap = loadImgThumbnail(largeImagePath, squareSize, squareSize);
		// An unreadable or missing file surfaces as an IOException rather than as an empty write.
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + largeImagePath);
		}
		File file = new File(thumbfilePath);
		// Creates any missing parent folders so the output stream can open.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}

	public static Bitmap getBitmapByPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 相册返回的Uri对应的文件路径，取不到时为null
	 */
	public static String getImagePath(Uri uri, Activity context) {
		// File Uris already carry the path. Other Uris are looked up in the media store's data
		// column, and the result is null when no row comes back.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 没有文件路径的图片（如网络相册）直接从Uri读取
	 */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按文件名取系统图库的缩略图，kind 为 MediaStore.Images.Thumbnails.MINI_KIND 或 MICRO_KIND
	 */
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		Bitmap bitmap = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), cursor.getLong(0), kind, null);
			}
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * 按路径读取图片，缩小到 width x height 以内
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Integer sample factor from the tighter side, never below 1. For example, 4000x3000 into
		// 800x800 gives min(5, 3) = 3, which the decoder rounds down to a power of two, 2.
		options.inSampleSize = Math.max(1,
				Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		// Exact fit after sampling. Continuing the example, a 2000x1500 decode gets scale 0.4 and
		// becomes 800x600. An image already inside the box has a scale of at least 1 and is never
		// enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}
}
