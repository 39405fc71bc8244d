/*
 * Request body reporting a claim, holding its ID and report type, both assigned through the
 * Lombok-generated setters.
 */
package jaldato.org.wallclaimerV2.domain.rest;

import jaldato.org.wallclaimerV2.ClaimReportType;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClaimReportRequest {
    private long claimId;
    private ClaimReportType type;

    public ClaimReportRequest(long claimId, ClaimReportType type) {
        this.setClaimId(claimId);
        this.setType(type);
    }
}
