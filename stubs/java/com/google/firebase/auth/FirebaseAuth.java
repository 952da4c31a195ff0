// Stand-in for Firebase Auth: one process-wide sign-in state; the user is read from the stand-in Google id token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Accepts tokens of the form "token:<account id>" or "token:<account id>|<photo url>"; the uid
     * is "uid-" + account id, so one account always gets the same uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith("token:")) {
            return Tasks.forException(new IllegalArgumentException("Unreadable id token: " + token));
        }
        String body = token.substring("token:".length());
        int bar = body.indexOf('|');
        String accountId = bar < 0 ? body : body.substring(0, bar);
        String photoUrl = bar < 0 ? null : body.substring(bar + 1);
        if (accountId.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Unreadable id token: " + token));
        }
        FirebaseUser user = new FirebaseUser("uid-" + accountId, photoUrl);
        // Sets the user without any server check of the token, unlike the real service.
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
