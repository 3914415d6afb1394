package com.dalvinix.groupchat.view;

import com.dalvinix.groupchat.model.MessageAction;

/**
 * Receives the chosen action together with the param that was passed to obtain.
 */
public interface OnOperateListener
{
    /**
     * 信息操作
     * @param messageAction 信息操作类型
     * @param param 附加参数
     */
    void onOperate(MessageAction messageAction, Object param);

    /**
     * Shows or hides the rank icon of a forum type; listeners that keep no icons ignore it.
     */
    default void onSetRankIconVisible(int forumType, boolean visibility) {
    }
}
