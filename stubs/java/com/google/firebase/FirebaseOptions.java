// Stand-in for Firebase's FirebaseOptions (Firebase isn't served here): keeps the given keys.
package com.google.firebase;

public class FirebaseOptions {
    private final String apiKey;
    private final String gcmSenderId;

    private FirebaseOptions(String apiKey, String gcmSenderId) {
        this.apiKey = apiKey;
        this.gcmSenderId = gcmSenderId;
    }

    public static class Builder {
        private String apiKey;
        private String gcmSenderId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Unlike Firebase, whose build refuses options that lack an application ID, this one never
         * fails.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(apiKey, gcmSenderId);
        }
    }
}
