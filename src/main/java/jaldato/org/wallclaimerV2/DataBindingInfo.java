/*
 * Declares DataBindingInfo, an empty public class with no members.
 */
package jaldato.org.wallclaimerV2;

public class DataBindingInfo {
}
