/*
 * Full-screen popup that stacks cards, each a DialogContainer, and lets the user swipe the top
 * card of a stack away. items keeps what was added, either single cards or FrameAdapter stacks.
 * refreshCards flattens items into cards, lays the cards out with a small diagonal offset, and
 * keeps only the top card started. TouchView forwards touches to intercept, which drags and
 * rotates the top card and releases it after a long enough swipe. Closing plays an animation, and
 * its CardCloseListener tears everything down before the window is really dismissed.
 */
package com.dalvinix.groupchat.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalvinix.groupchat.R;

import java.util.ArrayList;
import java.util.List;

public final class CardPopupWindow extends PopupWindow implements View.OnClickListener, TouchInterceptor {

	Context context;

	/**
	 * Rebuilt from items by refreshCards. Index 0 is the top card: the only one left started and
	 * the only one that can be dragged.
	 */
	List<DialogContainer> cards = new ArrayList<DialogContainer>();
	/**
	 * Holds DialogContainer and FrameAdapter entries in the order they were added.
	 */
	List<Object> items = new ArrayList<Object>();

	View animView;
	TouchView contentView;
	private View closeView;
	private View closeLayout;

	/**
	 * refreshCards does nothing while this is false, so cards added before showAt are laid out
	 * when showAt sets it.
	 */
	boolean showing;
	private float centerX, centerY;
	private int screenWidth;
	private int screenHeight;
	private double rotationAngle;
	private double radius;
	private float startX;
	private float startY;
	private float density;
	private AnimationSet showAnimation;
	private AnimationSet hideAnimation;
	private DialogContainer draggedCard;

	public CardPopupWindow(Context context) {
		super(context);
		this.context = context;
		this.density = this.context.getResources().getDisplayMetrics().density;
		View v = LayoutInflater.from(this.context).inflate(R.layout.frame_window_layout, null);
		this.animView = v.findViewById(R.id.anim);
		this.contentView = (TouchView) v.findViewById(R.id.content);
		this.contentView.setListener(this);
		this.closeView = v.findViewById(R.id.closeView);
		this.closeLayout = v.findViewById(R.id.closeLayout);
		this.closeLayout.setOnClickListener(this);

		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(v);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setAnimationStyle(android.R.anim.fade_in);
	}

