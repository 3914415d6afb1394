/*
 * Starts the app the way the platform does: it asks the package manager for the launch intent and
 * launches the activity class that intent names. After one second of idle time, the launcher must
 * show only the guide's first page label.
 */
package com.dalvinix.groupchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The start: launches the app the way Android does, from the manifest's Application and launcher
 * activity, against stubs/server, and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void firstLaunchShowsTheGuideWithLoginAndRegister() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry, not a fixed name, so this follows
        // whichever activity the manifest marks as launcher.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity screen = launch(type, launcher);
        idleFor(1000);
        List<String> texts = visibleTexts(screen);
        System.out.println("The launcher screen (" + type.getSimpleName() + ") shows: " + texts);
        assertEquals(Arrays.asList("page 1 of 5"), texts);

        // A person swipes through the guide; its last page offers 注册 (register) and 登录 (log in).
        ((ViewPager) screen.findViewById(R.id.viewPage)).setCurrentItem(4);
        // Pager index 4 is the fifth of five pages, so the label reads 5 of 5 and the two account
        // buttons appear in that order.
        assertEquals(Arrays.asList("page 5 of 5", "注册", "登录"), visibleTexts(screen));
    }
}
