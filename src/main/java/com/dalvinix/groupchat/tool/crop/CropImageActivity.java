/*
 * Loads the picture named by the launching intent's data Uri, downsampled by powers of two, shows
 * it in CropImageView with a centred CropHighlightView, and on the done button cuts the
 * highlighted rectangle out of the loaded bitmap, optionally shrinks it, and writes it as JPEG to
 * the output Uri. The loaded bitmap is also published through CropBitmapHolder while the activity
 * lives, and onDestroy withdraws it only if it is still the one held. Every exit is a setResult
 * followed by finish: cancel, success with the output Uri, or the error result carrying the
 * exception.
 */
package com.dalvinix.groupchat.tool.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dalvinix.groupchat.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started by ImageCropper: shows the picture of the intent's data Uri with a crop
 * rectangle, and on "done" writes the rectangle's pixels as JPEG to the EXTRA_OUTPUT Uri and
 * returns RESULT_OK with that Uri. A picture that cannot be read or written returns
 * ImageCropper.RESULT_ERROR with the exception.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /** Longest side of a picture loaded for cropping */
    static final int MAX_LOAD_SIZE = 2048;
    /** Longest side of a scaled output (ImageCropper.setScale) */
    static final int MAX_OUTPUT_SIZE = 640;

    private CropImageView imageView;
    private CropHighlightView cropView;
    private Bitmap bitmap;
    private Uri saveUri;
    private boolean scale;
    /**
     * Set once saveCrop starts and never cleared, so repeated done taps do nothing; isProcessing
     * exposes it.
     */
    private boolean processing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity_crop);
        imageView = (CropImageView) findViewById(R.id.crop_image);
        imageView.activity = this;
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Intent intent = getIntent();
        saveUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        scale = intent.getBooleanExtra(ImageCropper.EXTRA_SCALE, false);
        try {
            // intent.getData() may be null; loadBitmap turns that into an IOException so the
            // caller still gets the error result.
            bitmap = loadBitmap(intent.getData());
        } catch (IOException e) {
            finishWithError(e);
            // Returning here skips the rest of the setup, so cropView stays null and saveCrop
            // returns at once.
            return;
        }
        CropBitmapHolder.setBitmap(bitmap);
        imageView.setImageBitmapResetBase(bitmap);
        addCropView(intent.getBooleanExtra(ImageCropper.EXTRA_SQUARE, false));
    }

    /** Decodes the picture, halving it until it fits MAX_LOAD_SIZE */
    private Bitmap loadBitmap(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("没有可裁剪的图片");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Example: a 5000x3000 picture gives 5000/1 and 5000/2, both over 2048, then 5000/4 =
        // 1250, so inSampleSize is 4 and the bitmap is about 1250x750. If the bounds pass fails,
        // outWidth stays -1, the loop never runs and the decode below returns null, which becomes
        // the IOException.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(source);
        try {
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            if (b == null) {
                throw new IOException("不是图片：" + source);
            }
            return b;
        } finally {
            in.close();
        }
    }

    /** The starting rectangle: four fifths of the picture, centred */
    private void addCropView(boolean square) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer arithmetic: a 1250x750 bitmap gives 1000x600, square mode then takes 600x600,
        // placed at x = 325, y = 75.
        int cropWidth = width * 4 / 5;
        int cropHeight = height * 4 / 5;
        if (square) {
            cropWidth = cropHeight = Math.min(cropWidth, cropHeight);
        }
        float x = (width - cropWidth) / 2F;
        float y = (height - cropHeight) / 2F;
        cropView = new CropHighlightView(imageView);
        // Both rectangles are in bitmap pixels, not view pixels.
        cropView.setup(imageView.getImageViewMatrix(), new Rect(0, 0, width, height),
                new RectF(x, y, x + cropWidth, y + cropHeight), square);
        imageView.addHighlight(cropView);
    }

    /** True while the crop is being written; touches are ignored then */
    boolean isProcessing() {
        return processing;
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view, that is the cancel button, ends with RESULT_CANCELED and no
        // output.
        if (view.getId() == R.id.btn_done) {
            saveCrop();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveCrop() {
        // cropView is null when loading failed; processing stops a second tap from writing again.
        if (cropView == null || processing) {
            return;
        }
        processing = true;
        Rect r = cropView.getCropRect();
        // The rectangle is cut from the loaded, possibly downsampled bitmap, so the output is
        // never larger than that bitmap, whatever the source file's size.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        int longest = Math.max(cropped.getWidth(), cropped.getHeight());
        if (scale && longest > MAX_OUTPUT_SIZE) {
            // Keeps the aspect ratio while bringing the longest side to MAX_OUTPUT_SIZE: a
            // 1000x600 crop becomes 1000*640/1000 = 640 by 600*640/1000 = 384.
            cropped = Bitmap.createScaledBitmap(cropped, cropped.getWidth() * MAX_OUTPUT_SIZE / longest,
                    cropped.getHeight() * MAX_OUTPUT_SIZE / longest, true);
        }
        try {
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            try {
                // Always JPEG at quality 90, whatever the source format; the stream is closed in
                // finally even if compress throws.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed open or close reports the exception instead of RESULT_OK.
            finishWithError(e);
            return;
        }
        // The same Uri goes back under EXTRA_OUTPUT, where ImageCropper.getOutput reads it.
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
        finish();
    }

    private void finishWithError(Throwable error) {
        // The Throwable travels as a Serializable extra and is read back by ImageCropper.getError.
        setResult(ImageCropper.RESULT_ERROR, new Intent().putExtra(ImageCropper.EXTRA_ERROR, error));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared holder only while it still holds this activity's bitmap, so a bitmap
        // set there by other code is left in place.
        if (CropBitmapHolder.getBitmap() == bitmap) {
            CropBitmapHolder.setBitmap(null);
        }
    }
}
