package com.dalvinix.groupchat.activity;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator$AnimatorListener;

/**
 * 平移动画结束后通知actionbar和列表切换状态
 */
class MainActivity$9 implements Animator$AnimatorListener {
	private final boolean orientation;
	final /* synthetic */ MainActivity this$0;

	MainActivity$9(MainActivity mainactivity1, boolean flag) {
		this$0 = mainactivity1;
		orientation = flag;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// Both views get the same flag so they switch together. Start, repeat and cancel do
		// nothing here.
		this$0.mActionBar.onTranslateFinished(orientation);
		this$0.mDoubanEventListView.onTranslateFinished(orientation);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}
}
