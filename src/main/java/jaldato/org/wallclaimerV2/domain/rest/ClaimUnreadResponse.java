package jaldato.org.wallclaimerV2.domain.rest;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * this class represents which claims are unread
 */
@Getter
@Setter
public class ClaimUnreadResponse {
    /**
     * A set, so a repeated claim ID counts only once.
     */
    private Set<Long> unread;
}
