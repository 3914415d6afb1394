/*
 * Negative-button handler for LoadingDialog.showAlertDialog: it calls cancelBack when a callback
 * exists, then dismisses the dialog itself, so a null callback still closes it.
 */
package com.dalvinix.groupchat.util;

import android.content.DialogInterface;

final class CancelAlertListener implements DialogInterface.OnClickListener
{
    private final ConfirmCallback callback;

    CancelAlertListener(ConfirmCallback callback)
    {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (callback != null)
        {
            this.callback.cancelBack();
        }
        dialog.dismiss();
    }
}
