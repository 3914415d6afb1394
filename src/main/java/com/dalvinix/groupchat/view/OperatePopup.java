/*
 * Shows a horizontal bar of message actions in a PopupWindow placed over an anchor view, with one
 * shared instance per Context. Callers first call obtain to set the items and the parameter.
 * showAt then rebuilds one TextView per action, with dividers, and opens the window. A pre-draw
 * listener centers the window above the anchor and places the indicator. Tapping an item passes
 * its MessageAction and the parameter to the listener and closes the popup, and any touch on the
 * popup's root view also closes it.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.model.MessageAction;
import com.dalvinix.groupchat.view.emoticons.OperateIndicateView;

import java.util.List;

public final class OperatePopup
{
    /**
     * Shared by obtain and by PopupItemClickListener, which dismisses through it.
     */
    static OperatePopup instance;
    /**
     * Created on the first showAt and reused for every later show.
     */
    PopupWindow popupWindow;
    RelativeLayout popupView;
    LinearLayout itemContainer;
    OperateIndicateView indicateView;
    View anchorView;
    /**
     * Read by PopupPreDrawListener: 0 puts the indicator near the left edge, 2 near the right
     * edge, -1 keeps leftOffset, and any other value centers it; showAt always sets 1.
     */
    int alignMode = 0;
    int offsetX;
    int offsetY;
    /**
     * Indicator left margin before it is clamped to the range from 20 to the container width minus
     * the indicator width minus 20; showAt resets it to 0.
     */
    int leftOffset = 0;
    /**
     * Last measured width of the item row; the indicator is repositioned only when this width
     * changes.
     */
    int lastWidth = 0;
    List<MessageAction> items;
    private ViewTreeObserver treeObserver;
    Object operateParam;
    private Context context;
    OnOperateListener listener;

    private OperatePopup(Context context)
    {
        this.context = context;
        popupView = (RelativeLayout)LayoutInflater.from(context).
                inflate(R.layout.operate_popup_layout, null);
        itemContainer = (LinearLayout)popupView.findViewById(R.id.operate_layout);
        indicateView = (OperateIndicateView)popupView.findViewById(R.id.indicate_view);
        popupView.setOnTouchListener(new PopupTouchListener(this));
    }

    /**
     * showAt reads items, so obtain must run before each show to set the actions and the parameter
     * handed back on a tap.
     */
    public static OperatePopup obtain(Context context, List<MessageAction> items, Object param)
    {
        // A caller with another context gets a new popup inflated with its own context.
        if (instance == null || instance.context != context)
            instance = new OperatePopup(context);
        instance.items = items;
        instance.operateParam = param;
        return instance;
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new PopupPreDrawListener(this);

    private android.view.View.OnClickListener clickListener = new PopupItemClickListener(this);

    public final void dismiss()
    {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public final void showAt(View anchorView, int offsetY)
    {
        // Closing first means a popup that is already showing reopens with the new anchor and
        // items.
        dismiss();
        this.anchorView = anchorView;
        offsetX = 0;
        this.offsetY = offsetY;
        alignMode = 1;
        leftOffset = 0;
        int size = items.size();
        // Clears the item views and dividers left from the previous show.
        itemContainer.removeAllViews();
        for (int j = 0; j < size; j++)
        {
            TextView textView = (TextView)LayoutInflater.from(context).
                    inflate(R.layout.operate_text_view, null);
            // The tag holds the item's index, which PopupItemClickListener uses to look up the
            // chosen action.
            textView.setTag(Integer.valueOf(j));
            textView.setText(items.get(j).getLabel());
            textView.setOnClickListener(clickListener);
            if (j >= 0 && size > 0 && j < size)
            {
                // One item gets a fully rounded background; with two or more, the first gets the
                // left piece, the last the right piece and any between get the center piece, so
                // three items get left, center and right.
                if (size == 1 && j == 0)
                {
                    textView.setBackgroundResource(R.drawable.operate_whole_bg);
                } else
                if (size == 2)
                {
                    if (j == 0)
                        textView.setBackgroundResource(R.drawable.operate_left_bg);
                    else
                    if (j == 1)
                        textView.setBackgroundResource(R.drawable.operate_right_bg);
                } else
                if (j == 0)
                    textView.setBackgroundResource(R.drawable.operate_left_bg);
                else
                if (j == size - 1)
                    textView.setBackgroundResource(R.drawable.operate_right_bg);
                else
                    textView.setBackgroundResource(R.drawable.operate_center_bg);
            }
            itemContainer.addView(textView);
            // Dividers go only between neighbours, so n items get n-1 dividers.
            if (j < size - 1)
            {
                View lineView = LayoutInflater.from(context).
                        inflate(R.layout.operate_line_view, null);
                itemContainer.addView(lineView);
            }
        }
        if (popupWindow == null)
        {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            // Outside touch, together with a background drawable, lets a touch outside the window
            // close it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // The window first opens as a drop-down below the anchor, and this pre-draw hook then
        // moves it into its final place before it is drawn.
        treeObserver = itemContainer.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(preDrawListener);
        popupWindow.showAsDropDown(anchorView, 0, offsetY);
    }

    public final void setOnOperateListener(OnOperateListener operateListener)
    {
        listener = operateListener;
    }
}
