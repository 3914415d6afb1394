/*
 * Base for one panel stacked inside a DialogContainer. The constructor builds the panel's view
 * through the subclass's createView. The container sets group when the frame is pushed, and after
 * that pushFrame, dismiss, showHint and the progress methods forward to it. The icon id and the
 * two button texts tell the container which bottom controls to show: a null text or a zero id
 * hides that control. The container sets active and stopped as the frame gains or loses the top of
 * the stack, and as the card is stopped or resumed.
 */
package com.dalvinix.groupchat.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 面板基类
 */
public abstract class BaseFrame implements OnButtonClickListener {
	
	private Context context;

	View view;
	String leftText, rightText;
	int iconResId;
	
	protected boolean active;
	protected boolean stopped;
	
	DialogContainer group;
	
	/**
	 * createView runs inside this constructor, before any subclass field initializers. A field it
	 * assigns must therefore have no initializer of its own, or that initializer will overwrite
	 * it.
	 */
	public BaseFrame(Context context, int iconResId, String leftText, String rightText) {
		this.context = context;
		this.iconResId = iconResId;
		this.leftText = leftText;
		this.rightText = rightText;
		view = createView(LayoutInflater.from(context));
	}
	
	public abstract View createView(LayoutInflater inflater);
	
	protected void reset() {
		active = false;
	}
	
	/**
	 * group is null until this frame has been pushed, so this and the other group helpers need a
	 * prior pushFrame.
	 */
	public final void pushFrame(BaseFrame frame) {
		group.pushFrame(frame);
	}
	
	public final void attachAdapter(FrameAdapter adapter) {
		group.host.addStack(adapter);
	}
	
	/**
	 * Does nothing unless the top frame has button texts. Otherwise it hides the buttons, then
	 * shows the hint at size sp. The dismiss argument only sets the hint view's enabled state.
	 */
	public final void showHint(String text, int size, boolean dismiss) {
		if (group.hasButtons) {
			if (group.buttonLayout.getVisibility() == View.VISIBLE)
				group.buttonLayout.setVisibility(View.INVISIBLE);
			if (group.hintView.getVisibility() == View.VISIBLE)
				group.hintView.setVisibility(View.INVISIBLE);
			group.hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			group.hintView.setText(text);
			group.hintView.setVisibility(View.VISIBLE);
			group.hintView.setEnabled(dismiss);
		}
	}
	
	protected final void stop() {
		stopped = true;
	}
	
	protected void activate() {
		active = true;
	}
	
	protected final void deactivate() {
		active = false;
	}
	
	protected void onReturn() {
	}
	
	public final void dismiss() {
		group.removeFrame(this);
	}
	
	public final void showProgress() {
		if (group.hasButtons) {
			if (group.buttonLayout.getVisibility() == View.VISIBLE)
				group.buttonLayout.setVisibility(View.INVISIBLE);
			if (group.hintView.getVisibility() == View.VISIBLE)
				group.hintView.setVisibility(View.INVISIBLE);
			group.progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restores only views left INVISIBLE by showProgress or showHint. A hint that updateFrame set
	 * GONE stays gone.
	 */
	public final void hideProgress() {
		if (group.hasButtons) {
			if (group.buttonLayout.getVisibility() == View.INVISIBLE)
				group.buttonLayout.setVisibility(View.VISIBLE);
			if (group.hintView.getVisibility() == View.INVISIBLE)
				group.hintView.setVisibility(View.VISIBLE);
			group.progressLayout.setVisibility(View.GONE);
		}
	}
	
	public final Context getContext() {
		return context;
	}
	
}
