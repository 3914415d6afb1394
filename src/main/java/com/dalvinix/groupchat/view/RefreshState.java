package com.dalvinix.groupchat.view;

/**
 * State of pull to refresh procedure.
 */
enum RefreshState {
/** Initial state, nothing pulled */
    RESET(0),
/** Pulling down to refresh */
    PULL_TO_REFRESH(1),
/** Pull down complete and ready to refresh */
    READY_REFRESH(2),
/** Refreshing now */
    REFRESHING(3),
/** Turn to reset state */
    TURN_TO_RESET(4),
/** Turn to refresh state */
    TURN_TO_REFRESH(5),
/** Loading more data */
    LOADING(6);

    /**
     * The codes follow declaration order, from 0 for RESET to 6 for LOADING.
     */
    private int code;

    private RefreshState(final int value) {
        this.code = value;
    }
}
