package com.facebook;

/** Stand-in for the Facebook SDK 3.x SessionState (PLAN.md). */
public enum SessionState {
    OPENED,
    CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
