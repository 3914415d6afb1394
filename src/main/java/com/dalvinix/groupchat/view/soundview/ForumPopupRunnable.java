/*
 * Shows a small bubble above SoundRecordLayout's accept area for a stored BisEvent forum;
 * refreshBisBadge posts it one second ahead. It plays a sound and shows the forum owner's avatar.
 * A tap on the bubble goes to BisPopupClickListener, and PopupDismissRunnable hides it after 3.5
 * seconds. The new PopupWindow is stored on the layout so the next run can see whether a bubble is
 * still showing.
 */
package com.dalvinix.groupchat.view.soundview;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dalvinix.core.model.common.Forum;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.view.avatar.UserHeadView;

final class ForumPopupRunnable implements Runnable {
	private final Forum forum;
	final SoundRecordLayout layout;

	ForumPopupRunnable(SoundRecordLayout soundRecordLayout, Forum bisForum) {
		this.forum = bisForum;
		this.layout = soundRecordLayout;
	}

	@Override
	public final void run() {
		try {
			// While an earlier bubble is still on screen the run does nothing, so repeated badge
			// refreshes do not stack bubbles.
			if (layout.popupWindow == null
					|| !layout.popupWindow.isShowing()) {
				// The forum is looked up again in AppCache by id; if the cache no longer holds it,
				// neither the sound nor the bubble appears.
				Forum popupForum = AppCache.instance().getForumById(
						forum.getId());
				if (popupForum != null) {
					SoundEffectPlayer.getInstance(layout.context).play(
							layout.context, R.raw.new_apply);
					View popupView = LayoutInflater.from(layout.context)
							.inflate(R.layout.forum_toast_popup_layout, null);
					UserHeadView headView = (UserHeadView) popupView
							.findViewById(R.id.user_head);
					// The maximum corner radius makes the avatar render as a circle.
					headView.setCorner(Float.MAX_VALUE, 0, false);

					ImageHelper.displayUserAvatar(
							headView,
							ToolHelper.getSoundAvatarUrl(popupForum.getUser()
									.getUid(), popupForum.getUser()
									.getAvatartime()));
					// The window is 66 dp wide and 67 dp tall, and its height is read back below
					// to place it.
					layout.popupWindow = new PopupWindow(popupView);
					layout.popupWindow.setHeight(ToolHelper.dpToPx(
							layout.context, 67));
					layout.popupWindow.setWidth(ToolHelper.dpToPx(
							layout.context, 66));
					layout.popupWindow.setBackgroundDrawable(layout
							.getResources().getDrawable(
									R.drawable.ic_forum_toast_popup));
					layout.popupWindow
							.setAnimationStyle(R.style.popwin_anim_style);
					layout.popupWindow.setFocusable(true);
					layout.popupWindow.setOutsideTouchable(true);
					int[] location = new int[2];
					layout.acceptLayout.getLocationOnScreen(location);
					try {
						// x is the area's left edge minus half its width, and y is its top minus
						// the bubble height plus 13 dp. For example, take an area at (100, 1800)
						// that is 200 px wide, with 67 dp = 201 px and 13 dp = 39 px at 3x
						// density. The bubble then goes to (0, 1638), overlapping the area's top
						// by 39 px.
						layout.popupWindow
								.showAtLocation(
										layout.acceptLayout,
										Gravity.NO_GRAVITY,
										location[0]
												- layout.acceptLayout
														.getWidth() / 2,
										location[1]
												- layout.popupWindow
														.getHeight()
												+ ToolHelper
														.dpToPx(layout.context,
																13));
					} catch (Exception e) {
						e.printStackTrace();
					}
					popupView
							.setOnClickListener(new BisPopupClickListener(layout));
					// If the user never taps the bubble, it hides itself after 3500 ms.
					popupView.postDelayed(new PopupDismissRunnable(layout),
							3500);
				}
			}
		} catch (Exception e) {
			// Any failure while building or showing the bubble is only printed, so nothing
			// propagates to the handler that ran this.
			e.printStackTrace();
		}
	}
}
