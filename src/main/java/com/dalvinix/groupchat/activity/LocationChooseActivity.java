/*
 * Map screen for choosing a point. The camera starts at the cached GPS position, and the camera
 * target at the moment confirm is tapped is returned. The result holds that point as JSON and a
 * street line from the platform Geocoder, or formatted coordinates when none is found. The MapView
 * is forwarded the activity's lifecycle calls, which the map library needs.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;

import java.util.List;

/**
 * Picks a place on the map: the point under the centre mark when "confirm" is pressed is returned
 * as extras "LatLng" (JSON) and "address".
 */
public class LocationChooseActivity extends BaseActivity implements View.OnClickListener {
	private MapView mMapView;
	private AMap mMap;

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		View v = LayoutInflater.from(mContext).inflate(R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(v);
		((TextView) v.findViewById(android.R.id.title)).setText("选择位置");
		v.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initViews() {
		// The map starts at the cached position, "longitude,latitude".
		String gps = AppCache.instance().getGps();
		// The cached text is longitude first, so loc[1] is the latitude. Without a comma the
		// camera keeps the map's default view.
		if (gps != null && gps.contains(",")) {
			String[] loc = gps.split(",");
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(Double.parseDouble(loc[1]), Double.parseDouble(loc[0])), 16));
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.choose_confirm).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map must exist before initViews moves its camera, so the layout and map are set up
		// here, ahead of it.
		setContentView(R.layout.choose_location_layout);
		mMapView = (MapView) findViewById(R.id.choose_map);
		// The MapView receives the saved state before getMap() is used.
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	public void onClick(View v) {
		LatLng target = mMap.getCameraPosition().target;
		Intent data = new Intent();
		// Written with the shared Gson, so Utils.parse(json, LatLng.class) reads it back.
		data.putExtra("LatLng", Utils.json(target));
		data.putExtra("address", getAddress(target));
		setResult(RESULT_OK, data);
		finish();
	}

	/** The street address of the point, or its coordinates when none is known */
	private String getAddress(LatLng point) {
		try {
			// Geocoding runs on the UI thread inside the click, and any exception it throws falls
			// through to the coordinates.
			List<Address> addresses = new Geocoder(this).getFromLocation(point.latitude, point.longitude, 1);
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, 39.9 and 116.4 become "39.90000, 116.40000". The default locale is used, so
		// some devices print a comma as the decimal mark.
		return String.format("%.5f, %.5f", point.latitude, point.longitude);
	}

	@Override
	protected void onDestroy() {
		// The map is released before the activity's own teardown and paused before it, but resumed
		// only after the activity.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
}
