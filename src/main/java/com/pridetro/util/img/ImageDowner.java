/*
 * Resolves an image URL to a Drawable in three tiers: the application's memory cache, then its
 * file cache, then a network download on a five-thread pool. Each call starts a new thread for the
 * lookup. The result reaches the caller only through ImageCallback, posted to the Handler created
 * with this object. A bitmap found on disk is also put into the memory cache, and a downloaded one
 * is saved to the file cache.
 */
package com.pridetro.util.img;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.example.pridetro.MyApplication;
import com.pridetro.log.SysPrint;
import com.pridetro.util.ImageUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDowner {
	private MyApplication app;

	public ImageDowner(MyApplication application){
		this.app = application;
	}

	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that constructs the ImageDowner, which is where every
	 * callback runs.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
	/**
	 *  @describe 图片获取
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// The method returns null at once; the caller gets the drawable only from
		// callback.imageLoaded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//拿内存里面缓存的图片
				try {
					// Set false only on the network branch, whose pool task sends its own
					// notification, so the callback fires once per call.
					boolean isInLocal = true;
					Bitmap bitmap = null;
					Drawable drawable = null;

					//==1==从内存缓存里面取URL的图片
					bitmap = app.memoryCache.getBitmapFromCache(imageUrl);
					if(bitmap != null && !bitmap.isRecycled()){
						SysPrint.out("已从内存中获取到图片！");
						drawable = new BitmapDrawable(bitmap);
					}else{
						//==2==从本地存储获取URL图片
						bitmap = app.fileCache.getImage(imageUrl);
						if(bitmap == null){
							//==3==从网络获取URL对应的图片
							isInLocal = false;
							SysPrint.out("只能从网络获取图片了");
							executorService.submit(new Runnable() {
								@Override
								public void run() {
									SysPrint.err("dzb 线程池下载...》开始");
									Drawable drawable = loadImageFromUrl(imageUrl);
									Bitmap bitmap = ImageUtil.drawable2Bitmap(drawable);
									//保存请求结果到缓存
									app.fileCache.saveBitmap(imageUrl,bitmap);
									notifyViewChange(imageUrl,callback,drawable);
									SysPrint.err("dzb 线程池下载...__结束");
								}
							});
						}else{
							//本地找到了资源文件
							SysPrint.out("已从文件中获取到图片，添加到内存！");
							drawable = new BitmapDrawable(bitmap);
						}
						//图片添加到内存cache
						app.memoryCache.addBitmapToCache(imageUrl, bitmap);
					}

					//===本地图片刷新
					if(isInLocal){
						SysPrint.err("dzb 本地获取到.......");
						notifyViewChange(imageUrl,callback,drawable);
					}


					if(bitmap != null && !bitmap.isRecycled()){
					}

				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

		}).start();

		return null;
	}


	/**
	 * 刷新视图
	 * @param imageUrl
	 * @param callback
	 * @param drawable
	 */
	private void notifyViewChange(final String imageUrl,final ImageCallback callback,final Drawable drawable) {

		handler.post(new Runnable() {
			@Override
			public void run() {

				SysPrint.err("oom other fill background");
				SysPrint.out("############################down_url:"+imageUrl);

				callback.imageLoaded(drawable);
			}
		});
	}

	/*
	 * 	网络上获取图片Drawable
	 */
	public Drawable loadImageFromUrl(String url) {
		SysPrint.out("++++++download++++++++++:("+url+")+++++++++++++++++++++");
		URL m;
		Drawable d = null;
		try {
			m = new URL(url);
			InputStream i = m.openStream();
			try {
				// Any failure to open or decode leaves d null, and that null is passed on to
				// drawable2Bitmap and the callback.
				d = Drawable.createFromStream(i, "image.png");
			} finally {
				i.close();
			}
		}catch(Exception e){

		}
		return d;
	}

}
