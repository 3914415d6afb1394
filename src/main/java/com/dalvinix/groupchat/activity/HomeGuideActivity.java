/*
 * Plays an intro where four guide texts slide up and fade in one after another, staggered by their
 * index. Tapping the experience image cancels the current animation set and opens MainActivity.
 */
package com.dalvinix.groupchat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeGuideActivity extends BaseActivity {
	AnimationSet mAnimationSet;
	private RelativeLayout mGuideLayout;
	private RelativeLayout mGuideTextLayout;
	private ImageView mExperienceImage;

	@Override
	protected void initEvents() {
		initGuideLayout();
	}

	private void initGuideLayout() {
		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add((TextView) findViewById(R.id.guide_text_01));
		textViews.add((TextView) findViewById(R.id.guide_text_02));
		textViews.add((TextView) findViewById(R.id.guide_text_03));
		textViews.add((TextView) findViewById(R.id.guide_text_04));
		mExperienceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mAnimationSet holds only the most recently built set, which after the loop
				// belongs to the fourth text.
				mAnimationSet.cancel();
				SysApplication.startActivity(mContext, MainActivity.class);
			}
		});
		// Each text is hidden and then animated with its index as the delay step, so the four
		// start at 0, 1200, 2400 and 3600 ms.
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setVisibility(View.INVISIBLE);
			translate(textViews.get(i), i);
		}
	}

	private void translate(final TextView view, int timeIndex) {
		// Each call replaces the field with a new set, so it always refers to the last text
		// animated.
		mAnimationSet = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		// The Y values are offsets: the text starts 400 px lower than its final offset and moves
		// up into place.
		Animation translateAnimation = new TranslateAnimation(0, 0, (view.getPaddingTop() + 400), view.getPaddingTop());
		translateAnimation.setDuration(1500);
		alphaAnimation.setDuration(1300);
		// Fill-after keeps the end position and full opacity once each part of the set finishes.
		translateAnimation.setFillAfter(true);
		alphaAnimation.setFillAfter(true);
		translateAnimation.setStartOffset(1200 * timeIndex);
		alphaAnimation.setStartOffset(1200 * timeIndex);
		mAnimationSet.addAnimation(translateAnimation);
		mAnimationSet.addAnimation(alphaAnimation);
		view.startAnimation(mAnimationSet);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is made visible only when its own set ends, so it stays visible after
				// the animation.
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.guide_view_layout);
		mGuideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
		mGuideTextLayout = (RelativeLayout) findViewById(R.id.guide_text_layout);
		mExperienceImage = (ImageView) findViewById(R.id.experience);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
	}
}
