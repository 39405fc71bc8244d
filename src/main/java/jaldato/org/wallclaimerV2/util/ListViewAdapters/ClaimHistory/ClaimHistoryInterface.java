/*
 * Callback through which the claim history adapter reports deleted failed claims.
 */
package jaldato.org.wallclaimerV2.util.ListViewAdapters.ClaimHistory;

import jaldato.org.wallclaimerV2.util.Objects.Claim;

public interface ClaimHistoryInterface {
    void DeleteFailedClaim(Claim claim);
}
