/*
 * Combines a background image, a text view that shows only while disabled, and a DiffusionAnimView
 * into one layout inflated from XML. enable() and disable() change the image, its background and
 * the text together, and start or stop the animation. setLevel passes a level straight to the
 * animation view. onMeasure gives the animation its centre and starting ring radius whenever the
 * width changes, so the rings grow from the edge of the background image.
 */
package com.dalvinix.groupchat.view.diffusion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

/**
 * 拓播界面语音播放按钮的图片和动画的组合
 */
public class DiffusionAnimLayout extends RelativeLayout {

	private ImageView bgImage;
	private TextView stopPublishText;
	private DiffusionAnimView animView;
	private Context context;
	/**
	 * Width seen at the last centre update. It starts at 0, so the first measure that sees a
	 * non-zero width pushes a centre.
	 */
	private int lastWidth;

	public DiffusionAnimLayout(Context context) {
		this(context, null);
	}

	public DiffusionAnimLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiffusionAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout (true) makes the inflated views children of this
		// RelativeLayout, so the findViewById calls below can find them.
		inflater.inflate(R.layout.diffusion_anim_layout, this, true);
		animView = (DiffusionAnimView) findViewById(R.id.voiceAnimView);
		stopPublishText = (TextView) this
				.findViewById(R.id.stop_publish_forum);
		bgImage = (ImageView) findViewById(R.id.voiceAnimBg);
	}

	/**
	 * 设置禁用
	 */
	public final void disable() {
		stopPublishText.setVisibility(View.VISIBLE);
		animView.stop();
		bgImage.setImageResource(R.drawable.ic_disable_publish);
		bgImage.setBackgroundResource(R.drawable.img_diffusion_voice_disable);
	}

	/**
	 * 设置声音等级
	 * 
	 * @param level
	 *            等级
	 */
	public final void setLevel(int level) {
		animView.setLevel(level);
	}

	/**
	 * 设置启用
	 */
	public final void enable() {
		stopPublishText.setVisibility(View.GONE);
		animView.start();
		bgImage.setImageResource(R.drawable.ic_enable_publish);
		bgImage.setBackgroundResource(R.drawable.img_diffusion_voice_enable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth() reports the size from the last layout pass, so on the first measure it is 0
		// and equals lastWidth. The centre is set only once a real width exists, and again only
		// when that width changes.
		if (lastWidth != getWidth()) {
			lastWidth = getWidth();
			// Example: a 200 by 120 layout with an 80-wide background image gives centre (100, 60)
			// and initial radius 40.
			this.animView.setCenter(getWidth() / 2, getHeight() / 2,
					this.bgImage.getWidth() / 2);
		}
	}

}
