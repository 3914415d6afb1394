/*
 * Fetches one user's profile and merges it into the local copy. processUserData loads the stored
 * User and requests it through UserApi.getUserInfo. On success it either refreshes only the
 * relation fields of the stored copy or replaces it with the server's copy. For the signed-in user
 * it also copies the settings and face-covered flag and updates AppCache's current user. The
 * result is saved through UserDBOperator, and the Handler is told which part changed.
 */
package com.dalvinix.groupchat.async;

import android.os.Handler;

import com.android.http.RequestManager.RequestListener;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.api.UserApi;
import com.dalvinix.groupchat.db.UserDBOperator;
import com.dalvinix.groupchat.util.ToastUtils;

public class UserNetworkManager {
    private static final String TAG = UserNetworkManager.class.getSimpleName();
    User mUser;
    Handler mHandler;
    /**
     * mUpdateUserWhat is sent when the whole user was replaced, mUpdateRelationWhat when only
     * relation fields were refreshed.
     */
    int mUpdateUserWhat, mUpdateRelationWhat;
    
    private UserNetworkManager(Handler handler, int updateUserWhat, int updateRelationWhat) {
        mHandler = handler;
        mUpdateUserWhat = updateUserWhat;
        mUpdateRelationWhat = updateRelationWhat;
    }
    
    /**
     * 获取用户详细数据
     * @param updateUserWhat  通知更新用户信息
     * @param updateRelationWhat  通知更新用户与我的关系
     */
    public static UserNetworkManager newInstance(Handler handler,
            int updateUserWhat, int updateRelationWhat) {
        return new UserNetworkManager(handler, updateUserWhat, updateRelationWhat);
    }
    
    public void processUserData(final String uid) {
        if (mUser != null && mUser.isFullInfo()) {
            mUser.getMtime();
        }
        /** 此处可以通过判断mtime来决定是否从网络获取资料 **/
        mUser = UserDBOperator.getInstance().getUserById(uid);
        UserApi.getInstance().getUserInfo(uid, new RequestListener() {
            public void onSuccess(Object json, String tag, int id, Class<?> clazz) {
                UserList list = (UserList) json;
                boolean useCache = list.isUseCache();
                if (list.getCode() == 0) {
                    if (list.getData().size() > 0) {
                        User user = list.getData().get(0);
                        // With useCache the stored profile is kept, and only the follow state,
                        // relation type and relation user come from the reply.
                        if (useCache) {
                            mUser.setFollowed(user.isFollowed());
                            mUser.setRelationType(user.getRelationType());
                            mUser.setRelationUser(user.getRelationUser());
                        } else {
                            mUser = user;
                        }
                        // For the signed-in user the reply's settings overwrite the stored ones in
                        // both branches, and the face-covered flag is taken from those settings.
                        if (AppCache.instance().isMe(mUser.getUid())) {
                            mUser.setSetting(user.getSetting());
                            mUser.setFaceCovered(user.getSetting().isFaceCovered());
                            AppCache.instance().saveCurUser(mUser);
                        }
                        UserDBOperator.getInstance().insertOrReplaceUserToDB(mUser, true);
                        // 通知用户信息更新
                        if (mHandler != null)
                            mHandler.sendEmptyMessage(useCache ? mUpdateRelationWhat
                                    : mUpdateUserWhat);
                    }
                }
            }
            
            public void onRequest() {
            }
            
            // On error only a toast appears and no Handler message is sent.
            public void onError(String message, String info, int id) {
                ToastUtils.showShortToast(message);
            }
        });
    }
}
