/*
 * Builds, for the client, a ServerConnection for each Wallclaimer REST endpoint, one static
 * factory method per endpoint. Each method joins basePath with a fixed path and any id or text
 * argument using String.format, then picks an HTTP verb. It passes along the caller's AsyncHandler
 * and the request and response classes the connection uses for the body and the reply. Methods
 * that send data build or receive a request object and attach it with withBodyObject. Only the
 * lookup and registration calls made before an account exists also call withoutToken. The methods
 * share no state beyond the constant basePath, so they can be called in any order.
 */
package jaldato.org.wallclaimerV2.ServerConnection;

import jaldato.org.wallclaimerV2.ClaimReportType;
import jaldato.org.wallclaimerV2.ClaimResponseType;
import jaldato.org.wallclaimerV2.domain.rest.AddFriendResponse;
import jaldato.org.wallclaimerV2.domain.rest.AddTokenRequest;
import jaldato.org.wallclaimerV2.domain.rest.ClaimContentResponse;
import jaldato.org.wallclaimerV2.domain.rest.ClaimReportRequest;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRequest;
import jaldato.org.wallclaimerV2.domain.rest.ClaimResponseRequest;
import jaldato.org.wallclaimerV2.domain.rest.ClaimRestResponse;
import jaldato.org.wallclaimerV2.domain.rest.ClaimUnreadResponse;
import jaldato.org.wallclaimerV2.domain.rest.ExistsResponse;
import jaldato.org.wallclaimerV2.domain.rest.FriendResponseEntry;
import jaldato.org.wallclaimerV2.domain.rest.FriendSet;
import jaldato.org.wallclaimerV2.domain.rest.HasClaimResponse;
import jaldato.org.wallclaimerV2.domain.rest.IdResponse;
import jaldato.org.wallclaimerV2.domain.rest.IsAvailableResponse;
import jaldato.org.wallclaimerV2.domain.rest.LimitResponse;
import jaldato.org.wallclaimerV2.domain.rest.ProfilePictureRequest;
import jaldato.org.wallclaimerV2.domain.rest.ProfilePictureResponse;
import jaldato.org.wallclaimerV2.domain.rest.UpdateFullnameResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserCreationRequest;
import jaldato.org.wallclaimerV2.domain.rest.UserResponse;
import jaldato.org.wallclaimerV2.domain.rest.UserSearchMatchResponse;
import jaldato.org.wallclaimerV2.domain.rest.UsernameResponse;

import java.util.List;

/**
 * Class to interact with the Wallclaimer API
 * All methods must belong to the different API endpoints
 */
abstract public class WallClaimerApi {

    /**
     * Every URL is basePath followed by a path that starts with "/". A trailing slash here would
     * therefore produce "//" in every request. The system property wallclaimer.api replaces it.
     */
    private final static String basePath = System.getProperty("wallclaimer.api", "https://api.backend.example");

    //Claims API endpoints

