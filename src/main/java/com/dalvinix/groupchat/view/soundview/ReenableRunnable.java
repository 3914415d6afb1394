/*
 * Posted by BisEventClickListener to turn the accept area back on one second after a tap, ending
 * that tap's block.
 */
package com.dalvinix.groupchat.view.soundview;

final class ReenableRunnable implements Runnable {
    final BisEventClickListener clickListener;

    ReenableRunnable(BisEventClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        clickListener.layout.acceptLayout.setEnabled(true);
    }
}
