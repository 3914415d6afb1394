/*
 * Builds the app's Switch in a plain Activity themed with AppTheme, without running any lifecycle,
 * and checks two values that the theme's switch style feeds it. These are the checked label
 * reported in an accessibility event and a compound right padding of at least 64dp.
 */
package com.dalvinix.groupchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;

/** The app theme's switchStyle reaches Switch through the attr ids that StyleableAttrs pins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchStyleTest {

    @Test
    public void switchReadsItsTextAndWidthFromTheThemeStyle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // get() only constructs the activity with no lifecycle call; the test needs nothing more
        // than a themed Context.
        Activity activity = controller.get();
        activity.setTheme(com.dalvinix.groupchat.R.style.AppTheme);
        Switch view = new Switch(activity);
        // UNSPECIFIED is the value 0, so each spec here is size 0 in unspecified mode and the
        // switch picks its own size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        view.setChecked(true);
        AccessibilityEvent event = AccessibilityEvent.obtain();
        view.dispatchPopulateAccessibilityEvent(event);
        // The first text the event carries must be the checked label supplied through the style.
        assertEquals("开", event.getText().get(0).toString());

        float density = activity.getResources().getDisplayMetrics().density;
        // 64dp in pixels, truncated by the cast: at density 1.0 that is 64 px, and at 1.5 it is
        // 96.
        assertTrue(view.getCompoundPaddingRight() >= (int) (64 * density));
    }
}
