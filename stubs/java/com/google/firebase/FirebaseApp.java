// Stand-in for Firebase's FirebaseApp (Firebase isn't served here): remembers the options given.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        sDefault = new FirebaseApp(options);
        return sDefault;
    }
}
