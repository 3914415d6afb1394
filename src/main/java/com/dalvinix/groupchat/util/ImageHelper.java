/*
 * Wraps one Universal Image Loader instance, configured once at class load, plus a cache of
 * display options keyed by a small integer type. Each display method picks a type, and
 * getDisplayOptions builds that type's options on the first request and reuses them afterwards.
 * The loader then fetches, caches and shows the image in the given view. Types differ in
 * placeholder drawable, corner rounding and memory caching; every built option set keeps a disk
 * copy and decodes to RGB_565.
 */
package com.dalvinix.groupchat.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.tool.ToolHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class ImageHelper {
	private static final int TYPE_DEFAULT = 0;
	private static final int TYPE_USER_AVATAR = 2;
	private static final int TYPE_GROUP_AVATAR = 3;
	private static final int TYPE_DOUBAN_EVENT_AVATAR = 8;

	/**
	 * Filled lazily by getDisplayOptions; a type with no case never gets an entry, so each call
	 * for it builds nothing and returns null.
	 */
	private static Map<Integer, DisplayImageOptions> displayOptionsCache = new HashMap<Integer, DisplayImageOptions>();

	private static ImageLoader imageLoader;
	static {
		// Runs when the class is first used, so SysApplication.getInstance() must already return
		// the application. LIFO loads the most recently requested image first,
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory, and disk
		// files are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				SysApplication.getInstance())
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Returns the first cached bitmap whose key contains imageName, in the cache's key iteration
	 * order, or null if none matches; an empty name matches any key, and a null name throws
	 * NullPointerException.
	 */
	public static Bitmap findMemoryCachedBitmap(String imageName) {
		for (String key : imageLoader.getMemoryCache().keys()) {
			if (key.contains(imageName)) {
				return imageLoader.getMemoryCache().get(key);
			}
		}
		return null;
	}

	/**
	 * Type 4 repeats the user avatar settings; 5 uses the map-corner drawable as placeholder with
	 * square corners; 6 has no placeholder; 7 also skips the memory cache and keeps only the disk
	 * copy.
	 */
	private static DisplayImageOptions getDisplayOptions(int type) {
		if (!displayOptionsCache.containsKey(type)) {
			DisplayImageOptions options = null;
			switch (type) {
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded
			// memory, and considerExifParams applies the EXIF orientation when decoding.
			case TYPE_DEFAULT:
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case TYPE_USER_AVATAR:
				// RoundedBitmapDisplayer(10) draws the bitmap with 10-pixel corner radius; the
				// same drawable shows while loading, for an empty URI and on failure.
				options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(10))
						.showImageOnLoading(R.drawable.img_head_default_circle)
						.showImageForEmptyUri(R.drawable.img_head_default_circle)
						.showImageOnFail(R.drawable.img_head_default_circle)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case TYPE_GROUP_AVATAR:
				options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(10))
						.showImageOnLoading(R.drawable.img_head_group_circle)
						.showImageForEmptyUri(R.drawable.img_head_group_circle)
						.showImageOnFail(R.drawable.img_head_group_circle)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case 4:
				options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(10))
						.showImageOnLoading(R.drawable.img_head_default_circle)
						.showImageForEmptyUri(R.drawable.img_head_default_circle)
						.showImageOnFail(R.drawable.img_head_default_circle)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case 5:
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.img_map_corner)
						.showImageForEmptyUri(R.drawable.img_map_corner)
						.showImageOnFail(R.drawable.img_map_corner)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case 6:
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case 7:
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			case TYPE_DOUBAN_EVENT_AVATAR:
				options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(10))
						.showImageOnLoading(R.drawable.douban_event_image)
						.showImageForEmptyUri(R.drawable.douban_event_image)
						.showImageOnFail(R.drawable.douban_event_image)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				break;
			default:
				break;
			}
			// Only built options are stored, so an unknown type reaches the get below with no
			// entry and returns null.
			if (options != null) {
				displayOptionsCache.put(type, options);
			}
		}
		return displayOptionsCache.get(type);
	}

	public static void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}

	public static void clearDiskCache() {
		imageLoader.clearDiskCache();
	}

	public static void displayDefaultAvatar(ImageView iv, String uri) {
		imageLoader.displayImage(uri, iv, getDisplayOptions(4), null);
	}

	public static void displayDefaultAvatarWithListener(String uri,
			ImageView iv, ImageLoadingListener listener) {
		imageLoader.displayImage(uri, iv, getDisplayOptions(4), listener, null);
	}

	public static void displayUserAvatar(ImageView iv, String url) {
		imageLoader.displayImage(url, iv, getDisplayOptions(TYPE_USER_AVATAR),
				null);
	}

	public static void displayEventImage(ImageView iv, String url,
			ImageLoadingListener listener) {
		// Rounded options with the event drawable as placeholder; only a loading listener is
		// passed, no progress listener.
		imageLoader.displayImage(url, iv, getDisplayOptions(TYPE_DOUBAN_EVENT_AVATAR), listener);
	}

	public static void displayGroupAvatar(String url, ImageView iv,
			ImageLoadingListener listener) {
		imageLoader.displayImage(url, iv,
				getDisplayOptions(TYPE_GROUP_AVATAR), listener, null);
	}

	public static void displayMapCorner(ImageView iv, String url) {
		imageLoader.displayImage(url, iv, getDisplayOptions(5), null);
	}


	/**
	 * Displays the specified image and notifies listeners about different
	 * display events
	 * 
	 * @param iv
	 * @param url
	 * @param listener
	 */
	public static void displayImageWithListener(ImageView iv, String url,
			ImageLoadingListener listener) {
		imageLoader.displayImage(url, iv, getDisplayOptions(TYPE_DEFAULT),
				listener, null);
	}

	/**
	 * Displays the image and notifies the listener and the
	 * ImageLoadingProgressListener
	 * 
	 * @param iv
	 * @param url
	 * @param listener
	 * @param progressListener
	 */
	public static void displayImageWithProgress(ImageView iv, String url,
			ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		imageLoader.displayImage(url, iv, getDisplayOptions(6), listener,
				progressListener);
	}

	/**
	 * Same as
	 * {@link #displayImageWithListener(ImageView, String, ImageLoadingListener)}
	 * without a listener.
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void displayImage(ImageView imageView, String url) {
		displayImageWithListener(imageView, url, null);
	}

	public static void displayImageForUrl(String userId, String avatarVer,
			ImageView iv, ImageLoadingListener listener) {
		// The URL comes from ToolHelper.getSmallAvatarUrl with the user id and avatar version.
		String remoteUrl = ToolHelper.getSmallAvatarUrl(userId, avatarVer);
		imageLoader.displayImage(remoteUrl, iv, getDisplayOptions(1), listener,
				null);
	}

	/**
	 * quality follows Bitmap.compress, 0 to 100 with higher giving larger and sharper output; the
	 * whole encoded image is held in memory.
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
}
