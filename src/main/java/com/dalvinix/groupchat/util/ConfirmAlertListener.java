/*
 * Positive-button handler for LoadingDialog.showAlertDialog: it calls confirmBack when a callback
 * exists, then dismisses the dialog, so a null callback still closes it.
 */
package com.dalvinix.groupchat.util;

import android.content.DialogInterface;

final class ConfirmAlertListener implements DialogInterface.OnClickListener
{
    private final ConfirmCallback callback;

    ConfirmAlertListener(ConfirmCallback callback)
    {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (callback != null)
        {
            this.callback.confirmBack();
        }
        dialog.dismiss();
    }
}
