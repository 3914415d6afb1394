/*
 * Shows one app-wide loading dialog and two-button prompt dialogs. The progress dialog lives in a
 * single static field: showProgress always dismisses the previous one first, so at most one is
 * tracked, and dismissProgress closes and forgets it. The prompt methods wire a ConfirmCallback
 * into this package's listener classes. The positive button calls confirmBack; the negative button
 * and a cancel both call cancelBack, so each shown dialog reports at most one of the two.
 */
package com.dalvinix.groupchat.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.dalvinix.alert.AlertDialogBuilder;
import com.dalvinix.alert.LoadingProgressDialog;

public final class LoadingDialog
{
    private static LoadingProgressDialog progressDialog;

    public static void dismissProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                // Cleared so that a second dismissProgress call does nothing. Exceptions from
                // dismiss are only printed.
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showProgress(Context context, CharSequence message)
    {
        dismissProgress();
        progressDialog = new LoadingProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        // Cancelable, so the back key closes it. This overload sets no cancel listener, so such a
        // close reports nothing.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /** Shows the progress dialog; cancelling it (back key) is reported to the listener */
    public static void showProgress(Context context, CharSequence message, final OnLoadingCancelListener listener)
    {
        showProgress(context, message);
        // Relies on showProgress having just assigned progressDialog. The listener must be
        // non-null, and it receives null instead of a LoadingDialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onLoadingCanceled(null);
            }
        });
    }

    public interface OnLoadingCancelListener
    {
        void onLoadingCanceled(LoadingDialog loadingDialog);
    }

    public static void showConfirmDialog(Context context, String text, ConfirmCallback callback)
    {
        Dialog dialog = new AlertDialogBuilder(context).setTitle("提示").setMessage(text)
                .setPositiveButton("确认", new ConfirmClickListener(callback))
                .setNegativeButton("取消", new CancelClickListener(callback)).show();
        // Set after show() to catch the back key, which neither button listener sees.
        dialog.setOnCancelListener(new CancelDismissListener(callback));
    }

    public static void showAlertDialog(Context context, String text, ConfirmCallback callback)
    {
        // Same wiring as showConfirmDialog, but with setAlertStyle and the Alert listener classes.
        Dialog dialog = new AlertDialogBuilder(context).setTitle("提示").setMessage(text).setAlertStyle()
                .setPositiveButton("确认", new ConfirmAlertListener(callback))
                .setNegativeButton("取消", new CancelAlertListener(callback)).show();
        dialog.setOnCancelListener(new CancelAlertDismissListener(callback));
    }
}
