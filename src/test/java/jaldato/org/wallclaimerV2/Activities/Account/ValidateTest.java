/*
 * Pins the bounds of Validate's three rules with edge values. Usernames take 3 to 32 ASCII
 * letters, digits, underscores or dashes. Full names take letters with single separators, at most
 * 31 characters. Passwords take 4 to 25 characters.
 */
package jaldato.org.wallclaimerV2.Activities.Account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account rules the sign-up, log-in, username and full-name screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidateTest {

    /**
     * A new char array is all '\0', so replacing that character yields n copies of 'a'; letters(3)
     * is "aaa".
     */
    private static String letters(int n) {
        return new String(new char[n]).replace('\0', 'a');
    }

    @Test
    public void usernameHas3To32LettersDigitsUnderscoresOrDashes() {
        assertTrue(Validate.isValidNickName("ann_B-1"));
        assertTrue(Validate.isValidNickName(letters(3)));
        assertTrue(Validate.isValidNickName(letters(32)));
        assertFalse(Validate.isValidNickName(letters(2)));
        assertFalse(Validate.isValidNickName(letters(33)));
        assertFalse(Validate.isValidNickName("ann b"));
        assertFalse(Validate.isValidNickName("ann/b"));
        // A non-ASCII letter is refused even though it is a letter.
        assertFalse(Validate.isValidNickName("änn"));
    }

    @Test
    public void fullNameIsLettersWithSingleSeparatorsUnder32() {
        assertTrue(Validate.isValidFullName("Ann Smith"));
        assertTrue(Validate.isValidFullName("Anne-Marie O'Neil"));
        assertTrue(Validate.isValidFullName(letters(31)));
        // 32 letters already fail, so the limit is 31, one below the username maximum.
        assertFalse(Validate.isValidFullName(letters(32)));
        assertFalse(Validate.isValidFullName(""));
        assertFalse(Validate.isValidFullName(" Ann"));
        assertFalse(Validate.isValidFullName("J0hn"));
        assertFalse(Validate.isValidFullName("Ann--Smith"));
    }

    @Test
    public void passwordHas4To25Characters() {
        assertTrue(Validate.isValidPassword(letters(4)));
        assertTrue(Validate.isValidPassword(letters(25)));
        assertFalse(Validate.isValidPassword(letters(3)));
        assertFalse(Validate.isValidPassword(letters(26)));
        // An empty password is refused as shorter than four.
        assertFalse(Validate.isValidPassword(""));
    }
}
