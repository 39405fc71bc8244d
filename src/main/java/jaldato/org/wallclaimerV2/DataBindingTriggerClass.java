/*
 * Declares an empty public class with no members.
 */
package jaldato.org.wallclaimerV2;

public class DataBindingTriggerClass {
}
