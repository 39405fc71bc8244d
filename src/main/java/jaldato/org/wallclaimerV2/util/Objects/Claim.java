/*
 * Holds one claim message with its sender, receivers, timestamps, unread list, response reactions,
 * reports and local send status. It answers per-user questions about a given user id: whether that
 * user sent the claim, received it, or both, and "both" decides whether the claim needs
 * duplication. Equality and hashing use only the claim id and the send status, so one claim id in
 * two send states gives two unequal objects. The reaction list is kept free of duplicates by
 * rebuilding it through a HashSet on each set, add and remove, which loses its order.
 */
package jaldato.org.wallclaimerV2.util.Objects;

import android.content.Context;

import jaldato.org.wallclaimerV2.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Claim implements Serializable {

	/**
	 * Status of sending a claim.
	 */
	public enum SendStatus {
	    FAILED,
	    SENDING,
	    SENT,
	    NONE
    }

	private long claimID;

	private String message;

	private Friend sender;
	private List<Friend> receivers;

	/**
	 * The same timestamp held as text, returned unchanged by getReadableTimeStamp, and as a
	 * Calendar, returned by getCalenderTimeStamp; nothing here keeps the two in step.
	 */
	private String iso8601_string;
	private Calendar iso8601_calendar;
	private List<Long> unread;

    private List<ResponseReaction> responseReactions = new ArrayList<>();
    private List<Report> reports = new ArrayList<>();

    /**
     * Starts as NONE; it takes part in equals and hashCode, so changing it also changes the
     * claim's hash.
     */
    private SendStatus sendStatus = SendStatus.NONE;
	
	//Constructors
	public Claim(Long claimID) {
		// Only the id is set: message, sender, receivers, timestamps and unread stay null, while
		// reactions and reports keep their empty defaults.
		this.claimID = claimID;
	}


	/**
	 * Lists are stored as given, not copied, so later changes made through the caller's references
	 * show up here.
	 */
	public Claim(Long claimID, String iso8601_string, Calendar iso8601_calendar, Friend sender, List<Friend> receivers, String message, List<Long> unread, List<ResponseReaction> responseReactions, List<Report> reports) {
		this.claimID = claimID;
		this.iso8601_string = iso8601_string;
		this.iso8601_calendar = iso8601_calendar;
		this.sender = sender;
        this.receivers = receivers;
		this.message = message;
		this.unread = unread;
		this.responseReactions = responseReactions;
		this.reports = reports;
	}
	
	public long getClaimID() {
		return claimID;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void setSender(Friend sender) {
		this.sender = sender;
	}

	public void setReceivers(List<Friend> receivers) {
		this.receivers = receivers;
	}
	
	public String getMessage() {
		if (message == null) return "";
		try {
			// Stored text is URL-encoded; for example "hi%21+you" decodes to "hi! you". Malformed
			// escapes throw IllegalArgumentException and end in an empty string, as a null message
			// does.
			return URLDecoder.decode(message, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public String getSentToText(Context c) {
		final StringBuilder s = new StringBuilder();
		s.append(c.getString(R.string.To) + " ");
		// Sorts the stored receiver list in place by case-insensitive username through
		// Friend.compareTo, so the new order stays for every holder of that list.
		Collections.sort(receivers);
		for(final Friend r : receivers) {
			s.append(r.getUsername());
			s.append(", ");
		}
		// Cuts the trailing ", " left by the loop; with receivers "b" and "A" the result is the To
		// string, a space, then "A, b".
		return s.substring(0, s.length() - 2);
	}

    public String getReceivedFromText() {
        if (sender != null) return sender.getUsername();
        return "";
    }

	public boolean isSentByMyself(long userid) {
		if (receivers == null || receivers.isEmpty()) return false;
		// a claim without a known sender counts as sent by this user
		if (sender == null) return true;
		return userid == sender.getId();
	}

    public boolean isReceivedByMyself(long userid) {
        if (receivers == null) return false;
        boolean isInReceivers = false;
        for(final Friend f : receivers) {
            if (f.getId() == userid) {
                isInReceivers = true;
                break;
            }
        }
        // An empty receiver list counts as received by every user; otherwise the user id must
        // appear among the receivers.
        if (receivers.size() == 0 || isInReceivers) return true;
        return false;
    }

    public boolean needsDuplication(long userid) {
        // True only when receivers are non-empty, the user is among them, and the sender is that
        // user or is unknown.
        return isSentByMyself(userid) && isReceivedByMyself(userid);
    }

	public Friend getSender() {
		return sender;
	}
	
	public String getSendersUsername() {
		if (sender != null) return sender.getUsername();
		return "";
	}

	public List<Friend> getReceivers() {
		return receivers;
	}

	public String getReadableTimeStamp() {
		return iso8601_string;
	}

	public Calendar getCalenderTimeStamp() {
		return iso8601_calendar;
	}

	public List<Long> getUnread() {
		return  unread;
	}

	@Override
	public boolean equals(Object c) {
		
		if (c == null) return false;
		if (!Claim.class.isAssignableFrom(c.getClass())) return false;
		final Claim checkClaim = (Claim) c;
		
		// Message, people and reactions play no part; the id and send status alone decide.
		if (checkClaim.getClaimID() == this.getClaimID() && checkClaim.getSendStatus() == this.getSendStatus()) return true;
		
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(claimID, sendStatus);
	}

	@Override
	public String toString() {

		final String name = "From : " + getSendersUsername();

		return "Claim: " + name;
	}

	public void setSendStatus(SendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public SendStatus getSendStatus() {
		return sendStatus;
	}

	public List<ResponseReaction> getResponses() {
        // A fresh list is returned when the field is unset, so adding to it does not change this
        // claim.
        if (responseReactions == null) return new ArrayList<>();
		return responseReactions;
	}

    public List<Report> getReports() {
	    if (reports == null) return new ArrayList<>();
        return reports;
    }

    public void setReports(List<Report> reports) {
        this.reports = reports;
    }

	public boolean receivedResponseFrom(long userid) {
		if (responseReactions != null) {
			for (final ResponseReaction react : responseReactions) {
				if (react.getSenderId() == userid) {
					return true;
				}
			}
		}
		return false;
	}

    public void setResponseReactions(List<ResponseReaction> responses) {
        // Collapses reactions equal by claim id, type and sender id; the caller's list is emptied,
        // refilled in hash order and then kept as this claim's list.
        final HashSet<ResponseReaction> delDupes = new HashSet<>(responses);
        responses.clear();
        responses.addAll(delDupes);
        responseReactions = responses;
    }

    public void removeResponseReaction(ResponseReaction response) {
        // Removes every entry equal to the response and collapses other duplicates too; the stored
        // list is refilled rather than replaced, so it must be non-null and mutable.
        final Set<ResponseReaction> localResponseSet = new HashSet<>(responseReactions);
        localResponseSet.remove(response);
        responseReactions.clear();
        responseReactions.addAll(localResponseSet);
    }

    public void addResponseReaction(ResponseReaction response) {

        // Appending and then deduplicating means that adding an equal reaction leaves the size
        // unchanged; the list must be non-null and mutable.
        responseReactions.add(response);

        final HashSet<ResponseReaction> delDupes = new HashSet<>(responseReactions);
        responseReactions.clear();
        responseReactions.addAll(delDupes);
    }

}
