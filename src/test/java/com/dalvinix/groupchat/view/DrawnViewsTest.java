/*
 * Robolectric tests of the app's custom views, each built on an Activity set up for that test
 * instance. Views that are not attached get a size from layOut, then draw onto either a
 * TextCanvas, which records text instead of drawing it, or a plain canvas whose save count is
 * compared before and after. GroupHeadView is fed Forum objects parsed from JSON and a voice file
 * placed in its cache path. UserHeadView is checked for clearing on a null Uri and for registering
 * a network receiver after it is reattached and then loads.
 */
package com.dalvinix.groupchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppTestSupport;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.util.StoragePaths;
import com.dalvinix.groupchat.view.avatar.GroupHeadView;
import com.dalvinix.groupchat.view.avatar.ShapeImageView;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app's own views: what they draw and show, and the canvas they leave behind. */
@RunWith(RobolectricTestRunner.class)
public class DrawnViewsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** A canvas that notes the text drawn on it. */
    static final class TextCanvas extends Canvas {
        /**
         * Texts in call order. The overrides below record without calling super, so nothing
         * reaches the bitmap. Text drawn through other Canvas methods, such as drawTextRun or
         * drawTextOnPath, is not recorded.
         */
        final List<String> texts = new ArrayList<String>();

        TextCanvas() {
            // The 400x200 bitmap gives the base Canvas a real drawing target for every call that
            // is not recorded.
            super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            // Only the characters from start to end are kept, matching the range the view asked to
            // draw.
            texts.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            texts.add(new String(text, index, count));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.substring(start, end));
        }
    }

    /**
     * A detached view has no size until measured and laid out. EXACTLY specs fix its measured size
     * to width x height, and layout places it at (0, 0) so that draw covers that whole area.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aSwitchDrawsTheLabelOfItsStateOnTheThumb() {
        // The theme is set before the Switch is constructed, because a view reads theme attributes
        // when it is built.
        activity.setTheme(R.style.AppTheme);
        Switch view = new Switch(activity);
        view.setChecked(true);
        layOut(view, 300, 80);
        TextCanvas canvas = new TextCanvas();
        view.draw(canvas);
        // The recorded list is the failure message, so a miss shows what was drawn instead.
        assertTrue(canvas.texts.toString(), canvas.texts.contains("开"));
    }

    @Test
    public void aRoundedImageRestoresEveryLayerItSaves() {
        ShapeImageView view = new ShapeImageView(activity);
        view.setCorner(5.0f, 1, true);
        layOut(view, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Each save or saveLayer the view makes while drawing must be matched by a restore, or the
        // count after draw would be higher than this.
        int saved = canvas.getSaveCount();
        view.draw(canvas);
        assertEquals(saved, canvas.getSaveCount());
    }

    @Test
    public void aGroupHeadShowsItsPlayButtonForAVoiceAfterATextAndPlaysTheCachedVoice() throws Exception {
        GroupHeadView view = new GroupHeadView(activity);
        // The first forum has a title and no speech. The second replaces it with an empty title
        // and a speech file, so the play button must turn visible when a text forum is followed by
        // a voice one.
        view.setForum(Utils.parse("{\"id\":\"1\",\"title\":\"打球\",\"mtime\":\"1\"}", Forum.class));
        view.setForum(Utils.parse("{\"id\":\"2\",\"title\":\"\",\"speech\":\"1.amr\",\"mtime\":\"1\"}", Forum.class));
        assertEquals(View.VISIBLE, view.findViewById(R.id.play).getVisibility());

        // The test expects the view to look for forum id 2's speech "1.amr" at this path under
        // voiceCacheDir. The file must exist before the click so that the view plays from the
        // cache.
        File cached = new File(StoragePaths.voiceCacheDir + "2/2/1.amr");
        cached.getParentFile().mkdirs();
        // 100 zero bytes are enough because ShadowMediaPlayer does not decode the content.
        Files.write(cached.toPath(), new byte[100]);
        // Every data source is reported as 1000 ms long with no preparation delay, so the shadow
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        view.performClick();
        // Reads GroupHeadView's private static field player by reflection. Being static, it is
        // shared by all GroupHeadView instances.
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(GroupHeadView.class, "player")).isPlaying());
    }

    @Test
    public void aUserHeadIsClearedWithANullUri() {
        UserHeadView view = new UserHeadView(activity);
        view.setImageURI(null);
        assertEquals(null, view.getDrawable());
    }

    @Test
    public void aUserHeadAttachedAgainWaitsForTheNetworkAfterAFailedLoad() {
        UserHeadView view = new UserHeadView(activity);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(view);
        root.removeView(view);
        // Adding, removing and adding again runs the attach, detach and attach callbacks, so the
        // load below happens on a view attached for the second time.
        root.addView(view);
        // Names under the reserved .example top-level domain do not resolve, so this load cannot
        // succeed.
        view.displayImage("http://static.example:1/avatar.jpg");
        // Polls until the application's shadow lists a registered receiver whose class simple name
        // is NetworkChangeReceiver, because the registration is not expected to happen immediately
        // after displayImage returns.
        AppTestSupport.waitUntil("a receiver for the network", () -> shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver.getClass().getSimpleName()
                        .equals("NetworkChangeReceiver")));
    }
}
