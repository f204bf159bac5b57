/*
 * Image helpers for the app's screens: loading a picture through the application's shared
 * downloader, a camera-or-album dialog whose result reaches the activity's onActivityResult under
 * REQUEST_CAMERA or REQUEST_ALBUM, decoding a file at reduced size, turning a drawable into a
 * bitmap and choosing a loan-type icon. The methods do not depend on each other, and none of them
 * keeps state.
 */
package com.pridetro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.util.img.ImageDowner;

import java.io.File;

public class ImageUtil {

	/** 拍照的请求码 */
	public static final int REQUEST_CAMERA = 3000;
	/** 从相册选择的请求码 */
	public static final int REQUEST_ALBUM = 3001;

	/** 预览图的最大边长 */
	private static final int PREVIEW_SIZE = 800;

	/**
	 * 下载图片（内存缓存、文件缓存、网络），imageView为null时只存入缓存
	 */
	public static void downloadImage(MyApplication app, String url, final ImageView imageView) {
		app.imageDowner.loadDrawable(url, new ImageDowner.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// A null drawable, which comes from a failed load, leaves whatever the view
				// already shows.
				if (imageView != null && imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
	}

	/**
	 * 选择图片：拍照（结果写入cameraFile，为null时写入Constant.CAMERA_TEMP_FILE）或从相册选择，
	 * 结果由activity的onActivityResult收到
	 */
	public static void showGetPhotoDialog(final Activity activity, final String cameraFile) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_get_photo);
		dialog.setContentView(R.layout.dialog_add_photo);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before any branch runs, so the cancel button, which matches no
				// case, only dismisses it.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.dialog_from_camera: {
					File file = new File(cameraFile == null ? Constant.CAMERA_TEMP_FILE : cameraFile);
					// The target folder is created first, because the camera app writes to exactly
					// this file, which it receives through EXTRA_OUTPUT.
					file.getParentFile().mkdirs();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					activity.startActivityForResult(intent, REQUEST_CAMERA);
				}
					break;
				case R.id.dialog_from_album: {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, REQUEST_ALBUM);
				}
					break;
				default:
					break;
				}
			}
		};
		dialog.findViewById(R.id.dialog_from_camera).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_from_album).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * 按比例缩小解码图片，无法解码时返回null
	 */
	public static Bitmap computeImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Sizes of zero or less mean the bounds-only pass could not read the file as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits. For 3000×2000, 3000/1 and 3000/2 are
		// both above 800, but 3000/4 = 750 is not, so the image decodes at about 750×500.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > PREVIEW_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size, such as a colour drawable, reports -1. Clamping to
		// 1 keeps createBitmap from failing on a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 借款类型（如“企”“qi”）对应的图标，默认为信用图标
	 */
	public static int getIconByType(String type) {
		// Checked in order, and the first match wins. A Chinese prefix matches any string that
		// starts with it, but a Latin form must equal the whole string, ignoring case. So "FANG"
		// gives the house icon, while "fangdai" falls through to the credit icon, as null does.
		if (type != null) {
			if (type.startsWith("企") || type.equalsIgnoreCase("qi"))
				return R.drawable.icon_qi;
			if (type.startsWith("个") || type.equalsIgnoreCase("ge"))
				return R.drawable.icon_ge;
			if (type.startsWith("车") || type.equalsIgnoreCase("che") || type.equalsIgnoreCase("ch"))
				return R.drawable.icon_che;
			if (type.startsWith("房") || type.equalsIgnoreCase("fang") || type.equalsIgnoreCase("fa"))
				return R.drawable.icon_fang;
		}
		return R.drawable.icon_xin;
	}
}
