/*
 * Shows short toasts through one shared Toast field. Each show method cancels the toast still on
 * screen before creating and showing a new one from the application context, so only the latest
 * message is visible. The three show methods differ only in taking a resource id or text.
 */
package com.dalvinix.groupchat.util;

import android.widget.Toast;

import com.dalvinix.groupchat.SysApplication;

public final class ToastUtils {
	private static Toast toast;
	
	private static void cancelToast(){
		if(null != toast){
			toast.cancel();
		}
	}
	
	public static void showToastResId(int resId){
		cancelToast();
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		toast = Toast.makeText(SysApplication.getInstance(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showToast(CharSequence s){
		cancelToast();
		toast = Toast.makeText(SysApplication.getInstance(), s, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showShortToast(CharSequence content){
		cancelToast();
		toast = Toast.makeText(SysApplication.getInstance(), content, Toast.LENGTH_SHORT);
		toast.show();
	}

}
