// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): the real one needs the
// maker's project keys and Google's servers. Initialising only makes the one instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
