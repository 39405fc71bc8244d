package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.util.Objects.Report;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the response from the rest server with the info on a claim.
 */
@Getter
@Setter
public class ClaimRestResponse {
    private long id;
    private UserResponse claimer;
    private String message;
    private String content;
    private String timestampISO;
    /**
     * One entry per user the claim was sent to.
     */
    private List<UserResponse> claimees;
    private List<Long> unread;
    private List<ResponseReactionResponse> responses;
    /**
     * Lombok generates a getter for reports but no setter.
     */
    @Setter(AccessLevel.NONE)
    private List<Report> reports;
}
