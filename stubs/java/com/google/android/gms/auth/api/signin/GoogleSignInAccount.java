// Stand-in for a signed-in Google account; Serializable so a test can return it as a result extra.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

public final class GoogleSignInAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    // Kept as a string because Uri is not Serializable.
    private final String photoUrl;

    public GoogleSignInAccount(String id, Uri photoUrl) {
        this.id = id;
        this.photoUrl = photoUrl == null ? null : photoUrl.toString();
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /**
     * The token names the account: "token:" + id, followed by "|" + photo URL when there is one,
     * so the auth stand-in can tell whose it is and keep the photo.
     */
    public String getIdToken() {
        return photoUrl == null ? "token:" + id : "token:" + id + "|" + photoUrl;
    }
}
