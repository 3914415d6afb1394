package com.dalvinix.groupchat.activity;

import android.content.Context;

import com.android.http.RequestManager$RequestListener;
import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 获取当前位置附近的朋友圈列表请求的回调函数
 */
class MainActivity$33 implements RequestManager$RequestListener {
	final /* synthetic */ MainActivity this$0;

	MainActivity$33(MainActivity mainactivity1) {
		this$0 = mainactivity1;
	}

	@Override
	public void onError(String s, String s1, int i) {
		this$0.mRefreshProgress.setVisibility(8);
		this$0.mRefreshView.setVisibility(0);
		ToastUtils.showToast("刷新失败");
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object obj, String s, int i, Class class1) {
		UserList userlist = (UserList) obj;
		// If the map view is null, the result is dropped: no markers are drawn and no toast is
		// shown.
		if (this$0.mMapView == null) {
			return;
		}
		if (userlist == null || userlist.getData() == null) {
			// A null list or null data clears the markers with an empty list, then shows the
			// server message or a fallback text.
			ArrayList arraylist = new ArrayList();
			MainActivity mainactivity = this$0;
			List list = arraylist;
			mainactivity.addMarkers(list);
			ToastUtils
					.showToast(userlist != null ? userlist
							.getMessage() : "获取朋友圈数据失败！");
		} else {
			List list1 = userlist.getData();
			MainActivity mainactivity1 = this$0;
			List list2 = list1;
			mainactivity1.addMarkers(list2);
			int j = userlist.getCount();
			// A count below 30 triggers the invite prompt, shown at most once per local day.
			int k = 30;
			if (j < k) {
				// 按本地时区比较是否同一天，每天最多提示一次
				long l = ServerClock.getInstance().getServerTime() * 1000L;
				long l1 = TimeZone.getDefault().getRawOffset();
				long l2 = l + l1;
				long l3 = 0x5265c00L;
				long l4 = l2 / l3;
				long l5 = AppCache.instance().getUpdateNearbyTime() * 1000L;
				long l6 = TimeZone.getDefault().getRawOffset();
				long l7 = l5 + l6;
				long l8 = 0x5265c00L;
				long l9 = l7 / l8;
				boolean flag;
				if (l4 == l9) {
					flag = true;
				} else {
					flag = false;
				}

				if (!flag) {
					long l10 = ServerClock.getInstance().getServerTime();
					// The time is stored in seconds, before the dialog shows, so cancelling still
					// counts as today's prompt.
					AppCache.instance().setUpdateNearbyTime(l10);
					MainActivity$33$1 mainactivity$33$1 = new MainActivity$33$1(
							this);
					Context context1 = this$0.mContext;
					(new AlertDialogBuilder(context1))
							.setTitle("\u6E29\u99A8\u63D0\u793A")
							.setMessage("\u7CFB\u7EDF\u68C0\u6D4B\u5230\u60A8\u7684\u670B\u53CB\u5708\u4EBA\u6570\u504F\u4F4E\uFF0C\u5FEB\u70B9\u9080\u8BF7\u597D\u53CB\u52A0\u5165\u58EE\u5927\u4F60\u7684\u4F20\u8BF4\u53F7\u53EC\u529B\u5427\u2026")
							.setPositiveButton("\u786E\u5B9A", mainactivity$33$1)
							.setNegativeButton("\u53D6\u6D88", null).show();
				}
			}
		}
	}
}