	final void refreshCards() {
		if (showing) {
			cards.clear();
			int size = items.size();
			// Stacks with no views left are collected here and removed from items after the loop,
			// so items is not changed while it is being indexed.
			List<FrameAdapter> emptyChats = new ArrayList<FrameAdapter>();
			for (int i = 0; i < size; i++) {
				if (items.get(i) instanceof DialogContainer) {
					cards.add((DialogContainer) items.get(i));
				} else if (items.get(i) instanceof FrameAdapter) {
					FrameAdapter stack = (FrameAdapter) (items.get(i));
					if (stack.views.size() > 0) {
						cards.addAll(stack.views);
					} else {
						emptyChats.add(stack);
					}
				}
			}
			this.items.removeAll(emptyChats);
			// Example: at density 2 the offset is 4 px, so the card at index 2 sits 8 px higher
			// and 8 px further right than the top card.
			int offset = (int) (2 * density);
			// Walks from the back, so index 0 is brought to front last and ends up on top.
			for (int i = cards.size() - 1; i >= 0; i--) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Centres a 300 by 370 dp area on the screen, which relies on showAt having stored
				// the screen size.
				params.topMargin = (this.screenHeight - (int) (370 * density)) / 2 - i * offset;
				params.leftMargin = (this.screenWidth - (int) (300 * density)) / 2 + i * offset;
				this.cards.get(i).setLayoutParams(params);
				this.cards.get(i).level = i;
				this.cards.get(i).bringToFront();
				this.cards.get(i).setVisibility(View.VISIBLE);
				// Any started card below the top one is halted, leaving only index 0 running.
				if (i > 0) {
					if (this.cards.get(i).started)
						this.cards.get(i).halt();
				}
			}
			if (this.cards.size() > 0) {
				if (!this.cards.get(0).started)
					this.cards.get(0).start();
			}
		}
	}

	/**
	 * Each animation set is loaded once and reused. Only the hide set gets a CardCloseListener, so
	 * the window goes away only after the hide animation ends.
	 */
	private void playAnimation(boolean hide) {
		if (hide) {
			if (this.hideAnimation == null) {
				this.hideAnimation = (AnimationSet) AnimationUtils.loadAnimation(this.context, R.anim.card_close_out);
				this.hideAnimation.setAnimationListener(new CardCloseListener(this));
			}
			this.closeView.startAnimation(this.hideAnimation);
		} else {
			if (this.showAnimation == null) {
				this.showAnimation = (AnimationSet) AnimationUtils.loadAnimation(this.context, R.anim.card_close_in);
			}
			this.closeView.startAnimation(this.showAnimation);
		}
	}

	/**
	 * Gives CardCloseListener access to PopupWindow's own dismiss, because the overridden dismiss
	 * only starts the hide animation.
	 */
	void dismissWindow() {
		super.dismiss();
	}

	public void show(Activity parent) {
		View v = parent.getWindow().getDecorView();
		this.showAt(v);
	}

	public void showAt(View v) {
		View pv = v.getRootView();
		// The root view's current size is used for both the window and the card margins.
		this.screenWidth = pv.getWidth();
		this.screenHeight = pv.getHeight();
		this.setWidth(this.screenWidth);
		this.setHeight(this.screenHeight);
		// Must come before refreshCards, which returns at once while showing is false.
		this.showing = true;
		this.refreshCards();
		this.showAtLocation(pv, Gravity.CENTER, 0, 0);
		this.playAnimation(false);
	}

	public void addCard(BaseFrame frame) {
		DialogContainer dialog = new DialogContainer(context);
		dialog.pushFrame(frame);
		items.add(dialog);
		contentView.addView(dialog);
		// New cards are stopped at once. refreshCards starts a card only if it ends up at index 0.
		dialog.stop();
		dialog.host = this;
		refreshCards();
	}

	public void addStack(FrameAdapter stack) {
		stack.populate(this, contentView);
		items.add(stack);
		refreshCards();
	}

	public void removeCard(DialogContainer card) {
		if (card == null)
			return;
		contentView.removeView(card);
		cards.remove(card);
		items.remove(card);
		if (card.stopped)
			card.resume();
		// Removing the last card plays the hide animation, which closes the window when it ends.
		if (cards.size() == 0) {
			playAnimation(true);
		}
	}

	@Override
	public boolean intercept(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.cards.size() > 0) {
				Rect r = new Rect(this.cards.get(0).getLeft(), this.cards.get(0).getTop(), this.cards.get(0).getRight(),
						this.cards.get(0).getBottom());
				// A press outside the top card closes the popup. A press inside it starts a drag
				// only when the first item is a stack, and the top card has an adapter and holds
				// exactly one frame.
				if (r.contains((int) evt.getX(), (int) evt.getY())) {
					if (this.items.size() > 0 && this.items.get(0) instanceof FrameAdapter) {
						if (this.cards.get(0).adapter != null && this.cards.get(0).frames.size() == 1) {
							this.draggedCard = this.cards.get(0);
							this.startX = evt.getX();
							this.startY = evt.getY();
							this.centerX = getWidth() / 2;
							this.centerY = getHeight() / 2;
							float offSetX = evt.getX() - this.centerX;
							float offSetY = evt.getY() - this.centerY;
							// radius and rotationAngle describe the touch point relative to the
							// window centre. The move step turns this vector as the finger
							// travels.
							this.radius = Math.sqrt(Math.pow(offSetX, 2) + Math.pow(offSetY, 2));
							// atan yields 0 to 90 degrees here, and the branches below map the
							// result to the touch point's quadrant. Example: offsets of -30 and
							// -30 give 45, which becomes 315 because the point is left of and
							// above the centre. With offSetX zero the float division gives
							// infinity, and the angle is 90.
							this.rotationAngle = Math.abs(Math.toDegrees(Math.atan(offSetY / offSetX)));
							if (this.startX < centerX) {
								if (this.startY < centerY) {
									this.rotationAngle = 360 - this.rotationAngle;
								}
							} else {
								if (this.startY < centerY) {
									this.rotationAngle += 180;
								} else {
									this.rotationAngle = 180 - this.rotationAngle;
								}
							}
						}
					}
				} else {
					this.dismiss();
				}
			}
		} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			float offsetX = Math.abs(evt.getX() - this.startX);
			float offsetY = Math.abs(evt.getY() - this.startY);
			// Moves under 5 dp on both axes are ignored, so a tap does not shift the card.
			if (this.draggedCard != null && (offsetX > 5 * density || offsetY > 5 * density)) {
				// The tilt is 0.2 degree per dp of horizontal travel. Dragging 100 dp right gives
				// 20 degrees, which also lowers rDegree by 20.
				float degree = (evt.getX() - this.startX) / density * 0.2f;
				float rDegree = (float) (this.rotationAngle - degree);
				float nX = evt.getX() + (float) (this.radius * Math.cos(Math.toRadians(rDegree)));
				float nY = (float) (this.radius * Math.sin(Math.toRadians(rDegree)) * -1) + evt.getY();
				this.draggedCard.setTranslationX(nX - this.centerX);
				this.draggedCard.setTranslationY(nY - this.centerY);
				this.draggedCard.setRotation(degree);
				return true;
			}
		} else if (evt.getAction() == MotionEvent.ACTION_UP) {
			if (this.draggedCard != null) {
				double distance = Math.sqrt(Math.pow(this.startX - evt.getX(), 2) + Math.pow(this.startY - evt.getY(), 2));
				// Beyond 60 dp the card counts as swiped away: it is hidden and notified, and
				// releaseView is called on the stack's first view. If releaseView returns false,
				// the stack leaves items. Then the cards are rebuilt.
				if (distance > 60 * density) {
					this.draggedCard.setVisibility(View.INVISIBLE);
					this.draggedCard.notifyReturn();
					FrameAdapter stack = this.draggedCard.adapter;
					if (!stack.releaseView(stack.views.get(0))) {
						this.items.remove(stack);
					}
					this.refreshCards();
				}
				// Transforms are cleared whether or not the card was thrown, so a short drag snaps
				// back.
				this.draggedCard.setTranslationX(0);
				this.draggedCard.setTranslationY(0);
				this.draggedCard.setRotation(0);
				this.draggedCard = null;
				// The up event is consumed only when the finger moved more than 10 dp, so shorter
				// touches are not consumed here.
				return distance > 10 * density;
			}
		}
		return false;
	}

	@Override
	public void dismiss() {
		// The real dismissal happens later, in CardCloseListener, via dismissWindow.
		this.playAnimation(true);
	}

	@Override
	public void onClick(View v) {
		if (v == this.closeLayout) {
			this.playAnimation(true);
		}
	}
}
