/*
 * A plain dialog that inflates custom_alert_dialog once and keeps its root view.
 * AlertDialogBuilder and subclasses then edit that root by id. setText and setButton are
 * package-level helpers shared with the builder, and setContentLayout lets subclasses such as
 * DatePickerDialog put their own view in the body. Each filled section is made visible as it is
 * set.
 */
package com.dalvinix.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

/**
 * A plain dialog on custom_alert_dialog: an optional title, message, item list or content view,
 * and up to two buttons. A button runs its listener and then closes the dialog.
 */
public class BaseAlertDialog extends Dialog {
    /**
     * Package-visible so AlertDialogBuilder can reach the list and buttons directly.
     */
    final View root;

    public BaseAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content is set. It removes the system title bar, so only the layout's own title
        // view can show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        setContentView(root);
    }

    /** Shows the given view as the dialog's body. */
    public void setContentLayout(View view) {
        FrameLayout content = (FrameLayout) root.findViewById(R.id.alert_content);
        // Clears any earlier body, so a second call replaces the old view instead of stacking on
        // it.
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setVisibility(View.VISIBLE);
    }

    final void setText(int id, CharSequence text) {
        TextView view = (TextView) root.findViewById(id);
        view.setText(text);
        // Only null hides the view; any other text, even an empty one, leaves it visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    final void setButton(final int which, String text, final DialogInterface.OnClickListener listener) {
        // Any which other than BUTTON_POSITIVE, BUTTON_NEUTRAL included, maps to the negative
        // button.
        Button button = (Button) root.findViewById(which == BUTTON_POSITIVE ? R.id.alert_positive
                : R.id.alert_negative);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(BaseAlertDialog.this, which);
                }
                // Runs after the listener, so the listener can still read the dialog's views, for
                // example the date picker's values.
                dismiss();
            }
        });
        // The shared button bar is shown as soon as any one button is set.
        root.findViewById(R.id.alert_buttons).setVisibility(View.VISIBLE);
    }
}
