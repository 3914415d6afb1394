/*
 * Cancel listener for LoadingDialog.showConfirmDialog: when the dialog is cancelled rather than
 * answered, for instance by the back key, it calls cancelBack if a callback was given.
 */
package com.dalvinix.groupchat.util;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener
{
    private final ConfirmCallback callback;

    CancelDismissListener(ConfirmCallback callback)
    {
        this.callback = callback;
    }

    public void onCancel(DialogInterface dialog)
    {
        if (callback != null)
        {
            this.callback.cancelBack();
        }
    }
}
