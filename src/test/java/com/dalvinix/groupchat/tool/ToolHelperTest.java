/*
 * Under Robolectric, writes a real 600x1200 JPEG into a temporary folder, has
 * ToolHelper.saveReductionImage make its reduced copy, and reads back only the copy's dimensions
 * to check that the aspect ratio holds within the size limits.
 */
package com.dalvinix.groupchat.tool;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory do real JPEG encoding and decoding,
 * so the dimensions read back come from an actual file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolHelperTest {
    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A chat picture's reduced copy keeps its shape within 720 wide and 960 high. */
    @Test
    public void aTallPicturesReducedCopyShrinksToTheHeightLimit() throws Exception {
        File picture = folder.newFile("tall.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // Height is the limit that binds here: 960 / 1200 = 0.8, and 600 * 0.8 = 480, which is
        // within the 720 width limit, giving the expected 480x960.
        Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        ToolHelper.saveReductionImage(picture.getPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating
        // pixels, and decodeFile returns null, which the test ignores.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ToolHelper.getReductionImage(picture.getPath()).getPath(), o);
        assertEquals("480x960", o.outWidth + "x" + o.outHeight);
    }
}
