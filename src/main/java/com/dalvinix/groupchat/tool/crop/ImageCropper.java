/*
 * Builds the intent for CropImageActivity step by step: the constructor sets the source as the
 * intent data, each setter adds an extra, and start sets the target class and launches it for a
 * result with REQUEST_CROP. The static getters read the same extra keys CropImageActivity writes
 * into its result. pickImage is a separate entry that asks the system for any image through
 * ACTION_GET_CONTENT.
 */
package com.dalvinix.groupchat.tool.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvinix.groupchat.util.ToastUtils;

/**
 * Starts the crop screen for a picture: new ImageCropper(source).setOutput(uri).start(activity).
 * The caller gets onActivityResult with REQUEST_CROP: RESULT_OK and getOutput(result), or
 * RESULT_ERROR and getError(result).
 */
public class ImageCropper {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    /**
     * A result code of its own beside RESULT_OK and RESULT_CANCELED; CropImageActivity returns it
     * together with EXTRA_ERROR.
     */
    public static final int RESULT_ERROR = 404;
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_SCALE = "scale";
    static final String EXTRA_ERROR = "error";

    /**
     * One intent shared by all setters, so calling start twice launches with the same extras.
     */
    private final Intent cropIntent;

    public ImageCropper(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /** Where the cropped JPEG is written */
    public ImageCropper setOutput(Uri output) {
        // Without this call the crop screen reads a null output Uri.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** The rectangle keeps a square shape */
    public ImageCropper setSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    /** A large crop is scaled down to CropImageActivity.MAX_OUTPUT_SIZE pixels a side */
    public ImageCropper setScale() {
        cropIntent.putExtra(EXTRA_SCALE, true);
        return this;
    }

    public void start(Activity activity) {
        // The class can only be set here, because the constructor has no Context.
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Lets the user choose a picture; the caller gets onActivityResult with REQUEST_PICK */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // With no picker app installed the user sees a toast and no REQUEST_PICK result
            // arrives.
            ToastUtils.showToast("没有可以选择图片的应用");
        }
    }
}
