// Stand-in for Firebase's FirebaseInstanceId (needs Google Play services and Firebase's servers):
// one instance per process keeping a token it makes (a random id) on first use.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // This is never null here, while Firebase's getToken gives null until a token is fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
