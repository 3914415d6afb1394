/*
 * Shows one location on an AMap map, with a marker whose info window holds the address. onCreate
 * inflates the layout, forwards the saved state to the MapView and takes its AMap before calling
 * initViews. initViews needs that map to read the coordinates, set this class as the info window
 * adapter and place the marker. The pause, resume and destroy callbacks are passed on to the
 * MapView.
 */
package com.dalvinix.groupchat.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvinix.core.model.im.ChatMapMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.douban.DoubanEvent;
import com.dalvinix.groupchat.util.ToastUtils;

public class LocationDisplayActivity extends BaseActivity implements InfoWindowAdapter {
	private MapView mMapView;
	private AMap mMap;
	private double latitude;
	private double longitude;
	/**
	 * Address text shown in the info window; it stays null when the position comes from the cached
	 * GPS.
	 */
	private String adress;

	/**
	 * 初始化OverlayOptionss
	 */
	private void initOverlay() {
		LatLng gcjLatLng = new LatLng(latitude, longitude);
		// Animates the camera to zoom level 16, centred on the point.
		CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(gcjLatLng, 16);
		mMap.animateCamera(zoom);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_location);
		Marker marker = mMap.addMarker(new MarkerOptions().position(gcjLatLng)
				.title("").icon(bitmap));
		// Opened at once so the address is visible without tapping the marker.
		marker.showInfoWindow();
	}

	@Override
	public View getInfoContents(Marker marker) {
		TextView text = new TextView(this);
		text.setText(adress);
		// Both adapter methods return the same kind of TextView, capped at 200 scaled by mDensity,
		// e.g. 400 pixels at a density of 2.0.
		text.setMaxWidth((int) (mDensity * 200));
		return text;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		TextView text = new TextView(this);
		text.setText(adress);
		text.setMaxWidth((int) (mDensity * 200));
		return text;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar_home_layout, null);
		actionBar.setCustomView(v);
		TextView text = (TextView) v.findViewById(android.R.id.title);
		text.setText("位置");
		v.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initViews() {
		// Sources are checked in order: a "message" extra, then an "event" extra with a geo, then
		// the cached GPS position.
		String messageCont = getIntent().getStringExtra("message");
		if(!TextUtils.isEmpty(messageCont)){
			ChatMapMessage message = Utils.parse(messageCont, ChatMapMessage.class);
			adress = message.getAddress();
			latitude = message.getLatitude();
			longitude = message.getLongitude();
		}else{
			String extra = getIntent().getStringExtra("event");
			// The event JSON is parsed once here to test the geo field and again below to use it;
			// an event without geo falls through to the GPS branch.
			if(!TextUtils.isEmpty(extra) && !TextUtils.isEmpty(Utils.parse(extra, DoubanEvent.class).getGeo())){
				DoubanEvent doubanEvent = Utils.parse(extra, DoubanEvent.class);
				adress = doubanEvent.getAddress();
				String geo = doubanEvent.getGeo();
				// geo holds latitude then longitude separated by a space, e.g. "39.9 116.4" gives
				// latitude 39.9 and longitude 116.4.
				String[] split = geo.split(" ");
				latitude = Double.parseDouble(split[0]);
				longitude = Double.parseDouble(split[1]);
			}else{
				String gps = AppCache.instance().getGps();
				// The cached gps string uses the opposite order, longitude then latitude:
				// "116.4,39.9" gives latitude 39.9 and longitude 116.4.
				String[] split = gps.split(",");
				latitude = Double.parseDouble(split[1]);
				longitude = Double.parseDouble(split[0]);
				ToastUtils.showToast("没有获取到活动的位置。当前显示的是您所在的位置。");
			}
		}
		// The adapter must be set before initOverlay calls showInfoWindow, so the window shows the
		// address.
		mMap.setInfoWindowAdapter(this);
		initOverlay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_location_layout);
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);
		mMap = mMapView.getMap();
		// initViews runs only after mMap is taken, and initActionBar after that.
		initViews();
		initActionBar();
	}


	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the activity's own teardown, and the field is then
		// cleared.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

}
