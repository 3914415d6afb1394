/*
 * Fetches one group's details from the server and merges them into the stored copy.
 * processForumData loads the local Forum and sends its mtime, or "0" when there is no full copy,
 * to ForumApi.getForumInfo. The callback either keeps the local copy and refreshes its join
 * status, or replaces it with the server's copy while keeping the applicants and join time. The
 * result is written back through ForumDBOperator. An instance is built either with a Handler and
 * three message codes to notify a screen, or with an XMessage that is passed to MessageManager
 * once the group is known.
 */
package com.dalvinix.groupchat.async;

import android.os.Handler;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.groupchat.api.ForumApi;
import com.dalvinix.groupchat.db.ForumDBOperator;
import com.dalvinix.groupchat.im.manager.MessageManager;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

/**
 * 获取群数据
 */
public class ForumNetworkManager {
    static final String TAG = ForumNetworkManager.class.getSimpleName();
    Forum mForum;
    Handler mHandler;
    /**
     * Codes sent to mHandler when the forum is replaced, when only relation data is refreshed, and
     * when the group is dissolved.
     */
    int mUpdateForumWhat, mUpdateRelationWhat, mForumDismissWhat;
    /**
     * Set only by the XMessage constructor; that constructor leaves mHandler null, so no Handler
     * messages are sent.
     */
    XMessage mMessage;
    
    private ForumNetworkManager(Handler handler, int updateForumWhat, int updateRelationWhat,
            int forumDismissWhat) {
        mHandler = handler;
        mUpdateForumWhat = updateForumWhat;
        mUpdateRelationWhat = updateRelationWhat;
        mForumDismissWhat = forumDismissWhat;
    }
    
    private ForumNetworkManager(XMessage message) {
        mMessage = message;
        Logger.logDebug(TAG, "update forum  by message");
    }
    
    public static ForumNetworkManager newInstance(Handler handler, int updateForumWhat,
            int updateRelationWhat, int forumDismissWhat) {
        return new ForumNetworkManager(handler, updateForumWhat, updateRelationWhat,
                forumDismissWhat);
    }
    
    public static ForumNetworkManager newInstance(XMessage message) {
        return new ForumNetworkManager(message);
    }
    
    public void processForumData(final String forumId) {
        // Null when the group is not stored yet.
        mForum = ForumDBOperator.getInstance().getForumById(forumId);
        // 初次获取群详细信息
        String mtime = "0";
        // Only a full stored copy supplies mtime; a partial or missing copy sends "0", as on a
        // first fetch.
        if (mForum != null && mForum.isFullInfo()) {
            mtime = mForum.getMtime();
        }
        ForumApi.getInstance().getForumInfo(forumId, mtime, new RequestListener() {
            public void onSuccess(Object json, String tag, int id, Class<?> clazz) {
                ForumList list = (ForumList) json;
                // Any code other than 0 and 30003, or a code-0 reply with empty data, changes
                // nothing and sends no message.
                if (list.getCode() == 0) {
                    if (list.getData().size() > 0) {
                        Forum forum = list.getData().get(0);
                        // When the reply sets useCache, the stored copy is kept and only its join
                        // status is taken from the reply.
                        boolean useCache = list.isUseCache();
                        if (useCache) {
                            mForum.setJoinStatus(forum.getJoinStatus());
                        } else {
                            if (mForum != null) {
                                // The server copy replaces the local one, so the locally held
                                // applicants are copied over, and a join time of 0 in the reply
                                // falls back to the stored value.
                                forum.setApplyMembers(mForum.getApplyMembers());
                                if (forum.getJoinTime() == 0) {
                                    forum.setJoinTime(mForum.getJoinTime());
                                }
                            }
                            mForum = forum;
                        }
                        ForumDBOperator.getInstance().insertOrReplaceForumToDB(mForum, true);
                        // 通知群详情做更新
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(useCache ? mUpdateRelationWhat
                                    : mUpdateForumWhat);
                        // For an XMessage-built instance, the held message is processed only after
                        // the group is saved; with no group it is logged and dropped.
                        if (mMessage != null) {
                            if (mForum == null) {
                                Logger.logError(TAG, "failed to update forum by message");
                            } else {
                                MessageManager.getInstance().dowithMessage(mMessage);
                            }
                        }
                    }
                } else if (list.getCode() == 30003) {
                    // For this code the stored group is flagged deleted and saved rather than
                    // removed, the dismiss code is sent, and any held message is still processed.
                    if (mForum != null) {
                        mForum.setDel(true);
                        ForumDBOperator.getInstance().insertOrReplaceForumToDB(mForum, true);
                    }
                    // 通知群详情做更新
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(mForumDismissWhat);
                    if (mMessage != null) {
                        if (mForum == null) {
                            Logger.logError(TAG, "failed to update forum by message");
                        } else {
                            MessageManager.getInstance().dowithMessage(mMessage);
                        }
                    }
                }
            }
            
            public void onRequest() {
            }
            
            // On error only a toast appears: no Handler message is sent and a held XMessage is not
            // processed.
            public void onError(String message, String info, int id) {
                ToastUtils.showShortToast(message);
            }
        });
    }
    
}
