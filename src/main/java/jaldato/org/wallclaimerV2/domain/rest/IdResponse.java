package jaldato.org.wallclaimerV2.domain.rest;

/**
 * This class represents the response from the rest server holding the id of a stored item. No
 * caller reads it, so it has no fields.
 */
public class IdResponse {
}
