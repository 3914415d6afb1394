/*
 * Handles the server reply to the city lookup sent by LocationTracker.uploadCityInfo. On success
 * it stores the first returned city in AppCache and posts a city-change event on the EventBus. On
 * error it shows the error text as a short toast.
 */
package com.dalvinix.groupchat.manager;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.CityInfoList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

import de.greenrobot.event.EventBus;

final class CityUploadListener implements RequestListener {
	  final LocationTracker tracker;

	  CityUploadListener(LocationTracker tracker)
	  {
	    this.tracker = tracker;
	  }

	  @Override
	  public void onRequest()
	  {
	  }

	  @Override
	  public void onSuccess(Object response, String message, int code, Class type)
	  {

	    CityInfoList cityList = (CityInfoList) response;
	      try {
			// An empty or null data list throws here, so the event below is not posted and only
			// the message is logged.
			AppCache.instance().setCityInfo(cityList.getData().get(0));
			 EventBus.getDefault().post(new LabeledCount("android.intent.action.CITY_CHANGE_CATION"));
		} catch (Exception e) {
			  Logger.logDebug(null, e.getMessage());
			  }
	   
	  }

	  @Override
	  public void onError(String error, String detail, int code)
	  {
		  ToastUtils.showShortToast(error);
	  }
	}
