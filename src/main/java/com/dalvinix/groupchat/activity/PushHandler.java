/*
 * Animates the "pushed to N people" counter on the first open. Every 500 ms it adds a random step
 * until it reaches the forum's push count, then fades out the looping sound.
 */
package com.dalvinix.groupchat.activity;

import android.os.Handler;
import android.os.Message;

import com.dalvinix.groupchat.audio.SoundEffectPlayer;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;

import java.util.Random;

class PushHandler extends Handler {
private final ForumResponseActivity ctx;

PushHandler(ForumResponseActivity ctx) {
    this.ctx = ctx;
}

@Override
public void handleMessage(Message msg) {
    if (ctx.mPushNumber < ctx.mForum.getPushCount()) {
        // The step bound is half the push count, at most 10 and at least 2. A count of 30 gives
        // steps from 0 to 9, and a count of 5 gives 0 or 1. A step of 0 leaves the counter
        // unchanged for that tick.
        int rand = new Random().nextInt(ctx.mForum.getPushCount() / 2 > 10 ? 10 : ctx.mForum.getPushCount() / 2 > 1 ? ctx.mForum.getPushCount() / 2 : 2);
        int last = ctx.mForum.getPushCount() - ctx.mPushNumber;
        Logger.logDebug(null, last + " random " + rand);
        // The step is clamped to what remains, so mPushNumber never goes past the push count.
        if (rand < last) {
            ctx.mPushNumber += rand;
        } else {
            ctx.mPushNumber += last;
        }
        ctx.mPushHandler.sendEmptyMessageDelayed(0, 500);
    } else {
        SoundEffectPlayer.getInstance(ctx.mContext).fadeOut();
        // With a push count of 0 the counter stops at once, and no finished toast appears.
        if (ctx.mForum.getPushCount() != 0) {
            ToastUtils.showToast("同城朋友圈推送完毕");
        }
    }
    ctx.mPushSizeText.setText("已推送给 " + ctx.mPushNumber + "人");
}
}
