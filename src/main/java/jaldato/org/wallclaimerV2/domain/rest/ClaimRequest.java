/*
 * Request body for sending a claim to the given claimee IDs with content and rewarded-ad flag; the
 * constructor leaves message null until setMessage.
 */
package jaldato.org.wallclaimerV2.domain.rest;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClaimRequest {
    private Collection<Long> claimees;
    private String content;
    private String message;
    private boolean watchedRewardedAd;

    public ClaimRequest(Collection<Long> claimees, String content, boolean watchedRewardedAd) {
        this.claimees = claimees;
        this.content = content;
        this.watchedRewardedAd = watchedRewardedAd;
    }
}
