package com.dalvinix.groupchat.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 列表在顶部时向下拖动的处理：拖动时平移列表，松手后按拖动距离决定切换或复位
 */
class MainActivity$8 implements View.OnTouchListener {
	float downX;

	float downY;

	Boolean dragDown;

	float lastTouchY;

	boolean topDown;
	final /* synthetic */ MainActivity this$0;

	MainActivity$8(MainActivity mainactivity1) {
		this$0 = mainactivity1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case 0:
			// A pull is armed only when the list is untranslated and at its very top, or has no
			// children.
			topDown = this$0.mListView.getTranslationY() == 0.0F
					&& this$0.mListView.getFirstVisiblePosition() == 0
					&& (this$0.mListView.getChildAt(0) == null || this$0.mListView
							.getChildAt(0).getTop() == 0);
			downY = motionevent.getY();
			downX = motionevent.getX();
			lastTouchY = downY;
			dragDown = null;
			break;

		case 1: // '\001'
		case 3: // '\003'
			if (topDown) {
				// Release threshold is 100×density px (300 px at density 3). Shorter pulls snap
				// back via message 1.
				if (lastTouchY - downY > 100F * this$0.mDensity) {
					MainActivity.access$7(this$0, true);
				} else {
					this$0.mTranslateHandler.sendEmptyMessage(1);
				}
				break;
			}
			break;

		case 2: // '\002'
			// Direction is decided once per gesture, after slop. Horizontal movement first rules
			// out a pull.
			if (dragDown == null) {
				if (Math.abs(motionevent.getY() - downY) > this$0.mListView.touchSlopY) {
					if (motionevent.getY() > downY) {
						dragDown = true;
						if (dragDown && topDown) {
							motionevent.setAction(3);
						}
					} else {
						dragDown = false;
					}
				} else if (Math.abs(motionevent.getX() - downX) > this$0.mListView.touchSlopX) {
					dragDown = false;
				}
			}
			if (dragDown != null && topDown && dragDown && downY >= 0
					&& motionevent.getY() != lastTouchY
					&& motionevent.getY() >= downY) {
				// The list follows the finger at half distance.
				MainActivity.access$2(this$0, (motionevent.getY() - downY) / 2);
				lastTouchY = motionevent.getY();
			}
			
			break;

		default:
			break;
		}

		if(dragDown!=null&&topDown&&dragDown&&motionevent.getAction ()!=MotionEvent.ACTION_CANCEL)
		return true;
		else
		return false;
	}
}
