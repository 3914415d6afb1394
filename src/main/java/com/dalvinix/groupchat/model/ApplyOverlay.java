/*
 * Builds one map marker for a group of nearby users: an avatar badge with a count when some are
 * applying, otherwise a small drawn dot. Callers start a group with resetWith, add the rest with
 * addUser, then call refresh, which sets the position and count and calls updateMarker. The avatar
 * load finishes later through ApplyAvatarListener and ApplyRefreshTask, which call updateMarker
 * again. The flags decide when the marker may be added and whether its icon must be redrawn, and
 * version lets avatar results from an earlier reset be dropped.
 */
package com.dalvinix.groupchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public final class ApplyOverlay {

	private AMap map;
	private Context context;
	private View overlayView;
	private ImageView headView;
	private TextView countView;
	private View countLayout;

	/**
	 * Incremented by every resetWith; avatar listeners capture it so results for a previous group
	 * are ignored.
	 */
	int version;
	boolean iconReady;
	boolean suppressed;
	private boolean iconDirty;
	private boolean countReady;
	private boolean markerAdded;

	/**
	 * URL of the avatar last loaded into headView, or null after a failed load; refresh also sets
	 * it to "" once the dot icon is in use, which later refresh calls test for.
	 */
	String loadedUrl;
	private MarkerOptions markerOptions;
	/**
	 * applyMarkers holds only applying users, at most 30, kept in step with users; allMarkers
	 * holds every user added since the last reset.
	 */
	private ArrayList<MarkerOptions> applyMarkers = new ArrayList<MarkerOptions>();
	private ArrayList<MarkerOptions> allMarkers = new ArrayList<MarkerOptions>();
	private List<User> users = new ArrayList<User>();
	private int lastSize, lastPendingSize;
	/**
	 * Box around the first user's screen point padded by pulseSize pixels, set in resetWith.
	 */
	private LatLngBounds bounds;

	public ApplyOverlay(Context context, AMap map) {
		this.map = map;
		this.context = context;

		markerOptions = new MarkerOptions();

		overlayView = LayoutInflater.from(context).inflate(R.layout.apply_overlay_layout, null);
		overlayView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headView = (ImageView) overlayView.findViewById(R.id.head);
		countView = (TextView) overlayView.findViewById(R.id.count);
		countLayout = overlayView.findViewById(R.id.count_layout);
	}

	/**
	 * Called from refresh() and from ApplyRefreshTask. The dot branch does not wait on the ready
	 * or suppressed flags; either branch adds one marker per reset.
	 */
	synchronized void updateMarker() {
		Bitmap bmp;
		if (applyMarkers.size() == 0) {
			if (iconDirty) {
				BitmapDescriptor descriptor;
				// Number shown on the dot is capped at 9 so it stays one digit; 14 users draw "9".
				int shownCount = allMarkers.size();
				if (shownCount > 0) {
					shownCount = Math.min(9, shownCount);
					// The dot is 10dp square; at density 2 that is 20 pixels with radius 10, text
					// size 16 and baseline at y 16.
					int dotSize = (int) (10 * context.getResources().getDisplayMetrics().density);
					bmp = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmp);
					Paint paint = new Paint();
					paint.setAntiAlias(true);

					paint.setColor(context.getResources().getColor(R.color.default_color));
					canvas.drawCircle(dotSize / 2, dotSize / 2, dotSize / 2, paint);
					// A lone user gets a plain dot with no number.
					if (shownCount > 1) {
						paint.setColor(Color.WHITE);
						paint.setTextSize(dotSize * 4 / 5);
						String countText = String.valueOf(shownCount);
						canvas.drawText(countText, (dotSize - paint.measureText(countText)) / 2, dotSize * 4 / 5, paint);
					}
					descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
				} else {
					descriptor = BitmapDescriptorFactory.fromBitmap(null);
				}
				markerOptions.icon(descriptor);
			}
			if (!markerAdded) {
				Marker marker = map.addMarker(markerOptions);
				marker.setObject(null);
				markerAdded = true;
			}
		} else if (!markerAdded && countReady && iconReady && !suppressed) {
			if (iconDirty) {
				//measure the layout
				int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				overlayView.measure(unspecifiedSpec, unspecifiedSpec);
				//set layout with the size of the content
				overlayView.layout(0, 0, overlayView.getMeasuredWidth(), overlayView.getMeasuredHeight());
				//transform layout into bitmap
				overlayView.buildDrawingCache();
				bmp = overlayView.getDrawingCache();
				//apply the bitmap to MarkerOptions
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
				if (null != bmp) {
					bmp.recycle();//回收bitmap空间 
				}
				overlayView.destroyDrawingCache();
				markerOptions.icon(descriptor);
			}
			Marker marker = map.addMarker(markerOptions);
			// The badge marker's object is the live users list; the dot marker's object is null.
			marker.setObject(users);
			markerAdded = true;
		}
	}

	public void refresh() {
		int size = applyMarkers.size();
		if (size > 0) {
			// The badge sits at the first applicant's position.
			markerOptions.position(applyMarkers.get(0).getPosition());
			if (size != lastSize) {
				LayoutParams layoutParams = (LayoutParams) countView.getLayoutParams();
				// Over 9 the count has two digits, so the right margin drops from 2dp to 0.
				if (size > 9) {
					layoutParams.rightMargin = 0;
				} else {
					layoutParams.rightMargin = (int) (2 * context.getResources().getDisplayMetrics().density);
				}
				countView.setLayoutParams(layoutParams);
				countView.setText(String.valueOf(size));
				countLayout.setVisibility(size == 1 ? View.GONE : View.VISIBLE);
				iconDirty = true;
			}
		} else {
			int totalSize = allMarkers.size();
			// No applicants: the dot sits at the first user, which resetWith always adds, so
			// allMarkers is not empty here.
			markerOptions.position(allMarkers.get(0).getPosition());
			// The dot is already in use, so it is redrawn only when the total count differs from
			// the one last recorded.
			if ("".equals(loadedUrl)) {
				this.suppressed = false;
				iconReady = true;
				if (lastPendingSize != totalSize) {
					lastPendingSize = totalSize;
					iconDirty = true;
				}
			} else {
				// First switch to the dot: mark it in loadedUrl and force a redraw.
				loadedUrl = "";
				iconDirty = true;
				iconReady = true;
			}
		}

		// Set on every refresh, so a later avatar callback can add the badge without another
		// refresh.
		countReady = true;
		updateMarker();
	}

	public void addUser(MarkerOptions option, User user, boolean isApplying) {
		allMarkers.add(option);
		// Every user counts toward the dot, but only the first 30 applicants join the badge lists.
		if (isApplying && applyMarkers.size() < 30) {
			applyMarkers.add(option);
			users.add(user);
			// Only the first applicant's avatar becomes the badge picture; if that URL is already
			// loaded it is reused at once, otherwise iconReady stays false until ApplyRefreshTask
			// runs.
			if (applyMarkers.size() == 1) {
				String avatarUrl = ToolHelper.getSmallAvatarUrl(user.getUid(), user.getAvatartime());
				if (!avatarUrl.equals(loadedUrl)) {
					iconReady = false;
					ImageHelper.displayDefaultAvatarWithListener(avatarUrl, headView, new ApplyAvatarListener(this, version));
					iconDirty = true;
				} else {
					iconReady = true;
				}
			}
		}
	}

	/**
	 * Starts a new group from one user and clears all flags except suppressed. For a screen point
	 * (100, 200) and pulseSize 30, the corners are (70, 230) and (130, 170), and x or y values
	 * below 0 are clamped to 0.
	 */
	public void resetWith(User user, boolean isApplying, MarkerOptions option, int pulseSize) {
		countReady = false;
		markerAdded = false;
		iconReady = false;
		iconDirty = false;
		Projection projection = map.getProjection();
		Point start = projection.toScreenLocation(option.getPosition());
		Point leftTop = new Point(Math.max(0, start.x - pulseSize), start.y + pulseSize);
		Point rightBottom = new Point(start.x + pulseSize, Math.max(0, start.y - pulseSize));
		bounds = new LatLngBounds(projection.fromScreenLocation(leftTop), projection.fromScreenLocation(rightBottom));
		markerOptions.anchor(0.5f, 1f);

		applyMarkers.clear();
		allMarkers.clear();
		users.clear();

		version++;
		addUser(option, user, isApplying);
	}

	/**
	 * Blocks the badge until an avatar load starts for the current version or refresh enters the
	 * dot branch; the dot branch ignores it.
	 */
	public void suppress() {
		suppressed = true;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public LatLng getPosition() {
		// Null only before any user has been added.
		return allMarkers.size() > 0 ? allMarkers.get(0).getPosition() : null;
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the overlay, so the avatar
	 * results posted through it run on that thread.
	 */
	Handler handler = new Handler();
}
