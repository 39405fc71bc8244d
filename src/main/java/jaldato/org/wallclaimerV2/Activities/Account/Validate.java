package jaldato.org.wallclaimerV2.Activities.Account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import jaldato.org.wallclaimerV2.R;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Static input checks for the account screens, plus text watchers that rerun a check on the main
 * thread after each edit.
 */
public class Validate {

    /**
     * Check if the password is valid, password should contain at least 4 characters and maximal at 25 characters
     *
     * @param password
     * @return true if valid, and false if not valid
     */
    static boolean isValidPassword(String password) {
        // An empty password is rejected here before the length test.
        if (!password.isEmpty()) {
            // Both limits are inclusive and count UTF-16 chars, so "abcd" (4) passes and "abc" (3)
            // fails.
            return password.length() >= 4 && password.length() <= 25;
        }

        return false;
    }

    /**
     * checks if the username is legit, uses a regex and checks if the input matches the regex
     *
     * @param username username trying to register with
     * @return true if valid, and false if not
     */
    public static boolean isValidNickName(String username) {
        //REGEX TO CHECK IF WE HAVE A BASIC USERNAME
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{3,32}$");
        // matches() must cover the whole string, so this allows 3 to 32 ASCII letters, digits, '_'
        // or '-' and nothing else. "ab" and "a b" both fail.
        return (pattern.matcher(username).matches());
    }

    /**
     * little helper to check if the fullname is valid
     *
     * @param fullname fullname, the user typed in
     * @return true if valid fullname, false if not
     */
    static boolean isValidFullName(String fullname) {
        // The length limit is strict, so at most 31 chars pass. The name must start with a letter,
        // and the only separators are ' , . space -. "Anne-Marie" and "O'Neil" pass, while "" and
        // anything with digits fail. Each char after the first is either a letter or a separator
        // with the char after it, so a refused name is found without backtracking.
        return fullname.length() < 32 && Pattern.compile("^[a-zA-Z]([',. -][a-zA-Z ]|[a-zA-Z])*$").matcher(fullname).matches();
    }


    /**
     * the function adds a textWatcher to the given {@link EditText}. While the user types he character limit of a claim will be continously tested.
     * If this limit is exceeded an error is shown, letting the user know, that he needs to short his sentence
     *
     * @param claimMessage given {@link EditText} a textWatcher will be added to.
     * @param context      - necessary to grab message strings from the text-ressource bundel
     */
    public static void checkClaimMessageValidDuringTyping(EditText claimMessage, Context context) {
        // Each edit cancels the check still queued from the previous edit and posts a new one, so
        // at most one check is pending.
        claimMessage.addTextChangedListener(new TextWatcher() {

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable workRunnable;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(workRunnable);
                // The text is copied now so the queued check sees this edit's text, not whatever
                // the Editable holds later.
                String input = editable.toString();
                workRunnable = () -> isLegalClaimMessage(input, claimMessage, context);
                // With zero delay the check still runs after this callback returns, and an edit
                // made before then replaces it.
                handler.postDelayed(workRunnable, 0);
            }
        });
    }

    /**
     * small helper method used in function above..
     *
     * @param claimMessage text from claimMessage edittext
     * @param claimMessaeg the {@link EditText} the error is shown on
     * @param context      to access the ressource bundle
     * @return true if the message is legal, otherwise, false and an error will be shown
     */
    public static boolean isLegalClaimMessage(String claimMessage, EditText claimMessaeg, Context context) {
        try {
            // The limit applies to the URL-encoded UTF-8 length, not the visible length. A space
            // encodes as "+" (1 char) but "ä" as "%C3%A4" (6 chars), so 24 "ä" (144) already fail
            // while 140 ASCII letters pass.
            if (URLEncoder.encode(claimMessage, "UTF-8").length() > 140) {
                claimMessaeg.setError(context.getString(R.string.message_too_long));
                return false;
            } else {
                // Clearing the error lets a message that was shortened back under the limit lose
                // its old warning.
                claimMessaeg.setError(null);
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run. If it did, the message counts as illegal and no error is shown.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * the function adds a textWatcher to the given {@link EditText}. While the user types the should-be fullname it's tested if its likely valid.
     * if it's not valid an error will be shown directly below the fullname field.
     *
     * @param input
     * @param inputLayout
     * @param context     necessary to grab message strings from the text-ressource bundel
     */
    public static void checkFullNameValidDuringTyping(EditText input, TextInputLayout inputLayout, Context context) {
        // Same cancel-and-repost pattern as the claim check, but with a 500 ms delay, so only a
        // pause in typing triggers the check.
        input.addTextChangedListener(new TextWatcher() {

            Handler handler = new Handler(Looper.getMainLooper());
            Runnable workRunnable;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(workRunnable);
                String input = editable.toString();
                workRunnable = () -> checkFullName(input, inputLayout, context);
                //the delay should ignore the search-method-calling while still typing
                handler.postDelayed(workRunnable, 500);
            }
        });
    }

    public static void checkFullName(String fullName, TextInputLayout inputLayout, Context context) {
        // The error is cleared first, so a signed-out user never keeps a stale error.
        inputLayout.setError(null);
        // only check while a user is signed in
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        if (!isValidFullName(fullName)) {
            inputLayout.setError(context.getString(R.string.not_a_valid_full_name));
        }
    }
}
