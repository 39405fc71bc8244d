/*
 * Records one user's response of a given type to a claim, with an optional sender name for
 * display.
 */
package jaldato.org.wallclaimerV2.util.Objects;

import jaldato.org.wallclaimerV2.ClaimResponseType;

import java.io.Serializable;
import java.util.Objects;

public class ResponseReaction implements Serializable {

    private long claimId;
    private ClaimResponseType type;
    private long senderId;
    private String senderName;

    public ResponseReaction(Long claimId, ClaimResponseType type, Long senderId) {
        this.claimId = claimId;
        this.type = type;
        this.senderId = senderId;
    }

    public ResponseReaction(Long claimId, ClaimResponseType type, Long senderId, String senderName) {
        this.claimId = claimId;
        this.type = type;
        this.senderId = senderId;
        this.senderName = senderName;
    }

    public long getClaimId() {
        return claimId;
    }

    public ClaimResponseType getType() {
        return type;
    }

    public long getSenderId() {
        return senderId;
    }

    /**
     * A reaction built without a name reads as empty text.
     */
    public String getSenderName() { if (senderName == null) return ""; return senderName; }

    @Override
    public int hashCode() {
        // The sender name is left out of hash and equality, so reactions that differ only in name
        // collapse to one in Claim's HashSet-based deduplication.
        return Objects.hash(claimId, type, senderId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass makes instances of subclasses unequal to a plain ResponseReaction.
        if (obj == null || getClass() != obj.getClass()) return false;
        final ResponseReaction o = (ResponseReaction) obj;
        if (claimId != o.claimId || type != o.type || senderId != o.senderId) return false;
        return true;
    }
}
