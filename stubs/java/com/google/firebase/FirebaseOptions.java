package com.google.firebase;

/** Stand-in for FirebaseOptions (firebase-common): the ids a Firebase app is set up with. */
public final class FirebaseOptions {
    public final String applicationId, apiKey, projectId, gcmSenderId;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId;
        apiKey = b.apiKey;
        projectId = b.projectId;
        gcmSenderId = b.gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static final class Builder {
        private String applicationId, apiKey, projectId, gcmSenderId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
