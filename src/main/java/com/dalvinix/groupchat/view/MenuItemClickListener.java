/*
 * Forwards a click on a badge action view to the activity's onOptionsItemSelected with the stored
 * item, so it acts like a normal menu selection.
 */
package com.dalvinix.groupchat.view;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    private final Activity activity;
    private final MenuItem item;

    MenuItemClickListener(Activity activity, MenuItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view)
    {
        activity.onOptionsItemSelected(item);
    }

}
