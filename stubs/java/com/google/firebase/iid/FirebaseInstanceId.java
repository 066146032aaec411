// Stand-in for Firebase's FirebaseInstanceId (Firebase isn't served here). No push service runs,
// so no token exists: both getters return null, as the real one does before a token is issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    /** The obfuscated name of getToken that some callers use. */
    public String c() {
        return getToken();
    }
}
