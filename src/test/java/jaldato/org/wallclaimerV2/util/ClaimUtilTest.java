/*
 * Tests ClaimUtil's stored claim list and its picture folder. Claims added one at a time are kept
 * newest-added first. onlyKeepValidFiles deletes pictures in CACHE_HISTORY that have no stored
 * claim and keeps the rest. Update and remove find the stored claim by id. A second test turns a
 * REST claim response whose timestamp has microseconds into a Claim.
 */
package jaldato.org.wallclaimerV2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import jaldato.org.wallclaimerV2.domain.rest.ClaimRestResponse;
import jaldato.org.wallclaimerV2.util.Objects.Claim;

/** The stored claim list the sending and history jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClaimUtilTest {

    /**
     * Reads the stored list and returns its ids in stored order, so the assertions check order as
     * well as membership.
     */
    private static List<Long> storedIds(Context context) {
        List<Long> ids = new ArrayList<>();
        for (Claim claim : ClaimUtil.getClaimsFromMemory(context)) {
            ids.add(claim.getClaimID());
        }
        return ids;
    }

    @Test
    public void newClaimsGoFirstOlderOnesAndTheirPicturesStay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Claim second = new Claim(2L);
        // Adds claims 1, 2 and 3 in that order, each with a 4x4 picture, so claims 1 to 3 have
        // their pictures stored.
        for (Claim claim : List.of(new Claim(1L), second, new Claim(3L))) {
            ClaimUtil.add_extra_claim_and_save(app, claim);
            ClaimUtil.savePictureOfClaim(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), claim);
        }
        File images = new File(app.getFilesDir(), ClaimUtil.CACHE_HISTORY);
        // A picture with no matching claim; createNewFile returns false if it already exists,
        // which fails the test.
        assertTrue(new File(images, "99.jpg").createNewFile());
        ClaimUtil.onlyKeepValidFiles(app);
        // The last-added claim comes first: 3, 2, 1.
        assertEquals(List.of(3L, 2L, 1L), storedIds(app));
        assertTrue(new File(images, "1.jpg").exists());
        assertFalse(new File(images, "99.jpg").exists());

        second.setSendStatus(Claim.SendStatus.FAILED);
        ClaimUtil.update_claim_and_save(app, second);
        // Removes by a new Claim(3L) object, so removal matches by id, not by identity.
        ClaimUtil.remove_claim_and_save(app, new Claim(3L));
        assertEquals(List.of(2L, 1L), storedIds(app));
        // With 3 gone, claim 2 is first, and its FAILED status shows that the update replaced the
        // stored copy.
        assertEquals(Claim.SendStatus.FAILED, ClaimUtil.getClaimsFromMemory(app).get(0).getSendStatus());
    }

    @Test
    public void aTimestampWithMicrosecondsKeepsItsTime() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes.
        ClaimRestResponse response = new Gson().fromJson("{id: 5, claimer: {id: 1, username: 'bob'}, claimees: [], responses: [],"
                + " timestampISO: '2024-05-01T10:15:30.123456+0000'}", ClaimRestResponse.class);
        // The 123456 microseconds must come out as 123 ms, and +0000 must be read as UTC.
        assertEquals(Instant.parse("2024-05-01T10:15:30.123Z").toEpochMilli(),
                ClaimUtil.createClaimObject(response).getCalenderTimeStamp().getTimeInMillis());
    }
}
