/*
 * Handles the reply to an accept-join request for an ApplicantPage: it shows the page's progress
 * indicator while the request runs, then hides it and reports errors as a toast. On code 0 it adds
 * the applicant to the forum's members, raises the member count, refreshes mtime from the server
 * clock and drops the applicant from the apply list. Codes 33003 and 33004 set the user's state to
 * 2 instead. All three codes clear the stored apply message and close the page after one second.
 */
package com.dalvinix.groupchat.window;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.db.MessageDBOperator;
import com.dalvinix.groupchat.im.manager.ServerClock;
import com.dalvinix.groupchat.util.ToastUtils;

import java.util.List;

final class ApplyRequestListener implements RequestListener {

	final ApplicantPage page;

	ApplyRequestListener(ApplicantPage page) {
		this.page = page;
	}

	@Override
	public void onError(String message, String url, int responseCode) {
		page.hideProgress();
		ToastUtils.showShortToast(message);
	}

	@Override
	public void onRequest() {
		page.showProgress();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccess(Object obj, String url, int responseCode, Class dataType) {
		// The reply object is assumed to be JSONData; the code chooses which branch runs.
		int code = ((JSONData) obj).getCode();
		page.hideProgress();
		String uid = page.user.getUid();
		if (code == 0) {
			page.showHint("操作成功", 17, true);

			page.forum.setMemberCount(page.forum.getMemberCount() + 1);
			List<User> users = page.forum.getMembers();
			users.add(page.user);
			page.forum.setMembers(users);
			page.forum.setMtime(String.valueOf(ServerClock.getInstance().getCurrentTime()));

			List<User> applies = page.forum.getApplyMembers();
			// The loop stops right after the removal, because continuing a for-each over a list
			// changed inside it throws ConcurrentModificationException for standard lists.
			for (User u : applies) {
				if (u.getUid().equals(page.user.getUid())) {
					applies.remove(u);
					break;
				}
			}
			// The apply count is taken from the list size after the removal, so it stays in step
			// with the list.
			page.forum.setApplyCount(applies.size());

			MessageDBOperator.getInstance().delApplyMsg(page.forum.getId(), uid);
			page.handler.sendEmptyMessageDelayed(0, 1000);
		} else if (code == 33003) {
			page.user.setState(2);
			page.showHint("你来晚啦\nTa已经被别人抢走了", 14, false);
			MessageDBOperator.getInstance().delApplyMsg(page.forum.getId(), uid);
			page.handler.sendEmptyMessageDelayed(0, 1000);
		} else if (code == 33004) {
			page.user.setState(2);
			page.showHint("你来晚啦\nTa已经改变主意了", 14, false);
			MessageDBOperator.getInstance().delApplyMsg(page.forum.getId(), uid);
			page.handler.sendEmptyMessageDelayed(0, 1000);
		}
		// Runs for every reply code, so even an unhandled code writes the unchanged forum back to
		// the database.
		ForumDBOperator.getInstance().updateForumToDB(page.forum);
	}
}
