package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's push-service instance id, which no registry serves: it hands out one
 * random token per process, as the service hands out one per installation.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
