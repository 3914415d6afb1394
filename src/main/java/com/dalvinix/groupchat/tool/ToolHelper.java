/*
 * Static helpers for an Android group-chat client: unit and date conversions, building image and
 * avatar URLs on a static host, scaling and saving JPEGs, launching the camera, MD5 hashing, and
 * checks on forum state. Most URL builders bucket an id into a folder named by id % 30000 and then
 * the id itself, so id 45123 maps to "15123/45123/". Every method is static and stateless apart
 * from reads of AppCache, ForumDBOperator and StoragePaths. compressImage recycles the bitmap it
 * is given, so callers must not use it afterwards.
 */
package com.dalvinix.groupchat.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.TypedValue;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.im.ChatImageMessage;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.model.ForumRelationType;
import com.dalvinix.groupchat.tool.crop.ImageFileUtil;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ToolHelper {

	private static final String STATIC_IMAGE = "http://static.example/";
	private static final String FORUM_CHAT_IMAGE = "http://static.example/chatfiles/forums/";
	private static final String USER_CHAT_IMAGE = "http://static.example/chatfiles/users/";
	/**
	 * Ends in '?' so that the avatar version appended after it becomes the URL's query string.
	 */
	private static final String ICON_NAME = "avatar.jpg?";
	/**
	 * Request code passed to startActivityForResult, so the camera result arrives with code 7.
	 */
	private static final int CAMERA_CAPTURE = 7;

	/** 将dp转化成Px */
	public static int dpToPx(Context context, int dp) {
		// The cast truncates the scaled float, so a 1.5 density turns 3 dp into 4 px, not 4.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** date转化成秒（10位） */
	public static long dateToSeconds(String date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 when parsing fails, so an unparseable date reads as the epoch.
		long seconds = 0;
		try {
			seconds = (df.parse(date).getTime()) / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/** 获取当前时间的秒数，10位 */
	public static String currentTimeSeconds() {
		// Whole seconds since the epoch, truncated from milliseconds.
		return String.valueOf(new Date().getTime() / 1000);
	}

	/** 获取任务栈顶的Activity的类名 */
	public static String getTopActivityName(Context context) {
		String className = "";
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
			// Reads the top activity of the most recent running task; any failure leaves the
			// result as "".
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			className = cn.getClassName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return className;
	}

	/** 聊天图片URL */
	public static String getChatImageUrl(ChatImageMessage chatImageMessage) {
		String imageName = chatImageMessage.getThumbImageName();
		String url;
		if (chatImageMessage.getMessageType() == MessageType.GROUP_CHAT) {
			// The group id must be a decimal integer, or parseInt throws NumberFormatException.
			int id = Integer.parseInt(chatImageMessage.getChatGroup().getId());
			url = String.format("%s%d/%d/%s", FORUM_CHAT_IMAGE, id % 30000, id, imageName);

		} else {
			String fromId = AppCache.instance().getCurUser().getUid();
			// For a message the current user sent, the folder is the current user's; otherwise it
			// is the sender's.
			String uid = chatImageMessage.isSend(fromId) ? AppCache.instance().getCurUser().getUid() : chatImageMessage
					.getFromUser().getUid();
			int id = Integer.parseInt(uid);
			url = String.format("%s%d/%d/%s", USER_CHAT_IMAGE, id % 30000, id, imageName);
		}
		Logger.logDebug("Tool", " " + url);
		return url;
	}

	/** 小头像 */
	public static String getSmallAvatarUrl(String userId, String avatarVer) {
		String url = "";
		// A null or non-positive id yields ""; a non-numeric id throws NumberFormatException here.
		if (userId != null && Integer.valueOf(userId) > 0) {
			int id = Integer.parseInt(userId);
			// Example: id "45123", version "7" gives "avatar/15123/45123/avatar.jpg?7" on the
			// static host.
			url = String.format("%savatar/%d/%s/avatar.jpg?%s", STATIC_IMAGE, id % 30000, userId, avatarVer);
		}
		Logger.logDebug("Tool", " getSmallAvatar " + url);
		return url;
	}

	/** 音聊大头像 */
	public static String getSoundAvatarUrl(String userId, String avatarVer) {
		String url = "";
		if (userId != null && Integer.valueOf(userId) > 0) {
			int id = Integer.parseInt(userId);
			// Same layout as the small avatar but with the file avatar_b.jpg.
			url = String.format("%savatar/%d/%s/avatar_b.jpg?%s", STATIC_IMAGE, id % 30000, userId, avatarVer);
		}
		Logger.logDebug("Tool", " getSoundAvatar " + url);

		return url;
	}

	/** 递归删除文件夹及其下的所有文件 */
	public static void deleteRecursively(File file) {
		if (file != null && file.exists() == true) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// Children are removed depth-first, so each directory is emptied before its own
				// delete is tried.
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			if (file.isDirectory() == false)
				file.delete();
			else {
				// A directory is deleted only once it is empty; if any child delete failed, the
				// directory stays.
				if (file.listFiles().length == 0) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 缩放并保存图片不在主线程里
	 *
	 * @parameter bitmap 位图
	 * @parameter savePath 缩放后保存的路径
	 * @parameter fileName 保存后的文件名
	 * @return true 保存成功，反之，失败
	 */
	public static boolean compressImage(Bitmap bitmap, String savePath, String fileName) {
		Logger.logDebug(null, "compressImage  " + fileName);
		boolean success = true;
		Bitmap bm = null;
		BitmapFactory.Options options = null;
		FileOutputStream fos = null;
		int maxWidth = 720;
		int maxHeight = 960;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inBitmap = bitmap;
		options.outHeight = bitmap.getHeight();
		options.outWidth = bitmap.getWidth();

		options.inSampleSize = 1;

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		// The height keeps the aspect ratio at a width of 720 using integer division, e.g.
		// 1440x1920 gives 720x960; imageWidth must not be 0. A taller image is held to a height of
		// 960 instead, e.g. 600x1200 gives 480x960.
		int outHeight = maxWidth * imageHeight / imageWidth;
		int outWidth = maxWidth;
		if (outHeight > maxHeight) {
			outWidth = maxHeight * imageWidth / imageHeight;
			outHeight = maxHeight;
		}

		if (imageHeight > outHeight || imageWidth > outWidth) {
			if (imageWidth > imageHeight) {
				options.inSampleSize = Math.round((float) imageHeight / (float) outHeight);
			} else {
				options.inSampleSize = Math.round((float) imageWidth / (float) outWidth);
			}
		}

		options.inJustDecodeBounds = false;
		// 高不超过960且宽不超过640时不缩放
		if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > 640) {
			bm = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
		} else {
			bm = bitmap;
		}

		try {
			fos = new FileOutputStream(savePath);
			// JPEG quality 95 into savePath; fileName is only the source whose image attributes
			// are copied onto the new file.
			bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.close();
			if (!ImageFileUtil.skipAttributes) {
				ImageFileUtil.copyAttributes(fileName, new File(savePath));
				Logger.logDebug(null, "compressImage  " + savePath + "   " + ImageFileUtil.describeAttributes(new File(savePath)));
			}
		} catch (Exception e) {
			// Any failure while writing or copying attributes makes the method return false, not
			// throw.
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// Both the scaled copy and the input bitmap are recycled on every path, so the caller
			// loses the input.
			if (!bm.isRecycled()) {
				bm.recycle();
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return success;
	}

	/** Largest power of two that keeps both sides of the decoded image at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 4000x3000 source with a 1000x1000 request goes to 2 (2000x1500); 4 would give
		// 750 in height, below the request.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap getBitmap(ContentResolver resolver, BitmapFactory.Options options, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// The stream is closed in finally even when decoding throws.
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The reduced copy of a local image: "<name>_s.jpg" next to it. */
	public static File getReductionImage(String path) {
		// Every ".jpg" in the path is replaced, so "/img/a.jpg" becomes "/img/a_s.jpg"; a path
		// without ".jpg" maps to itself.
		return new File(path.replace(".jpg", "_s.jpg"));
	}

	/** Writes the reduced copy (compressImage's size and quality). */
	public static void saveReductionImage(String path) {
		// A file that cannot be decoded gives null, and then nothing is written.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			compressImage(bitmap, getReductionImage(path).getPath(), path);
		}
	}

	/** 圈子 是否是 不合法状态 */
	public static boolean isForumInvalid(Forum forum) {
		// Null or deleted forums, and join statuses 0, 5 and 6, all count as invalid.
		if (forum == null || forum.isDel())
			return true;
		else if (forum.getJoinStatus() == 5)
			return true;
		else if (forum.getJoinStatus() == 6)
			return true;
		else if (forum.getJoinStatus() == 0)
			return true;
		return false;
	}

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/** 启动拍照程序 */
	public static Uri startCameraCapture(Context activity) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Null when external storage is not mounted, yet the intent is still sent with that extra.
		Uri cameraUri = createCameraUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		try {
			((Activity) activity).startActivityForResult(intent, CAMERA_CAPTURE);
		} catch (ActivityNotFoundException e) {
			// 没有可用的拍照程序
		}
		// Returned even when no camera app was found, so the file may stay empty.
		return cameraUri;
	}

	private static File createCameraFile() {
		File file = null;
		if (isSdCardMounted()) {
			// The millisecond timestamp makes each capture file name distinct.
			String cameraName = String.format("camera_%s.jpg", System.currentTimeMillis());
			file = new File(StoragePaths.imageCacheDir + cameraName);
			try {
				if (!file.getParentFile().exists()) {
					// Creates the cache directory on first use so that createNewFile can succeed.
					file.getParentFile().mkdirs();
				}
				file.createNewFile();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// No file is made without mounted external storage; the user sees a toast and null is
			// returned.
			ToastUtils.showToast("未获取到sd卡");
		}
		return file;
	}

	private static Uri createCameraUri() {
		Uri uri = null;
		try {
			File cameraFile = createCameraFile();
			// Uri.fromFile throws on a null file; the catch below turns that into a null Uri.
			uri = Uri.fromFile(cameraFile);
		} catch (Exception e) {
			Logger.logDebug(null, e.getMessage());
		}
		return uri;
	}

	/** 加密32位 */
	public static String md5(String string) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			MessageDigest md5 = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII input hashes by that
			// encoding.
			byte[] bs = md5.digest(string.getBytes());
			for (int i = 0; i < bs.length; i++) {
				int temp = bs[i] & 0xff;
				String str = Integer.toHexString(temp);
				if (str.length() < 2) {
					// Pads single hex digits, so byte 0x0a gives "0a" and the result is always 32
					// lowercase hex characters.
					stringBuilder.append(0);
				}
				stringBuilder.append(str);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/** 组合url元素 */
	public static String getIndexUrl(String type) {
		// String.valueOf turns a null base into the text "null" rather than throwing.
		StringBuilder stringBuilder = new StringBuilder(String.valueOf(Logger.getBaseUrl()));
		stringBuilder.append("index.php/");
		stringBuilder.append(type);
		return stringBuilder.toString();
	}

	public static String getGroupAvatarUrl(String id, String avatarVer) {
		int groupId = Integer.parseInt(id);
		// A null version becomes 0, so id "45123" gives ".../forums/15123/45123/avatar.jpg?0".
		String url = String.format("%s%d/%s/%s%s", FORUM_CHAT_IMAGE, groupId % 30000, id, ICON_NAME, avatarVer == null ? 0 : avatarVer);
		Logger.logDebug("Tool", " getGroupAvatar " + url);
		return url;
	}

	/**
	 * 获取圈子聊天列表头像
	 *
	 * @param forumId 圈子Id
	 * @param avatar 头像后缀
	 */
	public static String getForumImageUrl(String forumId, String avatar) {
		// Builds the same forum folder as getGroupAvatarUrl but appends the given suffix
		// unchanged, with no query string.
		StringBuilder sb = new StringBuilder(FORUM_CHAT_IMAGE);
		sb.append(Integer.parseInt(forumId) % 30000);
		sb.append(File.separator);
		sb.append(forumId);
		sb.append(File.separator);
		sb.append(avatar);
		return sb.toString();
	}

	/**
	 * 判断日期是否早于今天
	 *
	 * @param day：发布时间
	 * @return true:早于今天，false:今天或之后
	 */
	public static boolean isBeforeToday(String day) {

		long tempDay = ToolHelper.dateToSeconds(day);
		Time time = new Time();
		Calendar calendar = Calendar.getInstance();
		time.set(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		// Start of today in seconds, local time, for comparison with the parsed date.
		long startToday = time.toMillis(false) / 1000;
		// True only when the date is strictly before today; an unparseable date parses to 0 and so
		// counts as before today.
		return startToday >= tempDay && startToday != tempDay;
	}

	/** 聊天列表有是否有今天圈子 */
	public static boolean hasTodayChatForums() {
		int hasForum = 0;
		for (Forum forum : ForumDBOperator.getInstance().getTodayForumsByType(ForumRelationType.CHAT)) {
			// Forums whose owner is the current user are skipped.
			if (forum.getUser().getUid().equals(AppCache.instance().getCurUser().getUid()))
				continue;
			if (!isForumInvalid(forum))
				hasForum++;
		}
		return hasForum > 0;
	}

	/** 判断是否为0 */
	public static boolean isZeroOrEmpty(String text) {
		// Null, "", whitespace only and "0" after trimming all return true; " 0 " does too.
		if (null == text)
			return true;
		String str = text.trim();
		if ("0".equals(str) || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}
}
