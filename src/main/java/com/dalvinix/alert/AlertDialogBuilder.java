/*
 * Wraps one BaseAlertDialog, made in the constructor, and fills its inflated layout through
 * chained setters that each return the builder. Each setter finds a view in the dialog's root by
 * id, or goes through the dialog's package-level setText and setButton helpers, so calling a
 * setter again overwrites the same view rather than adding a new one. create hands back that same
 * dialog instance, and show also displays it.
 */
package com.dalvinix.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dalvinix.groupchat.R;

/**
 * Builds a BaseAlertDialog step by step. A button given a null listener only closes the dialog;
 * setPositiveListener/setNegativeListener use the default texts "确定"/"取消".
 */
public class AlertDialogBuilder {
    /**
     * The one dialog every setter edits; create and show both return this same instance, so
     * calling either twice never builds a second dialog.
     */
    private final BaseAlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        dialog = new BaseAlertDialog(context);
    }

    public Dialog create() {
        return dialog;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /** A warning: the positive button's text is red. */
    public AlertDialogBuilder setAlertStyle() {
        ((Button) dialog.root.findViewById(R.id.alert_positive)).setTextColor(Color.RED);
        return this;
    }

    /**
     * Puts one row per string in the list view and makes the list visible. A tap passes the row's
     * 0-based position as the listener's which argument, so tapping the third item reports 2.
     */
    public AlertDialogBuilder setItems(String[] items, final DialogInterface.OnClickListener listener) {
        ListView list = (ListView) dialog.root.findViewById(R.id.alert_list);
        list.setAdapter(new ArrayAdapter<String>(dialog.getContext(), R.layout.custom_alert_item, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed here too; the tap then only closes the dialog.
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
                // Runs after the listener, so the listener still works with the dialog before it
                // is dismissed.
                dialog.dismiss();
            }
        });
        list.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A null message hides the message view, the same way withoutTitle hides the title.
     */
    public AlertDialogBuilder setMessage(String message) {
        dialog.setText(R.id.alert_message, message);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        // Calling this again replaces both the button's text and its click handler.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
        return setNegativeButton("取消", listener);
    }

    public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        return setPositiveButton("确定", listener);
    }

    public AlertDialogBuilder setTitle(String title) {
        dialog.setText(R.id.alert_title, title);
        return this;
    }

    public AlertDialogBuilder withoutTitle() {
        // setText treats null as "hide", so the title view is set to GONE and takes no space.
        dialog.setText(R.id.alert_title, null);
        return this;
    }
}
