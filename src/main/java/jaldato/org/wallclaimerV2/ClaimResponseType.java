/*
 * Defines three constants, LIKE, DISLIKE and SURPRISE, with no fields or behaviour.
 */
package jaldato.org.wallclaimerV2;

public enum ClaimResponseType {
    LIKE,DISLIKE,SURPRISE

}
