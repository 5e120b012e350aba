package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Session, a sign-in service (PLAN.md). No account is signed in
 * until a test or a try gives one to signIn; then opening a session reports OPENED, and without
 * one it reports a failed login.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static GraphUser account;
    private static Session activeSession;

    final GraphUser user;

    private Session(GraphUser user) {
        this.user = user;
    }

    public static void signIn(GraphUser user) {
        account = user;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        activeSession = new Session(account);
        if (account == null) {
            callback.call(activeSession, SessionState.CLOSED_LOGIN_FAILED, new Exception("Login cancelado"));
        } else {
            callback.call(activeSession, SessionState.OPENED, null);
        }
        return activeSession;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The stand-in opens no login screen, so no result is ever its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
