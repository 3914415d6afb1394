/*
 * Drives CropImageActivity from start to finish under Robolectric. A 200x100 PNG is written to a
 * temporary folder, and the activity is started with that file as its data and a JPEG Uri as
 * MediaStore.EXTRA_OUTPUT. The first highlight's crop rectangle is then set directly in place of a
 * user drag, and the done button is clicked. The test checks the result code, the Uri read back
 * through ImageCropper.getOutput, and the decoded size of the written file.
 */
package com.dalvinix.groupchat.tool.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvinix.groupchat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The crop screen returns RESULT_OK with the output Uri, and the JPEG there has the size of the
 * rectangle the user chose.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void doneWritesTheChosenRectangle() throws Exception {
        File source = folder.newFile("source.png");
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(source);
        // PNG is lossless, and Bitmap.compress ignores the quality value for it.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri output = Uri.fromFile(new File(folder.getRoot(), "cropped.jpg"));
        Intent intent = new Intent().setData(Uri.fromFile(source)).putExtra(MediaStore.EXTRA_OUTPUT, output);

        // setup() runs the lifecycle through create, start, resume and visible, so the layout and
        // the crop view's highlight exist before the test reaches into them.
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        CropImageView imageView = (CropImageView) activity.findViewById(R.id.crop_image);
        // highlights must already hold an entry after setup, or get(0) throws. The asserts below
        // expect these as source-picture pixels: 150 - 30 = 120 wide and 70 - 10 = 60 high.
        imageView.highlights.get(0).cropRect.set(30, 10, 150, 70);
        activity.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reading the Uri through ImageCropper.getOutput also checks that the activity puts the
        // output where that helper looks for it.
        Uri result = ImageCropper.getOutput(shadowOf(activity).getResultIntent());
        assertEquals(output, result);
        // decodeFile gives null if nothing was written, which would fail at the width check with a
        // NullPointerException.
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        assertEquals(120, cropped.getWidth());
        assertEquals(60, cropped.getHeight());
    }
}
