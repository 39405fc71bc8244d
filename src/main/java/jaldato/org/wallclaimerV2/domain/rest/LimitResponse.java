package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the limit on claimees and how many daily free claims a user has remaining
 */
@Getter
@Setter
public class LimitResponse {
    private int claimeesLimit;
    private int dailyFreeClaimsRemaining;

    /**
     * The only constructor needs both limits, so there is no no-argument constructor.
     */
    public LimitResponse(int claimeesLimit, int dailyFreeClaimsRemaining) {
        this.claimeesLimit = claimeesLimit;
        this.dailyFreeClaimsRemaining = dailyFreeClaimsRemaining;
    }
}
