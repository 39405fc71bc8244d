// Stand-in for the WallClaimer backend's REST API and its picture CDN, which no registry serves: the
// endpoints WallClaimerApi calls, over an in-memory store (users by Firebase uid, friends and
// requests, profile pictures, claims with their marks, responses and reports, FCM pushes kept per
// token). Errors answer {errorType, timestamp} with the names of the app's ErrorType.
package wallclaimer.backend;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BackendApi implements HttpHandler {

    static final String CDN_PATH = "/cdn/";
    private static final String TOKEN_HEADER = "X-Authorization-Firebase";
    /** The Firebase Auth stand-in's ID token is this prefix followed by the uid. */
    private static final String TOKEN_PREFIX = "stub-id-token:";
    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z0-9_-]{3,32}$");
    private static final int FULLNAME_MAX = 32, SEARCH_RESULTS_MAX = 25;
    private static final List<String> RESPONSE_TYPES = Arrays.asList("LIKE", "DISLIKE", "SURPRISE");
    private static final List<String> REPORT_TYPES = Arrays.asList(
            "HARASSMENT", "HATE", "ILLEGAL", "INTELLECTUAL_PROPERTY", "OTHER", "SPAM", "SUICIDE");
    // The app parses fractional seconds and a "+0000" style offset.
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx").withZone(ZoneOffset.UTC);

    private static final class User {
        final long id;
        final String uid;
        final String username;
        String fullname;
        String profilePicture;
        String fcmToken;
        boolean available = true;
        boolean blocked;
        long lastSeen = System.currentTimeMillis();
        final Set<Long> friends = new LinkedHashSet<>();
        /** Users this one asked to be friends. */
        final Set<Long> sentRequests = new LinkedHashSet<>();
        final Set<Long> favorites = new LinkedHashSet<>();

        User(long id, String uid, String username) {
            this.id = id;
            this.uid = uid;
            this.username = username;
        }
    }

    private static final class Claim {
        final long id;
        final long claimerId;
        final List<Long> claimees;
        final String message;
        final String content;
        final long time = System.currentTimeMillis();
        final boolean watchedRewardedAd;
        /** Claimees that have not fetched it yet. */
        final Set<Long> unread;
        final List<Reaction> responses = new ArrayList<>();
        final List<Reaction> reports = new ArrayList<>();

        Claim(long id, long claimerId, List<Long> claimees, String message, String content, boolean watchedRewardedAd) {
            this.id = id;
            this.claimerId = claimerId;
            this.claimees = claimees;
            this.message = message;
            this.content = content;
            this.watchedRewardedAd = watchedRewardedAd;
            this.unread = new LinkedHashSet<>(claimees);
        }
    }

    /** A response (like) or a report of one user on a claim. */
    private static final class Reaction {
        final long senderId;
        final String type;
        final long time = System.currentTimeMillis();

        Reaction(long senderId, String type) {
            this.senderId = senderId;
            this.type = type;
        }
    }

    // Request bodies
    private static final class UserCreationBody {
        String username;
        String firebaseId;
    }

    private static final class TokenBody {
        String token;
    }

    private static final class ContentBody {
        String content;
    }

    private static final class FriendSetBody {
        List<Long> userIds;
    }

    private static final class ClaimBody {
        List<Long> claimees;
        String content;
        String message;
        boolean watchedRewardedAd;
    }

    private static final class ClaimActionBody {
        long claimId;
        String type;
    }

    private static final class ApiError extends Exception {
        final int status;
        final String errorType;

        ApiError(int status, String errorType) {
            super(status + " " + errorType, null, false, false);
            this.status = status;
            this.errorType = errorType;
        }
    }

    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<Long, Claim> claims = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private long nextUserId = 1;
    private long nextClaimId = 1;

    volatile int friendLimit = 100;
    volatile int claimeesLimit = 20;
    volatile int dailyFreeClaims = 5;
    /** Looks at each uploaded picture: null, "CONTENT_WARNING" or "CONTENT_BLOCKED". */
    volatile Function<byte[], String> moderation = picture -> null;

    // Driver hooks (see WallClaimerBackend)

    synchronized List<Map<String, String>> takePushes(String fcmToken) {
        List<Map<String, String>> taken = pushes.remove(fcmToken);
        return taken == null ? new ArrayList<>() : taken;
    }

    synchronized void sendNotification(String uid, String content) {
        push(existingUser(uid), "notification v2", "content", content);
    }

    synchronized void block(String uid) {
        existingUser(uid).blocked = true;
    }

    synchronized boolean isAvailable(String uid) {
        return existingUser(uid).available;
    }

    private User existingUser(String uid) {
        User user = usersByUid.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user registered for uid " + uid);
        }
        return user;
    }

    // HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result;
            synchronized (this) {
                result = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange, body);
            }
            send(exchange, 200, result);
        } catch (ApiError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errorType", e.errorType);
            error.put("timestamp", ISO.format(Instant.now()));
            send(exchange, e.status, e.status == 401 ? null : error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private Object route(String method, String path, HttpExchange exchange, String body) throws ApiError {
        Matcher m;
        if (method.equals("GET") && (m = match(CDN_PATH + "tr:w-(\\d+),h-(\\d+)/([^/]+)", path)) != null) {
            return cdnPicture(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
        }
        // The two calls the app builds withoutToken()
        if (method.equals("GET") && (m = match("/users/exists/firebase/([^/]+)", path)) != null) {
            return json("exists", usersByUid.containsKey(m.group(1)));
        }
        if (method.equals("PUT") && path.equals("/users/register")) {
            return register(parse(body, UserCreationBody.class));
        }

        // Calls that need a Firebase user, registered or not
        String uid = uid(exchange);
        if (method.equals("GET") && (m = match("/users/isAvailable/([^/]+)", path)) != null) {
            String username = m.group(1);
            return json("available", USERNAME.matcher(username).matches() && userByName(username) == null);
        }
        if (method.equals("GET") && (m = match("/users/firebase/([^/]+)", path)) != null) {
            User user = usersByUid.get(m.group(1));
            if (user == null) {
                throw new ApiError(404, null);
            }
            return user(user);
        }
        if (method.equals("GET") && path.equals("/faq.json")) {
            return faq();
        }

        // Calls of a registered user
        User me = usersByUid.get(uid);
        if (me == null) {
            throw new ApiError(401, null);
        }
        if (me.blocked) {
            throw new ApiError(403, "USER_BLOCKED");
        }
        me.lastSeen = System.currentTimeMillis();
        switch (method + " " + path) {
            case "GET /users/me":
                return user(me);
            case "DELETE /users/me":
                deleteAccount(me);
                return null;
            case "GET /users/friendsV2":
                return friends(me);
            case "PUT /users/token":
                return updateToken(me, parse(body, TokenBody.class));
            case "POST /users/search/":
                return search(me, body);
            case "PUT /users/favorites":
                return updateFavorites(me, parse(body, FriendSetBody.class));
            case "POST /users/fullname":
                return updateFullname(me, body);
            case "PUT /users/profilePicture":
                return setProfilePicture(me, parse(body, ContentBody.class));
            case "DELETE /users/profilePicture":
                pictures.remove(me.profilePicture);
                me.profilePicture = null;
                return null;
            case "GET /claim/get/all/nomark":
                return pendingClaims(me);
            case "GET /claim/has":
                return json("hasClaim", !pendingClaims(me).isEmpty());
            case "PUT /claim/":
                return createClaim(me, parse(body, ClaimBody.class));
            case "POST /claim/read/":
                for (Claim claim : claims.values()) {
                    claim.unread.remove(me.id);
                }
                return null;
            case "PUT /claim/respond":
                return respond(me, parse(body, ClaimActionBody.class));
            case "POST /claim/respond/delete":
                return undoRespond(me, parse(body, ClaimActionBody.class));
            case "PUT /claim/report":
                return report(me, parse(body, ClaimActionBody.class));
            case "POST /claim/report/delete":
                return undoReport(me, parse(body, ClaimActionBody.class));
            case "GET /claim/history/":
                return history(me);
            case "GET /claim/claimLimitInfo":
                return json("claimeesLimit", claimeesLimit, "dailyFreeClaimsRemaining", dailyFreeClaimsRemaining(me));
            default:
                break;
        }
        if (method.equals("PUT") && (m = match("/users/setavailable/(true|false)", path)) != null) {
            me.available = Boolean.parseBoolean(m.group(1));
            return null;
        }
        if (method.equals("GET") && (m = match("/users/(\\d+)/friends/", path)) != null) {
            return friendsOfFriend(me, Long.parseLong(m.group(1)));
        }
        if (method.equals("PUT") && (m = match("/users/friends/add/(\\d+)", path)) != null) {
            return addFriend(me, Long.parseLong(m.group(1)));
        }
        if (method.equals("DELETE") && (m = match("/users/friends/delete/(\\d+)", path)) != null) {
            User other = users.get(Long.parseLong(m.group(1)));
            if (other == null || !me.friends.contains(other.id)) {
                throw new ApiError(404, "NOT_FRIENDS");
            }
            unfriend(me, other);
            return null;
        }
        if (method.equals("DELETE") && (m = match("/users/friends/request/cancel/(\\d+)", path)) != null) {
            if (!me.sentRequests.remove(Long.parseLong(m.group(1)))) {
                throw new ApiError(404, "FRIEND_REQUEST_NOT_FOUND");
            }
            return null;
        }
        if (method.equals("DELETE") && (m = match("/users/friends/request/decline/(\\d+)", path)) != null) {
            User other = users.get(Long.parseLong(m.group(1)));
            if (other == null || !other.sentRequests.remove(me.id)) {
                throw new ApiError(404, "FRIEND_REQUEST_NOT_FOUND");
            }
            return null;
        }
        if (method.equals("GET") && (m = match("/claim/(\\d+)", path)) != null) {
            return json("unread", visibleClaim(me, Long.parseLong(m.group(1))).unread);
        }
        if (method.equals("GET") && (m = match("/claim/content/(\\d+)", path)) != null) {
            return json("content", visibleClaim(me, Long.parseLong(m.group(1))).content);
        }
        throw new ApiError(404, null);
    }

    /** The uid the token header names; a missing or malformed token answers 401. */
    private static String uid(HttpExchange exchange) throws ApiError {
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (token == null || !token.startsWith(TOKEN_PREFIX) || !token.substring(TOKEN_PREFIX.length()).matches("[^\\s/]+")) {
            throw new ApiError(401, null);
        }
        return token.substring(TOKEN_PREFIX.length());
    }

    // Users

    private Object register(UserCreationBody request) throws ApiError {
        if (request.username == null || !USERNAME.matcher(request.username).matches()
                || request.firebaseId == null || request.firebaseId.trim().isEmpty()) {
            throw new ApiError(400, "INVALID_USER_CREATION_REQUEST");
        }
        if (usersByUid.containsKey(request.firebaseId)) {
            throw new ApiError(409, "USER_CREATION_ERROR");
        }
        if (userByName(request.username) != null) {
            throw new ApiError(409, "USERNAME_TAKEN");
        }
        User user = new User(nextUserId++, request.firebaseId, request.username);
        users.put(user.id, user);
        usersByUid.put(user.uid, user);
        return json("username", user.username);
    }

    private User userByName(String username) {
        for (User user : users.values()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    private void deleteAccount(User me) {
        users.remove(me.id);
        usersByUid.remove(me.uid);
        pictures.remove(me.profilePicture);
        for (User user : users.values()) {
            user.friends.remove(me.id);
            user.sentRequests.remove(me.id);
            user.favorites.remove(me.id);
        }
        claims.values().removeIf(claim -> claim.claimerId == me.id);
        for (Claim claim : claims.values()) {
            claim.claimees.remove(me.id);
            claim.unread.remove(me.id);
            claim.responses.removeIf(r -> r.senderId == me.id);
            claim.reports.removeIf(r -> r.senderId == me.id);
        }
    }

    private Object updateToken(User me, TokenBody request) throws ApiError {
        if (request.token == null || request.token.trim().isEmpty()) {
            throw new ApiError(400, null);
        }
        me.fcmToken = request.token;
        return json("id", me.id);
    }

    private Object updateFullname(User me, String fullname) throws ApiError {
        String name = fullname.trim();
        if (name.isEmpty() || name.length() > FULLNAME_MAX) {
            throw new ApiError(400, "INVALID_USER_CREATION_REQUEST");
        }
        me.fullname = name;
        return json("fullname", me.fullname, "profilePicture", me.profilePicture);
    }

    private Object search(User me, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            if (user != me && !q.isEmpty() && (user.username.toLowerCase(Locale.ROOT).contains(q)
                    || (user.fullname != null && user.fullname.toLowerCase(Locale.ROOT).contains(q)))) {
                found.add(user);
            }
        }
        // Usernames starting with the query first, then by username.
        found.sort(Comparator.comparing((User u) -> !u.username.toLowerCase(Locale.ROOT).startsWith(q))
                .thenComparing(u -> u.username.toLowerCase(Locale.ROOT)));
        List<Object> matches = new ArrayList<>();
        for (User user : found.subList(0, Math.min(found.size(), SEARCH_RESULTS_MAX))) {
            matches.add(json("user", user(user)));
        }
        return matches;
    }

    private Object setProfilePicture(User me, ContentBody request) throws ApiError {
        byte[] upload = Pictures.decodeBase64(request.content);
        byte[] jpeg = Pictures.toJpeg(upload);
        if (jpeg == null) {
            throw new ApiError(400, "PROFILE_PICTURE_UPLOAD_FAILED");
        }
        moderate(me, upload);
        pictures.remove(me.profilePicture);
        me.profilePicture = UUID.randomUUID() + ".jpg";
        pictures.put(me.profilePicture, jpeg);
        return json("profilePicture", me.profilePicture);
    }

    private Object cdnPicture(int width, int height, String key) throws ApiError {
        byte[] picture = pictures.get(key);
        if (picture == null || width < 1 || height < 1 || width > 2000 || height > 2000) {
            throw new ApiError(404, null);
        }
        return Pictures.resized(picture, width, height);
    }

    /** Lets the moderation look at an uploaded picture; a blocked picture blocks its sender. */
    private void moderate(User me, byte[] picture) throws ApiError {
        String verdict = moderation.apply(picture);
        if ("CONTENT_WARNING".equals(verdict)) {
            throw new ApiError(400, "CONTENT_WARNING");
        }
        if ("CONTENT_BLOCKED".equals(verdict)) {
            me.blocked = true;
            throw new ApiError(403, "CONTENT_BLOCKED");
        }
    }

    private Object faq() {
        List<Object> news = new ArrayList<>();
        news.add(json("title", "Welcome to WallClaimer",
                "content", "Claim your friends' wallpapers: pick a picture, add a message and send it."));
        List<Object> faq = new ArrayList<>();
        faq.add(json("Q", "How do I claim a wallpaper?",
                "A", "Tap Claim, pick a picture, add a message if you like, choose friends and send."));
        faq.add(json("Q", "Can I stop receiving claims for a while?",
                "A", "Yes: untick Available in the settings and choose for how long."));
        faq.add(json("Q", "How many claims can I send?",
                "A", "A number of free claims each day; after that, watching a short video sends one more."));
        return gson.toJson(json("news", news, "faq", faq));
    }

    // Friends

    private Object friends(User me) {
        List<Object> entries = new ArrayList<>();
        for (long id : me.friends) {
            entries.add(json("user", extendedUser(users.get(id)), "friendType", "FRIEND", "favorite", me.favorites.contains(id)));
        }
        for (long id : me.sentRequests) {
            entries.add(json("user", extendedUser(users.get(id)), "friendType", "SENT", "favorite", false));
        }
        for (User user : users.values()) {
            if (user.sentRequests.contains(me.id)) {
                entries.add(json("user", extendedUser(user), "friendType", "RECEIVED", "favorite", false));
            }
        }
        return entries;
    }

    private Object friendsOfFriend(User me, long friendId) throws ApiError {
        User friend = users.get(friendId);
        if (friend == null || !me.friends.contains(friendId)) {
            throw new ApiError(403, "NOT_FRIENDS");
        }
        List<Object> result = new ArrayList<>();
        for (long id : friend.friends) {
            if (id != me.id) {
                result.add(user(users.get(id)));
            }
        }
        return result;
    }

    /** Sends a friend request, or accepts the other's request when there is one. */
    private Object addFriend(User me, long otherId) throws ApiError {
        User other = users.get(otherId);
        if (other == null || other == me) {
            throw new ApiError(400, "FRIEND_REQUEST_TAMPERING");
        }
        if (me.friends.contains(otherId)) {
            return json("favorite", me.favorites.contains(otherId), "friendType", "FRIEND");
        }
        if (!me.sentRequests.contains(otherId) && (me.friends.size() >= friendLimit || other.friends.size() >= friendLimit)) {
            throw new ApiError(403, "FRIEND_LIMIT_REACHED");
        }
        if (other.sentRequests.remove(me.id)) {
            me.sentRequests.remove(otherId);
            me.friends.add(otherId);
            other.friends.add(me.id);
            push(other, "friendship accept", "acceptorName", me.username);
            return json("favorite", false, "friendType", "FRIEND");
        }
        if (me.sentRequests.add(otherId)) {
            push(other, "friendship request", "requesterName", me.username);
        }
        return json("favorite", false, "friendType", "SENT");
    }

    private void unfriend(User me, User other) {
        me.friends.remove(other.id);
        other.friends.remove(me.id);
        me.favorites.remove(other.id);
        other.favorites.remove(me.id);
    }

    /** The whole set replaces the old favourites; ids that are no friends are left out. */
    private Object updateFavorites(User me, FriendSetBody request) {
        me.favorites.clear();
        if (request.userIds != null) {
            for (Long id : request.userIds) {
                if (id != null && me.friends.contains(id)) {
                    me.favorites.add(id);
                }
            }
        }
        return null;
    }

    // Claims

    private int dailyFreeClaimsRemaining(User me) {
        String today = ISO.format(Instant.now()).substring(0, 10);
        int used = 0;
        for (Claim claim : claims.values()) {
            if (claim.claimerId == me.id && !claim.watchedRewardedAd && ISO.format(Instant.ofEpochMilli(claim.time)).startsWith(today)) {
                used++;
            }
        }
        return Math.max(0, dailyFreeClaims - used);
    }

    private Object createClaim(User me, ClaimBody request) throws ApiError {
        List<Long> claimees = new ArrayList<>();
        if (request.claimees != null) {
            for (Long id : new LinkedHashSet<>(request.claimees)) {
                if (id != null && me.friends.contains(id)) {
                    claimees.add(id);
                }
            }
        }
        if (claimees.isEmpty()) {
            throw new ApiError(400, "NO_VALID_CLAIMEES");
        }
        // A watched rewarded ad lifts both limits.
        if (!request.watchedRewardedAd) {
            if (claimees.size() > claimeesLimit) {
                throw new ApiError(403, "RECIPIENTS_LIMIT_REACHED");
            }
            if (dailyFreeClaimsRemaining(me) <= 0) {
                throw new ApiError(403, "DAILY_CLAIMS_LIMIT_REACHED");
            }
        }
        byte[] upload = Pictures.decodeBase64(request.content);
        byte[] jpeg = Pictures.toJpeg(upload);
        if (jpeg == null) {
            throw new ApiError(400, "METADATA_REMOVAL_ERROR");
        }
        moderate(me, upload);
        Claim claim = new Claim(nextClaimId++, me.id, claimees, request.message, Pictures.encodeBase64(jpeg), request.watchedRewardedAd);
        claims.put(claim.id, claim);
        for (long id : claimees) {
            push(users.get(id), "claim", "ClaimID", String.valueOf(claim.id));
        }
        return claim(claim, me, false);
    }

    private List<Object> pendingClaims(User me) {
        List<Object> pending = new ArrayList<>();
        for (Claim claim : claims.values()) {
            if (claim.unread.contains(me.id)) {
                pending.add(claim(claim, me, true));
            }
        }
        return pending;
    }

    private Object history(User me) {
        List<Object> history = new ArrayList<>();
        for (Claim claim : claims.values()) {
            if (claim.claimerId == me.id || claim.claimees.contains(me.id)) {
                history.add(0, claim(claim, me, false));
            }
        }
        return history;
    }

    /** A claim its claimer or a claimee may see; CLAIM_NOT_FOUND for anyone else. */
    private Claim visibleClaim(User me, long claimId) throws ApiError {
        Claim claim = claims.get(claimId);
        if (claim == null || (claim.claimerId != me.id && !claim.claimees.contains(me.id))) {
            throw new ApiError(404, "CLAIM_NOT_FOUND");
        }
        return claim;
    }

    /** A claim sent to me, with a response or report type of the given list (null: any). */
    private Claim receivedClaim(User me, ClaimActionBody request, List<String> types) throws ApiError {
        Claim claim = claims.get(request.claimId);
        if (claim == null || !claim.claimees.contains(me.id)) {
            throw new ApiError(404, "CLAIM_NOT_FOUND");
        }
        if (types != null && !types.contains(request.type)) {
            throw new ApiError(400, null);
        }
        return claim;
    }

    private Object respond(User me, ClaimActionBody request) throws ApiError {
        Claim claim = receivedClaim(me, request, RESPONSE_TYPES);
        if (claim.responses.stream().noneMatch(r -> r.senderId == me.id && r.type.equals(request.type))) {
            claim.responses.add(new Reaction(me.id, request.type));
            push(users.get(claim.claimerId), "claim response v2", "ClaimID", String.valueOf(claim.id),
                    "notificationSenderId", String.valueOf(me.id), "notificationSenderUsername", me.username,
                    "responseType", request.type);
        }
        return null;
    }

    /** Takes back every response of mine on the claim. */
    private Object undoRespond(User me, ClaimActionBody request) throws ApiError {
        Claim claim = receivedClaim(me, request, null);
        if (claim.responses.removeIf(r -> r.senderId == me.id)) {
            push(users.get(claim.claimerId), "delete claim response v2", "ClaimID", String.valueOf(claim.id),
                    "notificationSenderId", String.valueOf(me.id), "notificationSenderUsername", me.username);
        }
        return null;
    }

    private Object report(User me, ClaimActionBody request) throws ApiError {
        Claim claim = receivedClaim(me, request, REPORT_TYPES);
        if (claim.reports.stream().noneMatch(r -> r.senderId == me.id && r.type.equals(request.type))) {
            claim.reports.add(new Reaction(me.id, request.type));
        }
        return null;
    }

    private Object undoReport(User me, ClaimActionBody request) throws ApiError {
        Claim claim = receivedClaim(me, request, REPORT_TYPES);
        if (!claim.reports.removeIf(r -> r.senderId == me.id && r.type.equals(request.type))) {
            throw new ApiError(404, "CLAIM_NOT_FOUND");
        }
        return null;
    }

    // Pushes the real server sends through FCM, kept per FCM token

    private void push(User recipient, String type, String... keysAndValues) {
        if (recipient == null || recipient.fcmToken == null) {
            return;
        }
        Map<String, String> data = new TreeMap<>();
        data.put("type", type);
        data.put("recipient", String.valueOf(recipient.id));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        pushes.computeIfAbsent(recipient.fcmToken, token -> new ArrayList<>()).add(data);
    }

    // JSON

    private static Map<String, Object> user(User user) {
        return json("id", user.id, "username", user.username, "fullname", user.fullname, "profilePicture", user.profilePicture);
    }

    private static Map<String, Object> extendedUser(User user) {
        Map<String, Object> json = user(user);
        json.put("lastSeenISO", ISO.format(Instant.ofEpochMilli(user.lastSeen)));
        return json;
    }

    /** A claim as its claimer or a claimee sees it: only their own reports, content when asked. */
    private Map<String, Object> claim(Claim claim, User viewer, boolean withContent) {
        List<Object> claimees = new ArrayList<>();
        for (long id : claim.claimees) {
            claimees.add(user(users.get(id)));
        }
        List<Object> responses = new ArrayList<>();
        for (Reaction r : claim.responses) {
            responses.add(json("claimId", claim.id, "senderId", r.senderId,
                    "timestampISO", ISO.format(Instant.ofEpochMilli(r.time)), "type", r.type));
        }
        List<Object> reports = new ArrayList<>();
        for (Reaction r : claim.reports) {
            if (r.senderId == viewer.id) {
                reports.add(json("claimId", claim.id, "type", r.type, "senderId", r.senderId));
            }
        }
        return json("id", claim.id, "claimer", user(users.get(claim.claimerId)), "message", claim.message,
                "content", withContent ? claim.content : null, "timestampISO", ISO.format(Instant.ofEpochMilli(claim.time)),
                "claimees", claimees, "unread", new ArrayList<>(claim.unread), "responses", responses, "reports", reports);
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private <T> T parse(String body, Class<T> type) throws ApiError {
        try {
            T parsed = gson.fromJson(body, type);
            if (parsed == null) {
                throw new ApiError(400, null);
            }
            return parsed;
        } catch (JsonSyntaxException e) {
            throw new ApiError(400, null);
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private void send(HttpExchange exchange, int status, Object result) throws IOException {
        byte[] bytes;
        if (result == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            bytes = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
