/*
 * Holds one mutable int that callers share by reference, so each sees the others' updates.
 */
package jaldato.org.wallclaimerV2.util;

public class PositionHolder {
    public int position;
}
