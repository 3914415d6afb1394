/*
 * Inflates a layout holding one image view and shows that image while loading. startLoading posts
 * message 0 to a FadeHandler after 100 ms, and hideLoading removes pending messages and hides the
 * image. stopLoading and hideLoading set and clear the stopped flag that gates posting.
 */
package com.dalvinix.groupchat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvinix.groupchat.R;

/**
 * 等待滑动view 
 *
 */
public class WaitSlideViewLayout extends RelativeLayout{
    
    float spinnerAlpha = 1.0f;

    ImageView imageView;

    Handler handler = new FadeHandler(this);

    boolean fadingIn;
   
    private boolean stopped;

    private View rootView;

    public WaitSlideViewLayout(Context context){
        this(context, null);
    }

    public WaitSlideViewLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView=inflater.inflate(R.layout.wait_slide_view, this);

        imageView=(ImageView) rootView.findViewById(R.id.imageview);

    }

    public final void stopLoading()
    {
        // Only keeps later startLoading calls from posting; messages already queued stay in place.
        stopped = true;
    }

    public final void startLoading()
    {
        // The image is shown even when stopped, though no message is posted in that case.
        imageView.setVisibility(View.VISIBLE);
        if (!stopped)
            handler.sendEmptyMessageDelayed(0, 100L);
    }


    public final void hideLoading()
    {
        // Clearing stopped lets the next startLoading post again.
        stopped = false;
        handler.removeMessages(0);
        imageView.setVisibility(View.INVISIBLE);

    }

}
