// Stand-in for Firebase's FirebaseInstanceId (Firebase isn't served here). It issues this app
// instance one random registration token, as Firebase does once the instance is registered; no
// push service sends to it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
