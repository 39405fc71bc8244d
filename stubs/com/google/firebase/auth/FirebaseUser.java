// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), a sign-in service
// that no registry serves: a signed-in user of the FirebaseAuth stand-in. isEmailVerified is the
// state at sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final boolean emailVerified;

    FirebaseUser(String uid, String email, boolean emailVerified) {
        this.uid = uid;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The ID token the backend stand-in accepts; it never expires, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stub-id-token:" + uid));
    }

    /** Delivering the mail is the mail user's part: FirebaseAuth.markEmailVerified stands for its link. */
    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new Exception("user has no e-mail address"));
        }
        return Tasks.forResult(null);
    }
}
