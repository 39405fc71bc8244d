/*
 * Represents a user in friend lists and among claim receivers, with display names, favourite and
 * pending flags, and a last-seen time in epoch seconds. Static factories build it from REST user
 * responses: they replace null full names and pictures with empty strings and turn an unparsable
 * last-seen time into 0. Sorting goes by username ignoring case. Equality needs the same id,
 * pending flag and username, plus a matching full name and picture whenever both sides have one.
 * The hash uses the id alone, which stays consistent because equal friends always share an id.
 */
package jaldato.org.wallclaimerV2.util.Objects;

import jaldato.org.wallclaimerV2.domain.rest.ExtendedUserResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.util.ISO8601;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

/**
 * A friend for {@link Claim}-receiving, friend requests and more
 */

public class Friend implements Comparable<Friend>, Serializable {

    public enum friendType {FRIEND, RECEIVED, SENT, NONE}
    public boolean selected = false;
    private String username;
    private String fullname;
    public boolean isListDivider = false;
	private long id;
    private boolean favourite = false;
    /**
     * Seconds since the epoch; 0 when the time is unknown or could not be parsed.
     */
    private long lastseen;
    private String profilePicture = "";
    private boolean isPending = false;
	public friendType type = friendType.NONE;

	//Constructor
    public Friend(long id, String username) {
        this.id = id;
        this.username = username;
    }

    public Friend(long id, String username, String fullname) {
        this.id = id;
        this.username = username;
        this.fullname = fullname;
    }

    public static Friend fromUserResponse(UserResponse u) {
        Friend res = new Friend(u.getId(), u.getUsername());
        res.setFullname(u.getFullname() ==null?"":u.getFullname());
        res.setProfilePicture(u.getProfilePicture() !=null?u.getProfilePicture():"");
        return res;
    }

    public static Friend fromExtendedUserResponse(ExtendedUserResponse u) {
        Friend res = new Friend(u.getId(), u.getUsername());
        res.setFullname(u.getFullname() == null ? "" : u.getFullname());
        res.setProfilePicture(u.getProfilePicture() != null ? u.getProfilePicture() : "");
        try {
            // Turns the ISO8601 text into epoch milliseconds and then into seconds; any exception,
            // such as one from null or malformed text, leaves it at 0.
            res.setLastseen((ISO8601.toCalendar(u.getLastSeenISO()).getTimeInMillis()) / 1000);
        } catch (Exception ex) {
            res.setLastseen(0);
        }
        return res;
    }


	public String getUsername() {
		return username;
	}

    public String getFullname() { return fullname; }

    public void setFullname(String fullname) { this.fullname = fullname; }

	public long getId() { return id; }

    public boolean isPending() { return isPending; }
    /**
     * Sets type to SENT whether pending is true or false.
     */
    public void setPending(boolean pending) { isPending = pending; type = friendType.SENT; }

	public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }

    public void setLastseen(long lastseen) { this.lastseen = lastseen; }
    public void setLastseen(String iso8601) {
        try {
            final Calendar c = ISO8601.toCalendar(iso8601);
            this.lastseen = (c.getTimeInMillis())/ 1000;
        } catch (Exception ex) {
            this.lastseen = 0;
        }
    }
    public long getLastseen() { return lastseen; }

    public void setProfilePicture(String filename) { this.profilePicture = filename; }
    public String getProfilePicture() { if (profilePicture==null) return ""; return profilePicture; }

	@Override
	public boolean equals(Object f) {
		
		if (f == null) return false;
		if (!Friend.class.isAssignableFrom(f.getClass())) return false;
        final Friend j = (Friend) f;

        // Pictures are compared only when both are non-null, so a null picture matches any
        // picture.
        if (j.profilePicture != null && this.profilePicture != null)
            if (!j.profilePicture.equals(this.profilePicture)) return false;
        // When both sides have a full name it must match as well; if either side lacks one, only
        // the id, pending flag and username decide.
        if (j.fullname != null && this.fullname != null) {
            if (j.getId() == this.getId() && j.isPending() == this.isPending() && j.getFullname().equals(this.getFullname()) && j.getUsername().equals(this.getUsername()))
                return true;

            return false;
        }

		if (j.getId() == this.getId() && j.isPending() == this.isPending() && j.getUsername().equals(this.getUsername()))
			return true;
		
		return false;
	}

	@Override
	public int hashCode() {

		// Hashing the id alone is enough because every pair of equal friends has the same id.
		return Objects.hash(this.getId());
	}

	@Override
	public int compareTo(Friend another) {
        // Case-insensitive, so "bob" and "Bob" compare as 0 even when their ids differ.
        return this.getUsername().compareToIgnoreCase(another.getUsername());
		
	}

	@Override
	public String toString() {

        // For example "Ann Lee, @ann"; a null or empty full name gives the bare username.
        if (fullname != null && !fullname.isEmpty()) return fullname + ", @" + username;
		return username;
	}


}
