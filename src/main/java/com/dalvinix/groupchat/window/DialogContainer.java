/*
 * A card that holds a stack of BaseFrames in frameLayout, plus a bottom bar shared by all of them:
 * two buttons, a divider, a back icon, hint text and a progress spinner. pushFrame puts a frame on
 * top; the old top slides out left while the new one slides in from the right. removeFrame slides
 * a frame out right and brings the one below back in, or dismisses the whole card when it was the
 * last frame. updateFrame fits the bottom bar to the top frame and routes clicks to it. started
 * and stopped follow the host's lifecycle, and the card is either recycled by its FrameAdapter or
 * removed from host directly.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;

import java.util.ArrayList;
import java.util.List;

public final class DialogContainer extends LinearLayout implements View.OnClickListener {

	private Button leftButton, rightButton;
	private View divider;
	private ImageView iconView;
	private TranslateAnimation slideInAnimation, slideOutAnimation, popInAnimation, popOutAnimation;
	private AnimationSet closeAnimation;
	private LayoutInflater inflater;
	private HideFrameListener hideOldListener;
	private RemoveFrameListener removeListener;
	/**
	 * Created eagerly and reused for every close animation. It ends by posting a dismiss of this
	 * card.
	 */
	private Animation.AnimationListener dismissListener = new DismissAnimationListener(this);
	
	FrameLayout frameLayout;
	LinearLayout buttonLayout, bottomLayout;
	TextView hintView;
	RelativeLayout progressLayout;
	
	/**
	 * Ordered bottom to top; the last element is the visible frame, and topFrame gives null when
	 * the list is empty.
	 */
	List<BaseFrame> frames = new ArrayList<BaseFrame>();
	
	private OnButtonClickListener buttonListener;
	FrameAdapter adapter;
	
	CardPopupWindow host;

	/**
	 * updateFrame activates a frame only when level is 0. removeFrame plays the close animation
	 * for any level of 0 or below, and dismisses at once above that.
	 */
	int level = -1;
	/**
	 * True while the top frame has at least one button text; showHint, showProgress and
	 * hideProgress do nothing otherwise.
	 */
	boolean hasButtons;
	boolean stopped, started;
	
	public DialogContainer(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.parent_frame_layout, this);
		leftButton = (Button) findViewById(R.id.button1);
		rightButton = (Button)findViewById(R.id.button2);
		divider = findViewById(R.id.divider);
		iconView = (ImageView)findViewById(R.id.leftIcon);
		frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		hintView = (TextView)findViewById(R.id.hintView);
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		iconView.setOnClickListener(this);
	}
	
	/**
	 * Example: leftText "OK" with rightText null shows only the left button with the whole-width
	 * background, and hides the divider and right button. With showBottom the bar appears after
	 * 300 ms, the length of the slide animations. With no texts the bar is hidden at once.
	 */
	private void updateFrame(BaseFrame frame, boolean showBottom) {
		final boolean leftVisible = frame.leftText != null;
		final boolean rightVisible = frame.rightText != null;
		boolean iconVisible = frame.iconResId != 0; 
		
		if (leftVisible || rightVisible) {
			if(showBottom) {
				bottomLayout.postDelayed(new ShowBottomRunnable(this), 300);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			hasButtons = true;
				
			leftButton.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
			leftButton.setText(frame.leftText);
			leftButton.setBackgroundResource(rightVisible ? R.drawable.alert_btn_left_bg : R.drawable.alert_btn_whole_bg);
			divider.setVisibility(leftVisible && rightVisible ? View.VISIBLE : View.GONE);
			rightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
			rightButton.setText(frame.rightText);
			rightButton.setBackgroundResource(leftVisible ? R.drawable.alert_btn_right_bg : R.drawable.alert_btn_whole_bg);
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
			hasButtons = false;
		}
		if (iconVisible) {
			iconView.setImageResource(frame.iconResId);
		}
		iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		
		// From here clicks on the bar go to this frame, so it must be the top frame.
		buttonListener = frame;
		
		frame.view.setVisibility(View.VISIBLE);
		hintView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		
		// Activates only when level is 0 and the card is started, and never twice.
		if (level == 0 && started && !frame.active) {
			frame.activate();
		}
		
		System.out.println("updateChildFrame   " + leftVisible + "  --  " + rightVisible + "   " + bottomLayout.getVisibility());
	}
	
	/**
	 * Each frame is deactivated and, if stopped, reset; then started is cleared through halt
	 * before the list is emptied. With fromHost the card also leaves the host.
	 */
	void clearFrames(boolean fromHost) {
		for (BaseFrame frame : frames) {
			if (frame.active) {
				frame.deactivate();
			}
			if (frame.stopped) {
				frame.reset();
			}
		}
		if (started) {
			halt();
		}
		frames.clear();
		frameLayout.removeAllViews();
		if (fromHost) host.removeCard(this);
	}
	
	private BaseFrame topFrame() {
		return  frames.size() > 0 ? frames.get(frames.size() - 1) : null;
	}
	
	/**
	 * Frames pushed later are stopped in pushFrame as well, so every frame on a stopped card stays
	 * stopped.
	 */
	protected final void stop() {
		stopped = true;
		for (BaseFrame frame : frames) {
			frame.stop();
		}
	}
	
	public final void pushFrame(BaseFrame frame) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.addView(frame.view, params);
		frame.group = this;
		
		if (stopped) {
			frame.stop();
		}
		
		// Read before the add so hide is the previous top. On the first push it is null, so no
		// animation runs and the bar shows at once.
		BaseFrame hide = topFrame();
		
		frames.add(frame);
		
		updateFrame(frame, hide != null);
		
		if (hide != null) {
			if (hide.active) {
				hide.deactivate();
			}
			// Each animation is built once and reused for every later push.
			if (slideOutAnimation == null) {
				slideOutAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				slideOutAnimation.setDuration(300);
				if (hideOldListener == null)
					hideOldListener = new HideFrameListener(this);
				slideOutAnimation.setAnimationListener(hideOldListener);
			}
			// The animation and listener are shared, so the listener is pointed at the frame being
			// hidden on every push (and hides the one it pointed at before).
			hideOldListener.setFrame(hide);
			hide.view.setVisibility(View.VISIBLE);
			hide.view.startAnimation(slideOutAnimation);
			
			if (slideInAnimation == null) {
				slideInAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				slideInAnimation.setDuration(300);
			}
			frame.view.setVisibility(View.VISIBLE);
			frame.view.startAnimation(slideInAnimation);
		}
	}
	
	/**
	 * Only the top frame is activated; an empty stack just records started.
	 */
	protected final void start() {
		started = true;
		if (frames.size() > 0) {
			frames.get(frames.size() - 1).activate();
		}
	}
	
	/**
	 * Frames not in the stack are ignored. For the last frame the card draws itself into
	 * host.animView, hides, and that snapshot rotates by -135 degrees while moving one width left
	 * and one height down. DismissAnimationListener then dismisses the card.
	 */
	public final void removeFrame(BaseFrame frame) {
		if (frame != null && frames.contains(frame)) {
			if (frames.size() == 1) {
				if (level <= 0) {
					if (closeAnimation == null) {
						closeAnimation = new AnimationSet(true);
						RotateAnimation rotateAnim = new RotateAnimation(
								0f, -135f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
						closeAnimation.addAnimation(rotateAnim);
						TranslateAnimation transAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, 
								Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
						closeAnimation.addAnimation(transAnim);
						closeAnimation.setDuration(300);
						closeAnimation.setAnimationListener(dismissListener);
					}
					// The old cache is dropped first, so getDrawingCache builds a fresh bitmap of
					// the current content.
					destroyDrawingCache();
					setDrawingCacheEnabled(true);
					host.animView.setVisibility(View.VISIBLE);
					if (!getDrawingCache().isRecycled()) {
						host.animView.setBackgroundDrawable(new BitmapDrawable(getResources(), getDrawingCache()));
					}
					setVisibility(View.INVISIBLE);
					host.animView.startAnimation(closeAnimation);
				} else {
					dismiss();
				}
			} else {
				// Removed before topFrame is read, so show is the frame below; show cannot be
				// null, as at least two frames were present.
				frames.remove(frame);
				if (frame.active) {
					frame.deactivate();
				}
				if (frame.stopped) {
					frame.reset();
				}
				if (popOutAnimation == null) {
					popOutAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
					popOutAnimation.setDuration(300);
					if (removeListener == null) {
						removeListener = new RemoveFrameListener(this);
					}
					popOutAnimation.setAnimationListener(removeListener);
				}
				// The view stays attached until popOutAnimation ends, or the next pop, when
				// RemoveFrameListener detaches it.
				removeListener.setFrame(frame);
				frame.view.setVisibility(View.VISIBLE);
				frame.view.startAnimation(popOutAnimation);
				
				BaseFrame show = topFrame();
				updateFrame(show, true);
				if (popInAnimation == null) {
					popInAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
					popInAnimation.setDuration(300);
				}
				show.view.setVisibility(View.VISIBLE);
				show.view.startAnimation(popInAnimation);
			}
		}
	}
	
	/**
	 * Clears stopped on the card, but reset on each frame clears only its active flag.
	 */
	protected final void resume() {
		stopped = false;
		for (BaseFrame frame : frames) {
			frame.reset();
		}
	}
	
	protected final void halt() {
		started = false;
		if (frames.size() > 0) {
			frames.get(frames.size() - 1).deactivate();
		}
	}
	
	/**
	 * Forwards to the top frame's onReturn; an empty stack does nothing.
	 */
	protected final void notifyReturn() {
		if (frames.size() > 0) {
			frames.get(frames.size() - 1).onReturn();
		}
	}
	
	/**
	 * With an adapter, releaseView either rebinds this card to the next position or detaches it.
	 * When no positions remain, the adapter itself is removed from host.items. Either way the host
	 * then refreshes its cards.
	 */
	public final void dismiss() {
		if (adapter == null) {
			clearFrames(true);
		} else {
			if (!adapter.releaseView(this)) {
				host.items.remove(adapter);
			}
		}
		host.refreshCards();
	}
	
	/**
	 * Returns the live list, so callers see and can change the stack directly.
	 */
	public final List<BaseFrame> getFrames() {
		return frames;
	}
	
	@Override
	public final void onClick(View v) {
		// Clicks are dropped while the stack is empty; otherwise the view id picks the code passed
		// to the top frame.
		BaseFrame frame = topFrame();
		if (buttonListener != null && frame != null) {
			if (v.getId() == R.id.leftIcon) {
				buttonListener.onButtonClick(OnButtonClickListener.ICON_BACK);
			} else if (v.getId() == R.id.button1) {
				buttonListener.onButtonClick(OnButtonClickListener.BUTTON_LEFT);
			} else if (v.getId() == R.id.button2) {
				buttonListener.onButtonClick(OnButtonClickListener.BUTTON_RIGHT);
			} else if (v.getId() == R.id.button3) {
				buttonListener.onButtonClick(OnButtonClickListener.BUTTON_ACTION);
			}
		} 
	}
	
}
