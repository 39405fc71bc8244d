/*
 * Declares a single int constant, _all, set to zero.
 */
package jaldato.org.wallclaimerV2;

public class BR {
  public static final int _all = 0;
}
