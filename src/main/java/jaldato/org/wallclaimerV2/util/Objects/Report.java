/*
 * Records one report against a claim: the claim id, the report type and the id of the reporting
 * user.
 */
package jaldato.org.wallclaimerV2.util.Objects;

import jaldato.org.wallclaimerV2.ClaimReportType;

import java.io.Serializable;
import java.util.Objects;

public class Report implements Serializable {

    private long claimId;
    private ClaimReportType type;
    private long senderId;

    public Report(Long claimId, ClaimReportType type, Long senderId) {
        this.claimId = claimId;
        this.type = type;
        this.senderId = senderId;
    }

    public long getClaimId() {
        return claimId;
    }

    public ClaimReportType getType() {
        return type;
    }

    public long getSenderId() {
        return senderId;
    }

    @Override
    public int hashCode() {
        // Equality and hash cover all three fields, so a hash set holds at most one entry per
        // claim, type and reporting user.
        return Objects.hash(claimId, type, senderId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass makes instances of subclasses unequal to a plain Report.
        if (obj == null || getClass() != obj.getClass()) return false;
        final Report o = (Report) obj;
        if (claimId != o.claimId || type != o.type || senderId != o.senderId) return false;
        return true;
    }
}
