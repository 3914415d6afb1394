/*
 * Fragment for one page of a guide pager, showing one of five background drawables chosen by page
 * position. instance() stores the position in the arguments, onCreate reads it back, onCreateView
 * inflates the page and finds the ImageView, and onActivityCreated, which runs after onCreateView,
 * picks the drawable and sets it on that view.
 */
package com.dalvinix.groupchat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvinix.groupchat.R;

/**
 * 视差滚动效果
 */
public class ParallaxPageFragment extends Fragment {
	/**
	 * Overwritten with the newest fragment on every instance() call.
	 */
	private static ParallaxPageFragment mMainFragment = null;
	private int mPosition = 0; // 位置
	private ImageView mGuiPicture;
	private int mResId = 0;
	private View mPageView = null; // 某一页Fragment层的根节点View

	/**
	 * 创建Fragment并绑定position参数
	 */
	public static ParallaxPageFragment instance(int position) {
		// Passing the position through arguments lets onCreate read it again when the fragment is
		// recreated.
		mMainFragment = new ParallaxPageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		mMainFragment.setArguments(args);
		return mMainFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wraps the position into five pages: for example 7 % 5 = 2 selects the third drawable. A
		// negative position stays negative in Java, matches no case, and mResId keeps 0.
		mPosition %= 5;
		switch (mPosition) {
		case 0:
			mResId = R.drawable.guidance_page_one_bg;
			break;
		case 1:
			mResId = R.drawable.guidance_page_two_bg;
			break;
		case 2:
			mResId = R.drawable.guidance_page_three_bg;
			break;
		case 3:
			mResId = R.drawable.guidance_page_four_bg;
			break;
		case 4:
			mResId = R.drawable.guidance_page_five_bg;
			break;
		}
		// mGuiPicture was set in onCreateView, which runs before this method.
		mGuiPicture.setImageResource(mResId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments(); // instance()中设置的参数
		mPosition = args.getInt("position"); // 我们得到这个Fragment被要求加载的页面
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPageView = inflater.inflate(R.layout.parallax_page_layout, container, false);
		mGuiPicture = (ImageView) mPageView.findViewById(R.id.guidance_picture);
		return mPageView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
