/*
 * One reaction to a claim from the server: claim, sender, ISO timestamp string and response type.
 */
package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.ClaimResponseType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResponseReactionResponse {
    private Long claimId;
    private Long senderId;
    private String timestampISO;
    private ClaimResponseType type;
}
