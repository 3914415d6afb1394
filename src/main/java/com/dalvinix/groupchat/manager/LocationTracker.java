/*
 * Tracks the device location through the AMap location manager and reports it to the server.
 * startTracking registers this object for updates. Each successful fix stores a
 * "longitude,latitude" string and the city, calls uploadCityInfo and, when logged in, uploadGps,
 * then posts a GPS-changed event. Both upload methods read the cached gps, cityCode and cityName
 * fields, so they send nothing until a fix with a city code has arrived.
 */
package com.dalvinix.groupchat.manager;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.http.RequestMap;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.SysApplication;
import com.dalvinix.groupchat.api.LocationApi;
import com.dalvinix.groupchat.model.LabeledCount;
import com.dalvinix.groupchat.util.Logger;

import de.greenrobot.event.EventBus;

public class LocationTracker implements AMapLocationListener {
	private static LocationTracker instance;
	private LocationManagerProxy locationManager;

	private String cityName;
	private String cityCode;
	private String gps;
	private long lastGpsUpload;
	private static final String TAG = LocationTracker.class.getSimpleName();

	private LocationTracker() {
		this.locationManager = LocationManagerProxy
				.getInstance(SysApplication.getInstance());
		this.locationManager.setGpsEnable(true);
	}

	public static LocationTracker getInstance() {
		if (instance == null)
			instance = new LocationTracker();
		return instance;
	}

	public final void startTracking() {
		Logger.logDebug(TAG, "startLocation");
		// Removing first keeps a repeated start from registering this listener twice.
		this.locationManager.removeUpdates(this);
		// Asks for updates from the "lbs" provider with a minimum interval of 300000 ms (five
		// minutes) and a minimum distance of 15 m.
		this.locationManager.requestLocationData(
				"lbs", 300000L, 15F, this);
	}

	public final void stopTracking() {
		Logger.logDebug(TAG, "stopLocation");
		this.locationManager.removeUpdates(this);
	}

	public final boolean hasCityCode() {
		return this.cityCode != null;
	}

	public final boolean uploadGps() {
		long now = System.currentTimeMillis();
		if ((this.gps != null) && (this.cityCode != null)) {
			// At most one upload per 120000 ms; e.g. a call 60000 ms after the last upload returns
			// false and sends nothing. The time is recorded before sending, so a failed request
			// still starts the wait.
			if (now - this.lastGpsUpload > 120000L) {
				this.lastGpsUpload = now;

				RequestMap params = new RequestMap();
				params.put("updateGps", "1");
				params.put("cityCode", this.cityCode);
				params.put("gps", this.gps);
				Logger.logDebug(TAG, "uploadGps");
				LocationApi.getInstance().getGpsUsers(params,
						new GpsUploadListener(this));
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public final boolean uploadCityInfo() {
		Logger.logDebug(TAG, "uploadCityInfo mCityCode:" + this.cityCode
				+ "  mCityName: " + this.cityName + " isLogged: "
				+ AppCache.instance().isLogged());
		// Returns false with no request until a fix has supplied both code and name and the user
		// is logged in.
		if ((this.cityCode == null) || (this.cityName == null)
				|| (!AppCache.instance().isLogged())) {
			return false;
		} else {
			Logger.logDebug(
					TAG,
					"uploadCityInfo mCityCode:"
							+ AppCache.instance().getCityCode() + "  mCityCode:"
							+ this.cityCode + "    "
							+ !this.cityCode.equals(AppCache.instance()
									.getCityCode()));
			// Only a city code that differs from the one in AppCache is sent. The cache is updated
			// before the request, so a later fix in the same city returns false whatever the reply
			// was.
			if (!this.cityCode.equals(AppCache.instance().getCityCode())) {
				Logger.logDebug(TAG, "uploadCityInfo");
				AppCache.instance().setCityCode(this.cityCode);

				RequestMap params = new RequestMap();
				params.put("name", this.cityName);
				LocationApi.getInstance().getCityInfo(params,
						new CityUploadListener(this));
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// A non-zero error code means the fix failed; it is only logged and no state changes.
			if (aMapLocation.getAMapException().getErrorCode() == 0) {
				String location = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
				Logger.logDebug(TAG,
						aMapLocation.getProvider() + " - " + location + " - "
								+ aMapLocation.getCityCode() + " getAddress: "
								+ aMapLocation.getAddress() + " getCity："
								+ aMapLocation.getCity() + " getDistrict："
								+ aMapLocation.getDistrict() + "  getStreet:"
								+ aMapLocation.getStreet());
				String cityCode = aMapLocation.getCityCode();

				// A fix without a city code leaves gps, city name and the cache untouched.
				if ((cityCode == null) || (cityCode.length() <= 0))
					return;

				this.gps = location;
				AppCache.instance().setGps(location);

				this.cityName = aMapLocation.getCity();
				// When the fix has no city name, one is cut from the address, from after the first
				// 省 up to and including the last 市. For example, "A省BC市D" gives start 2 and end 5,
				// so "BC市". With no 省 the cut starts at 0; with no 市 it is empty or throws, and
				// the exception is ignored.
				if (TextUtils.isEmpty(cityName)
						&& !TextUtils.isEmpty(aMapLocation.getAddress())) {
					String address = aMapLocation.getAddress();
					String addressCity = "";
					try {
						// take the part between the province and city markers
						addressCity = address.substring(
								address.indexOf("省") + 1,
								address.lastIndexOf("市")
										+ 1);
					} catch (Exception e) {
					}
					if (!TextUtils.isEmpty(addressCity)) {
						cityName = addressCity;
					}
					Logger.logDebug(TAG,"cityName:"+cityName);
					// If the address also yields nothing, a fixed default city name is used.
					if(TextUtils.isEmpty(cityName)){
						cityName="武汉";
					}
				}
				this.cityCode = cityCode;
				uploadCityInfo();

				if (AppCache.instance().isLogged())
					uploadGps();

				EventBus.getDefault().post(
						new LabeledCount("android.intent.action.GPS_CHANGED_ACTION"));
			} else
				Logger.logDebug(
						TAG,
						aMapLocation.getProvider() + " - "
								+ aMapLocation.getAMapException().getErrorMessage());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
