/*
 * ProgressDialog subclass with only the context constructor; all of its behaviour comes from the
 * platform class.
 */
package com.dalvinix.alert;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinning progress dialog LoadingDialog shows while a request runs. */
public class LoadingProgressDialog extends ProgressDialog {
    public LoadingProgressDialog(Context context) {
        super(context);
    }
}