    public static ServerConnection<Void, ClaimUnreadResponse> getClaimUnread(
            long id,
            AsyncHandler<AsyncTaskResult<ClaimUnreadResponse>> handler
    ) {
        // Sends no body (Void.class) and expects one ClaimUnreadResponse; with id 42 the URL
        // becomes basePath + "/claim/42".
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/%d", basePath, id),
                handler,
                Void.class,
                ClaimUnreadResponse.class
        );
    }

    /**
     * Fetches only the content of one claim, on a separate path from getClaimUnread.
     */
    public static ServerConnection<Void, ClaimContentResponse> getClaimContent(
            long id,
            AsyncHandler<AsyncTaskResult<ClaimContentResponse>> handler
    ) {
        // The id is formatted with %d, so id 7 yields "/claim/content/7".
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/content/%d", basePath, id),
                handler,
                Void.class,
                ClaimContentResponse.class
        );
    }

    /**
     * Returns every claim as an array; the "nomark" path segment is the only difference from other
     * claim reads here.
     */
    public static ServerConnection<Void, ClaimRestResponse[]> getAllClaimsNoMark(
            AsyncHandler<AsyncTaskResult<ClaimRestResponse[]>> handler
    ) {
        // The response class is the array type, so a JSON list maps directly to
        // ClaimRestResponse[] without a wrapper object.
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/get/all/nomark", basePath),
                handler,
                Void.class,
                ClaimRestResponse[].class
        );
    }

    /**
     * Takes no id, so the server must decide whose claim to check from the request's token.
     */
    public static ServerConnection<Void, HasClaimResponse> hasClaim(
            AsyncHandler<AsyncTaskResult<HasClaimResponse>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/has", basePath),
                handler,
                Void.class,
                HasClaimResponse.class
        );
    }

    /**
     * The caller builds the ClaimRequest; this method only wraps it.
     */
    public static ServerConnection<ClaimRequest, ClaimRestResponse> createClaim(
            ClaimRequest claimRequest,
            AsyncHandler<AsyncTaskResult<ClaimRestResponse>> handler
    ) {
        // PUT to "/claim/" keeps its trailing slash exactly as written, so changing basePath or
        // this path changes the URL the server sees.
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/claim/", basePath),
                handler,
                ClaimRequest.class,
                ClaimRestResponse.class
        ).withBodyObject(claimRequest);
    }

    /**
     * POST with no body and no response body; both generic types are Void.
     */
    public static ServerConnection<Void, Void> setAllClaimsReceived(
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // Marks claims read server-side with no claim id, so it applies to whatever the token's
        // user has.
        return new ServerConnection<>(
                HttpMethod.POST,
                String.format("%s/claim/read/", basePath),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Wraps the claim id and response type into a request body, so callers pass plain values
     * instead of a prepared request.
     */
    public static ServerConnection<ClaimResponseRequest, Void> sendClaimResponse(
            Long claimId,
            ClaimResponseType type,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // The body object is filled through setters, unlike the report request below, which uses a
        // constructor.
        ClaimResponseRequest req = new ClaimResponseRequest();
        req.setClaimId(claimId);
        req.setType(type);

        // PUT creates the response; sendUndoClaimResponse posts the same request type to a
        // "/delete" path to remove it.
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/claim/respond", basePath),
                handler,
                ClaimResponseRequest.class,
                Void.class
        ).withBodyObject(req);
    }

    /**
     * Same shape as sendClaimResponse but for reports; the type argument is a ClaimReportType
     * rather than a ClaimResponseType.
     */
    public static ServerConnection<ClaimReportRequest, Void> sendClaimReport(
            Long claimId,
            ClaimReportType type,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // Both fields go in through the constructor, so the body is complete as soon as it is
        // created.
        ClaimReportRequest req = new ClaimReportRequest(claimId, type);

        // PUT adds the report; sendDeleteClaimReport posts an identical body to
        // "/claim/report/delete".
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/claim/report", basePath),
                handler,
                ClaimReportRequest.class,
                Void.class
        ).withBodyObject(req);
    }

    /**
     * Removes a report; the caller passes the same claim id and report type that were sent with
     * sendClaimReport.
     */
    public static ServerConnection<ClaimReportRequest, Void> sendDeleteClaimReport(
            Long claimId,
            ClaimReportType type,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        ClaimReportRequest req = new ClaimReportRequest(claimId, type);

        // Uses POST with a body rather than DELETE, so the id and type travel in the body and not
        // in the URL.
        return new ServerConnection<>(
                HttpMethod.POST,
                String.format("%s/claim/report/delete", basePath),
                handler,
                ClaimReportRequest.class,
                Void.class
        ).withBodyObject(req);
    }

    /**
     * Returns the claim history as an array, parsed the same way as getAllClaimsNoMark.
     */
    public static ServerConnection<Void, ClaimRestResponse[]> getClaimHistory(
            AsyncHandler<AsyncTaskResult<ClaimRestResponse[]>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/history/", basePath),
                handler,
                Void.class,
                ClaimRestResponse[].class
        );
    }

    /**
     * Takes only the claim id, because undoing a response needs no response type.
     */
    public static ServerConnection<ClaimResponseRequest, Void> sendUndoClaimResponse(
            Long claimId,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // Only claimId is set; type stays at whatever ClaimResponseRequest leaves it when unset.
        ClaimResponseRequest req = new ClaimResponseRequest();
        req.setClaimId(claimId);

        // POST to "/claim/respond/delete" reverses what sendClaimResponse created with PUT on
        // "/claim/respond".
        return new ServerConnection<>(
                HttpMethod.POST,
                String.format("%s/claim/respond/delete", basePath),
                handler,
                ClaimResponseRequest.class,
                Void.class
        ).withBodyObject(req);
    }

    /**
     * Reads the claim limit data as a single LimitResponse with no body sent.
     */
    public static ServerConnection<Void, LimitResponse> getClaimLimitInfo(
            AsyncHandler<AsyncTaskResult<LimitResponse>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/claim/claimLimitInfo", basePath),
                handler,
                Void.class,
                LimitResponse.class
        );
    }

    //User API endpoints

    public static ServerConnection<Void, UserResponse> getMe(
            AsyncHandler<AsyncTaskResult<UserResponse>> handler
    ) {
        // "/users/me" identifies the user by the token alone; deleteAccount reuses this exact path
        // with DELETE.
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/users/me", basePath),
                handler,
                Void.class,
                UserResponse.class
        );
    }

    /**
     * Checks a username before registerUser is called.
     */
    public static ServerConnection<Void, IsAvailableResponse> isUsernameAvailable(
            String username,
            AsyncHandler<AsyncTaskResult<IsAvailableResponse>> handler
    ) {
        // The username goes into the path as given with %s, so a username "anna" gives
        // "/users/isAvailable/anna".
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/users/isAvailable/%s", basePath, username),
                handler,
                Void.class,
                IsAvailableResponse.class
        );
    }

    /**
     * Checks whether a Firebase id already has an account, which happens before any token for this
     * API exists.
     */
    public static ServerConnection<Void, ExistsResponse> doesFirebaseIdExist(
            String firebaseId,
            AsyncHandler<AsyncTaskResult<ExistsResponse>> handler
    ) {
        // withoutToken is applied because this lookup runs before the user is registered; removing
        // it would attach a token the caller may not have yet.
        return new ServerConnection<Void, ExistsResponse>(
                HttpMethod.GET,
                String.format("%s/users/exists/firebase/%s", basePath, firebaseId),
                handler,
                Void.class,
                ExistsResponse.class
        ).withoutToken();
    }

    /**
     * Creates the account from the username and Firebase id, normally after doesFirebaseIdExist
     * reports no match.
     */
    public static ServerConnection<UserCreationRequest, UsernameResponse> registerUser(
            String username,
            String firebaseId,
            AsyncHandler<AsyncTaskResult<UsernameResponse>> handler
    ) {
        // The request body holds both values; nothing from the caller is sent in the URL.
        UserCreationRequest req = new UserCreationRequest();
        req.setUsername(username);
        req.setFirebaseId(firebaseId);

        // Both withBodyObject and withoutToken are chained on the same connection, so the body is
        // sent without a token.
        return new ServerConnection<UserCreationRequest, UsernameResponse>(
                HttpMethod.PUT,
                String.format("%s/users/register", basePath),
                handler,
                UserCreationRequest.class,
                UsernameResponse.class
        ).withBodyObject(req)
         .withoutToken();
    }

    /**
     * Unlike doesFirebaseIdExist, this lookup keeps the token, so it applies once the user is
     * registered.
     */
    public static ServerConnection<Void, UserResponse> getUserByFirebaseId(
            String firebaseId,
            AsyncHandler<AsyncTaskResult<UserResponse>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/users/firebase/%s", basePath, firebaseId),
                handler,
                Void.class,
                UserResponse.class
        );
    }

    /**
     * Returns the caller's friends as FriendResponseEntry entries rather than plain UserResponse
     * objects.
     */
    public static ServerConnection<Void, FriendResponseEntry[]> getFriendsV2(
            AsyncHandler<AsyncTaskResult<FriendResponseEntry[]>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/users/friendsV2", basePath),
                handler,
                Void.class,
                FriendResponseEntry[].class
        );
    }

    /**
     * Reads another user's friend list; the id is the other user's, not the caller's.
     */
    public static ServerConnection<Void, UserResponse[]> getFriendsOfFriend(
            long userId,
            AsyncHandler<AsyncTaskResult<UserResponse[]>> handler
    ) {
        // The id sits in the middle of the path, so userId 5 gives "/users/5/friends/" including
        // the trailing slash.
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/users/%d/friends/", basePath, userId),
                handler,
                Void.class,
                UserResponse[].class
        );
    }

    /**
     * Sends no body; the target user id travels only in the path and the reply is an
     * AddFriendResponse.
     */
    public static ServerConnection<Void, AddFriendResponse> addFriend(
            long userId,
            AsyncHandler<AsyncTaskResult<AddFriendResponse>> handler
    ) {
        // PUT with the id in the path, for example userId 9 gives "/users/friends/add/9".
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/users/friends/add/%d", basePath, userId),
                handler,
                Void.class,
                AddFriendResponse.class
        );
    }

    /**
     * The friend removal, cancel and decline methods all use DELETE with the other user's id in
     * the path and expect no response body.
     */
    public static ServerConnection<Void, Void> deleteFriend(
            long userId,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.DELETE,
                String.format("%s/users/friends/delete/%d", basePath, userId),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Withdraws a request the caller sent; declineFriendRequest handles one the caller received.
     */
    public static ServerConnection<Void, Void> cancelFriendRequest(
            long userId,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.DELETE,
                String.format("%s/users/friends/request/cancel/%d", basePath, userId),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Same shape as cancelFriendRequest but on the "decline" path, for requests sent to the
     * caller.
     */
    public static ServerConnection<Void, Void> declineFriendRequest(
            long userId,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.DELETE,
                String.format("%s/users/friends/request/decline/%d", basePath, userId),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Sends a token string wrapped in an AddTokenRequest and gets back an IdResponse.
     */
    public static ServerConnection<AddTokenRequest, IdResponse> updateToken(
            String token,
            AsyncHandler<AsyncTaskResult<IdResponse>> handler
    ) {
        // The token goes in the body rather than the path, unlike the string values in the user
        // lookups.
        AddTokenRequest req = new AddTokenRequest();
        req.setToken(token);

        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/users/token", basePath),
                handler,
                AddTokenRequest.class,
                IdResponse.class
        ).withBodyObject(req);
    }

    /**
     * Sets the caller's availability flag, carried only in the URL.
     */
    public static ServerConnection<Void, Void> userSetAvailability(
            boolean newAvailable,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // %s prints the boolean as "true" or "false", so the path ends in
        // "/users/setavailable/true" or "/users/setavailable/false".
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/users/setavailable/%s", basePath, newAvailable),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Sends the query as a plain String body rather than a wrapper object and gets back an array
     * of matches.
     */
    public static ServerConnection<String, UserSearchMatchResponse[]> search(
            String query,
            AsyncHandler<AsyncTaskResult<UserSearchMatchResponse[]>> handler
    ) {
        // POST is used so the query travels in the body; String.class is the request type used for
        // that body.
        return new ServerConnection<>(
                HttpMethod.POST,
                String.format("%s/users/search/", basePath),
                handler,
                String.class,
                UserSearchMatchResponse[].class
        ).withBodyObject(query);
    }

    /**
     * Replaces the favorites with the given id list, wrapped in a FriendSet.
     */
    public static ServerConnection<FriendSet, Void> updateFavorites(
            List<Long> favorites,
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        // The caller's list is placed into the FriendSet as is; no sorting or de-duplication
        // happens here.
        FriendSet req = new FriendSet();
        req.setUserIds(favorites);

        return new ServerConnection<FriendSet, Void>(
                HttpMethod.PUT,
                String.format("%s/users/favorites", basePath),
                handler,
                FriendSet.class,
                Void.class
        ).withBodyObject(req);
    }

    /**
     * Like search, this sends a bare String body, here the new full name, and reads an
     * UpdateFullnameResponse.
     */
    public static ServerConnection<String, UpdateFullnameResponse> updateFullname(
            String fullname,
            AsyncHandler<AsyncTaskResult<UpdateFullnameResponse>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.POST,
                String.format("%s/users/fullname", basePath),
                handler,
                String.class,
                UpdateFullnameResponse.class
        ).withBodyObject(fullname);
    }

    /**
     * The caller builds the ProfilePictureRequest; this method only selects the endpoint and
     * types.
     */
    public static ServerConnection<ProfilePictureRequest, ProfilePictureResponse> setProfilePicture(
            ProfilePictureRequest req,
            AsyncHandler<AsyncTaskResult<ProfilePictureResponse>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.PUT,
                String.format("%s/users/profilePicture", basePath),
                handler,
                ProfilePictureRequest.class,
                ProfilePictureResponse.class
        ).withBodyObject(req);
    }

    /**
     * Shares "/users/profilePicture" with setProfilePicture; only the verb (DELETE instead of PUT)
     * differs.
     */
    public static ServerConnection<Void, Void> deleteProfilePicture(
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.DELETE,
                String.format("%s/users/profilePicture", basePath),
                handler,
                Void.class,
                Void.class
        );
    }

    /**
     * Reads "faq.json" directly under basePath and returns it as a String, so any parsing is up to
     * the caller.
     */
    public static ServerConnection<Void, String> getFAQs(
            AsyncHandler<AsyncTaskResult<String>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.GET,
                String.format("%s/faq.json", basePath),
                handler,
                Void.class,
                String.class
        );
    }

    /**
     * DELETE on "/users/me", the same path getMe reads, with no body either way.
     */
    public static ServerConnection<Void, Void> deleteAccount(
            AsyncHandler<AsyncTaskResult<Void>> handler
    ) {
        return new ServerConnection<>(
                HttpMethod.DELETE,
                String.format("%s/users/me", basePath),
                handler,
                Void.class,
                Void.class
        );
    }
}
