/*
 * Builds one map marker that shows a user's avatar and a count of nearby users, rendered from an
 * inflated layout into a bitmap. reset starts a group with its first user and loads that user's
 * avatar or cover image, addUser adds up to 30 users, and refresh sets the count and calls
 * updateMarker. updateMarker adds the marker once the count is set, the icon is ready and the
 * overlay is not suppressed. Avatar loads finish through MainAvatarListener and MainRefreshTask,
 * where version discards results from earlier resets, and updateUser rebuilds the icon of an
 * existing marker.
 */
package com.dalvinix.groupchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public final class MainOverlay {

	private AMap map;
	private Context context;
	private View overlayView;
	private ImageView headView;
	private TextView countView;
	private View countLayout;

	int version;
	boolean iconReady;
	boolean suppressed;
	private boolean iconDirty;
	private boolean countReady;
	private boolean markerAdded;
	/**
	 * Last marker added; updateUser acts only while this is set and removes it before adding the
	 * rebuilt one.
	 */
	private Marker marker;

	/**
	 * Identifies the image now in headView: a loaded URL, the literal "img_map_user_cover" for the
	 * cover drawable, or null after a failed load; reset compares it to skip reloading the same
	 * image.
	 */
	String loadedUrl;
	private MarkerOptions markerOptions;
	private ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private List<User> users = new ArrayList<User>();
	private int lastSize;
	private LatLngBounds bounds;

	public MainOverlay(Context context, AMap map) {
		this.map = map;
		this.context = context;

		markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 1f);

		overlayView = LayoutInflater.from(context).inflate(R.layout.main_overlay_layout, null);
		overlayView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headView = (ImageView) overlayView.findViewById(R.id.head);
		countView = (TextView) overlayView.findViewById(R.id.count);
		countLayout = overlayView.findViewById(R.id.count_layout);
	}

	synchronized void updateMarker() {
		if (markerAdded || !countReady || !iconReady || suppressed) {
			return;
		}
		if (iconDirty) {
			// measure the layout
			int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			overlayView.measure(unspecifiedSpec, unspecifiedSpec);
			// set layout with the size of the content
			overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
			// transform layout into bitmap
			overlayView.buildDrawingCache();
			Bitmap bmp = overlayView.getDrawingCache();
			// apply the bitmap to MarkerOptions
			BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
			if (null != bmp) {
				bmp.recycle();// 回收bitmap空间
			}
			overlayView.destroyDrawingCache();
			// The old descriptor is freed only after the new one is set on markerOptions.
			BitmapDescriptor prev = markerOptions.getIcon();
			markerOptions.icon(descriptor);
			if (prev != null) {
				prev.recycle();
			}
		}
		marker = map.addMarker(markerOptions);
		marker.setObject(users);
		markerAdded = true;
	}

	public void refresh() {
		int size = markers.size();
		LayoutParams layoutParams = (LayoutParams) countView.getLayoutParams();
		if (size > 9) {
			layoutParams.rightMargin = 0;
		} else {
			layoutParams.rightMargin = (int) (2 * context.getResources().getDisplayMetrics().density);
		}
		countView.setLayoutParams(layoutParams);
		countView.setText(String.valueOf(size));
		countReady = true;
		countLayout.setVisibility(size == 1 ? View.GONE : View.VISIBLE);
		// The icon is redrawn for a count change only; if the new group also has 3 users and the
		// same avatar, the previous icon is reused.
		if (size != lastSize) {
			lastSize = size;
			iconDirty = true;
		}
		updateMarker();
	}

	public void addUser(MarkerOptions option, User user) {
		// Users past 30 are dropped silently and do not raise the count.
		if (markers.size() < 30) {
			markers.add(option);
			users.add(user);
		}
	}

	public void reset(User user, MarkerOptions option, int pulseSize) {
		countReady = false;
		markerAdded = false;
		iconDirty = false;
		suppressed = false;
		Projection projection = map.getProjection();
		Point start = projection.toScreenLocation(option.getPosition());
		Point leftTop = new Point(Math.max(0, start.x - pulseSize), start.y + pulseSize);
		Point rightBottom = new Point(start.x + pulseSize, Math.max(0, start.y - pulseSize));
		LatLng leftTopLatLng = projection.fromScreenLocation(leftTop);
		LatLng rightBottomLatLng = projection.fromScreenLocation(rightBottom);
		// leftTop is the lower-left screen point because y grows downward, so it must map south of
		// rightBottom. If clamping to 0 reverses them, for example start.y -50 with pulseSize 30
		// gives y values -20 and 0, the reset throws with both points and both coordinates in the
		// message.
		if (rightBottomLatLng.latitude < leftTopLatLng.latitude) {
			throw new IllegalArgumentException(new StringBuilder().append(leftTop.toString()).append(" - ")
					.append(rightBottom.toString()).append("    ")
					.append(leftTopLatLng.toString()).append(" - ")
					.append(rightBottomLatLng.toString()).toString());
		}
		bounds = new LatLngBounds(leftTopLatLng, rightBottomLatLng);

		// The group restarts with just this user, whatever addUser collected before.
		markers.clear();
		markers.add(option);
		users.clear();
		users.add(user);
		version++;

		markerOptions.position(option.getPosition());
		// Covered faces use a local drawable, so the icon is ready at once and only needs a redraw
		// if another image was shown.
		if (user.isFaceCovered()) {
			if (!"img_map_user_cover".equals(loadedUrl)) {
				headView.setImageResource(R.drawable.img_map_user_cover);
				loadedUrl = "img_map_user_cover";
				iconDirty = true;
			}
		} else {
			String avatarUrl = ToolHelper.getSmallAvatarUrl(user.getUid(), user.getAvatartime());
			// A new URL leaves iconReady false and returns early, so the final line does not mark
			// a pending load as ready.
			if (!avatarUrl.equals(loadedUrl)) {
				iconReady = false;
				ImageHelper.displayDefaultAvatarWithListener(avatarUrl, headView, new MainAvatarListener(this, version));
				iconDirty = true;
				return;
			}
		}
		iconReady = true;
	}

	public void updateUser() {
		if (marker != null) {
			marker.remove();
			// Index 0 is the group's first user, set by reset; if it is the current user, the
			// cached copy replaces it so profile changes appear.
			if (AppCache.instance().isMe(users.get(0).getUid())) {
				users.set(0, AppCache.instance().getCurUser());
			}
			if (users.get(0).isFaceCovered()) {
				headView.setImageResource(R.drawable.img_map_user_cover);
				loadedUrl = "img_map_user_cover";
				suppressed = false;
				iconReady = true;
			} else {
				iconReady = false;
				ImageHelper.displayImageForUrl(users.get(0).getUid(), users.get(0).getAvatartime(), headView, new MainAvatarListener(this, version));
			}
			// In the cover case the marker is re-added at once; in the load case it waits until
			// MainRefreshTask sets iconReady.
			iconDirty = true;
			markerAdded = false;
			updateMarker();
		}
	}

	public void detach() {
		// Dropping the marker makes updateUser do nothing, and suppression blocks adds until reset
		// or a matching avatar load clears it.
		marker = null;
		suppressed = true;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public LatLng getPosition() {
		return markers.size() > 0 ? markers.get(0).getPosition() : null;
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the overlay, so the avatar
	 * results posted through it run on that thread.
	 */
	Handler handler = new Handler();
}
