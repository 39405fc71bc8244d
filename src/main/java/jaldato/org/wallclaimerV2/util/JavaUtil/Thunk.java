package jaldato.org.wallclaimerV2.util.JavaUtil;

/**
 * Callback with no arguments and no result, usable as a lambda.
 */
public interface Thunk {
    void apply();   // invoke the function
}
