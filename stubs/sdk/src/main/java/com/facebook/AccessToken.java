// Stand-in for the Facebook SDK's AccessToken: no Facebook account signs in here, so there is no current token.
package com.facebook;

public class AccessToken {

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getUserId() {
        return userId;
    }
}
