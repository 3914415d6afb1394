/*
 * Negative-button handler for LoadingDialog.showConfirmDialog: it calls cancelBack when a callback
 * exists, then dismisses the dialog itself, so a null callback still closes it.
 */
package com.dalvinix.groupchat.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    private final ConfirmCallback callback;

    CancelClickListener(ConfirmCallback callback)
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
