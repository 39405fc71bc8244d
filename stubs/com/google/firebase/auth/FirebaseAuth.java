// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth), a sign-in service
// that no registry serves. Accounts are kept in memory for the life of the process: e-mail accounts
// with their passwords, and Google accounts signed in through a credential from GoogleAuthProvider.
// A signed-in user's ID token is "stub-id-token:" + uid (the backend stand-in accepts exactly that).
// Failures come back as failed Tasks whose exception message says why; a wrong password and a
// malformed e-mail as FirebaseAuthInvalidCredentialsException.
// Driver hook: markEmailVerified(email) does what clicking the link in the verification mail does.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Account {
        final String uid;
        final String email;
        final String password;
        boolean emailVerified;

        Account(String uid, String email, String password, boolean emailVerified) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.emailVerified = emailVerified;
        }
    }

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Marks the e-mail account's address verified, as the link in its verification mail would. */
    public static void markEmailVerified(String email) {
        synchronized (INSTANCE) {
            Account account = INSTANCE.accountsByEmail.get(normalize(email));
            if (account == null) {
                throw new IllegalArgumentException("unknown user: " + email);
            }
            account.emailVerified = true;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Signs in the Google account the credential's ID token names; its first sign-in creates the user. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.googleIdToken;
        if (token == null || !token.startsWith(GoogleSignInAccount.ID_TOKEN_PREFIX)) {
            return Tasks.forException(new Exception("invalid Google ID token: " + token));
        }
        String googleId = token.substring(GoogleSignInAccount.ID_TOKEN_PREFIX.length());
        String uid = UUID.nameUUIDFromBytes(("google:" + googleId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        Account account = accountsByUid.get(uid);
        if (account == null) {
            account = new Account(uid, null, null, true);
            accountsByUid.put(uid, account);
        }
        return signIn(account);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isWellFormed(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("malformed e-mail: " + email));
        }
        Account account = accountsByEmail.get(normalize(email));
        if (account == null) {
            return Tasks.forException(new Exception("unknown user: " + email));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("wrong password for " + email));
        }
        return signIn(account);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isWellFormed(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("malformed e-mail: " + email));
        }
        if (accountsByEmail.containsKey(normalize(email))) {
            return Tasks.forException(new Exception("e-mail already in use: " + email));
        }
        Account account = new Account(UUID.randomUUID().toString().replace("-", ""), normalize(email), password, false);
        accountsByEmail.put(account.email, account);
        accountsByUid.put(account.uid, account);
        return signIn(account);
    }

    /** The reset mail itself is the mail user's part; here only the address is checked. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isWellFormed(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("malformed e-mail: " + email));
        }
        if (!accountsByEmail.containsKey(normalize(email))) {
            return Tasks.forException(new Exception("unknown user: " + email));
        }
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(Account account) {
        currentUser = new FirebaseUser(account.uid, account.email, account.emailVerified);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    private static boolean isWellFormed(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }
}
