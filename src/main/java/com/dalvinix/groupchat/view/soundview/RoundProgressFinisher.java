/*
 * Lets RoundProgressLayout playback be paused through the Releasable interface.
 */
package com.dalvinix.groupchat.view.soundview;

import com.dalvinix.groupchat.manager.Releasable;

final class RoundProgressFinisher implements Releasable {
    @Override
    public final void release() {
        RoundProgressLayout.pause();
    }
}
