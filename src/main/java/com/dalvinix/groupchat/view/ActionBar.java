/*
 * Inflates its own layout into the RelativeLayout and sends four click sources to one onClick,
 * which picks among four optional listeners by the clicked view and, for the icon, by the last
 * resource given to setIcon. The flipper starts on the title child and changes to a connection
 * state through a FlipChildRunnable posted on the flipper, so the change runs on the UI thread.
 * The title shows AppCache's city when the bar is built and whenever refreshCity is called. The
 * expanded flag is kept apart from the title's selected state.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;

/**
 * The home screens' own title bar: a left and a right button, the title (the city), an icon
 * button with an unread count, and the connection state, which flips over the title.
 * <li>Flipper children: 0 connecting, 1 not connected, 2 connected (then 3 one second later),
 * 3 title, 4 reconnecting.</li>
 * <li>The icon button reports to the location listener while it shows the location icon, else to
 * the message listener; a click on the title reports to the location listener.</li>
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {
    /** Flips between the connection states and the title */
    ViewFlipper flipper;
    private TextView titleView;
    private ImageView iconView;
    private TextView unreadView;
    private int iconRes;
    /**
     * Changed only by setExpanded and onTranslateFinished; setCategoryExpanded leaves it alone.
     */
    private boolean expanded;

    private OnActionClickListener leftListener;
    private OnActionClickListener rightListener;
    private OnActionClickListener messageListener;
    private OnActionClickListener locationListener;

    /** Click on one of the bar's buttons */
    public interface OnActionClickListener {
        void onClick(View view);
    }

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.actionbar_title_layout, this);
        flipper = (ViewFlipper) findViewById(R.id.actionbar_flipper);
        titleView = (TextView) findViewById(android.R.id.title);
        iconView = (ImageView) findViewById(R.id.actionbar_icon);
        unreadView = (TextView) findViewById(R.id.actionbar_unread);
        // Child 3 is the title, so the bar starts on the title rather than a connection state.
        flipper.setDisplayedChild(3);
        findViewById(android.R.id.home).setOnClickListener(this);
        findViewById(R.id.actionbar_right).setOnClickListener(this);
        iconView.setOnClickListener(this);
        // A click anywhere on the flipper reaches the location listener, because its id matches
        // none of the earlier branches.
        flipper.setOnClickListener(this);
        refreshCity();
    }

    @Override
    public void onClick(View view) {
        OnActionClickListener listener;
        if (view.getId() == android.R.id.home) {
            listener = leftListener;
        } else if (view.getId() == R.id.actionbar_right) {
            listener = rightListener;
        } else if (view == iconView && iconRes != R.drawable.ic_actionbar_location) {
            listener = messageListener;
        } else {
            listener = locationListener;
        }
        // With no listener set, the click does nothing.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the city the app located, if known */
    public void refreshCity() {
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // With no cached city the title keeps its current text.
        if (cityInfo != null) {
            setTitle(cityInfo.getName());
        }
    }

    public void setIcon(int resId) {
        iconRes = resId;
        iconView.setImageResource(resId);
    }

    public void setUnreadCount(int count) {
        // Shows the number as given, 0 included; showing or hiding the badge is left to
        // setUnreadVisible.
        unreadView.setText(String.valueOf(count));
    }

    public void setUnreadVisible(boolean visible) {
        unreadView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** 0 connecting, 1 not connected, 2 connected, 4 reconnecting */
    public void setConnectionState(int state) {
        // The state is the flipper child index; posting runs the flip on the UI thread after work
        // already queued there.
        flipper.post(new FlipChildRunnable(this, state));
    }

    /** Whether the events list is in view */
    public boolean isCategoryExpanded() {
        return expanded;
    }

    /** The title's selected state marks the open Douban category popup */
    public void setCategoryExpanded(boolean expanded) {
        // Only the title's selected look changes; isCategoryExpanded keeps reporting the expanded
        // field.
        titleView.setSelected(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The events list has slid in (true) or out */
    public void onTranslateFinished(boolean shown) {
        expanded = shown;
    }

    public void setOnLeftClickListener(OnActionClickListener listener) {
        leftListener = listener;
    }

    public void setOnRightClickListener(OnActionClickListener listener) {
        rightListener = listener;
    }

    public void setOnMessageClickListener(OnActionClickListener listener) {
        messageListener = listener;
    }

    public void setOnLocationClickListener(OnActionClickListener listener) {
        locationListener = listener;
    }
}
