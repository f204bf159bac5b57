/*
 * Disk cache of downloaded images on external storage. Each URL maps to one file named by its
 * URL-encoded form; getImage decodes that file back and saveBitmap writes it as PNG. URLs that
 * contain avatar go to the avatar folder, which removeAvata empties by itself.
 */
package com.pridetro.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.example.pridetro.Constant;
import com.pridetro.log.SysPrint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * 图片的SD卡缓存，以图片URL为键；头像单独放在Constant.AVATAR目录
 */
public class ImageFileCache {

	private static final String CACHE_DIR = "sukedai/cache";

	/**
	 * 从缓存中获取图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A file that no longer decodes is deleted, so later calls see a plain miss instead of
		// trying to decode it again.
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * 将图片存入缓存
	 */
	public void saveBitmap(String url, Bitmap bitmap) {
		File file = getFile(url);
		if (bitmap == null || file == null) {
			return;
		}
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality of 100 has no effect. Write errors are only
				// logged.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			SysPrint.err("save image failed: " + e);
		}
	}

	/**
	 * 删除缓存的头像
	 */
	public void removeAvata() {
		File[] files = new File(Environment.getExternalStorageDirectory(), Constant.AVATAR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File getFile(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String dir = url.contains("avatar") ? Constant.AVATAR : CACHE_DIR;
		try {
			// URL encoding turns slashes and colons into %2F and %3A, so the whole URL becomes a
			// single file name inside the folder.
			return new File(Environment.getExternalStorageDirectory(), dir + "/" + URLEncoder.encode(url, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
