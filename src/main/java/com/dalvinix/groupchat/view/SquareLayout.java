/*
 * Relative layout that keeps itself square. It takes its width from the parent's width spec and
 * then measures its children with that width as an exact width and height.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize gives the spec size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED, so an unspecified width gives a 0 by 0 square.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        // !!! this is an ugly way. we should check the mode and update the size accordingly.
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);

        // The parent's height spec is discarded, so super always measures with equal exact width
        // and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
