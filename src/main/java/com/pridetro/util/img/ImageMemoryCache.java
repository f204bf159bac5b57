/*
 * Two-level in-memory bitmap cache keyed by URL: a byte-bounded LruCache holding strong
 * references, backed by an access-ordered map of at most 50 soft references. Bitmaps leaving the
 * LRU by eviction, replacement or removal move into the soft map, and a soft hit that is still
 * alive moves back to the LRU. Both maps are static, so each constructor call replaces them for
 * every instance; access is synchronized on the LRU object.
 */
package com.pridetro.util.img;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.pridetro.log.SysPrint;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {

	private Context mContext;

	private static final int SOFT_CACHE_SIZE = 50;										// 软引用缓存容量

	private static LruCache<String, Bitmap> mLruCache;									//硬引用缓存
	private static LinkedHashMap<String, SoftReference> mSoftCache;						//软引用缓存

	
	public ImageMemoryCache(Context context) {
		mContext = context;

		// 获取到可用内存的最大值,使用内存超出这个值会引起OutOfMemory异常。
		int memClass = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// 使用最大可用内存值的1/5作为缓存的大小（以字节为单位）。
		int cacheSize = 1024 * 1024 * memClass / 5 ;
		SysPrint.err("................. cacheSize:"+cacheSize);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				if (value != null) {
					// Byte size, so entries match the byte budget; e.g. a 100x100 ARGB_8888 bitmap
					// has 400 row bytes, giving 40000.
					return value.getRowBytes() * value.getHeight() ;
				} else {
					return 0;
				}
			}
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// 硬引用缓存中被移除的图片转入此软引用缓存
				if (oldValue != null){
					// Evicted or replaced bitmaps stay reachable until the collector needs memory.
					// The soft cache is guarded by the hard cache's lock, as in getBitmapFromCache.
					synchronized (mLruCache) {
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};
		mSoftCache =  new LinkedHashMap<String, SoftReference>(
				SOFT_CACHE_SIZE, 0.75f, true) {

			private static final long serialVersionUID = 6040103833179433565L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference> eldest) {
				// 当个数已经超出了缓存的容量的时候，将最久未使用的元素移除
				return size() > SOFT_CACHE_SIZE;
			}
		};
	}

	/**
	 * 从缓存中获取图片
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap;
		// 先从硬引用缓存中获取
		synchronized (mLruCache) {
			if(mLruCache == null){
				SysPrint.out("mLruCache == null");
			}
			bitmap = mLruCache.get(url);
			if (bitmap != null) {
				// 如果找到的话，把元素重新放入，从而保证在LRU算法中是最后被删除
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}

		// 如果硬引用缓存中找不到，到软引用缓存中找
		synchronized (mLruCache) {
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					// 将图片移回硬缓存
					mLruCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				} else {
					// A cleared reference means the collector reclaimed the bitmap, so the stale
					// key is dropped and null returned.
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}

	/**
	 * 添加图片到缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}

	/**
	 * 清除缓存中的url
	 * 
	 */
	public void clearUrl(String url){
		if (mLruCache != null)
			mLruCache.remove(url);

		if (mSoftCache != null)
			mSoftCache.remove(url);
	}
	public void clearCache() {
		// Only the soft map is emptied; bitmaps in the LRU stay.
		mSoftCache.clear();
	}
}
