// Stand-in for the REST APIs and the token service, run on this machine by the tests (described below).
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the REST APIs and the token service the app signs in with (compiled with the tests,
 * run on this machine). It keeps users, tokens and meetings in memory and answers what the Retrofit
 * interfaces under data/datasource/rest declare for sign-in, profile and the host's meetings:
 *
 *  - token service (StsApi): GET connect/authorize (a plain sign-in stand-in: it redirects to
 *    redirect_uri with a code for the user named in login_hint), POST connect/token
 *    (authorization_code, refresh_token), POST connect/revocation, GET connect/endsession;
 *  - FirebirdApi: POST /usertoken (password grant), POST /ststoken (STS token exchange),
 *    GET /api/user/login-info, GET /api/host (with the Authorization header);
 *  - FirebirdHostApi (Bearer API token): GET /api/host, POST /api/host/meetings,
 *    GET /api/host/meetings/active (404 while the host has none running), GET /api/meetings/{code}/detail;
 *  - FirebirdAuthenticatedApi: GET /api/host/meetings/scheduled (the user's scheduled meetings
 *    between two times), PUT /api/host/meetings (a meeting with a title), POST /api/meetings/{code}
 *    (ends the meeting: statusId 3 with its session id; or renames it); the host's own meeting:
 *    GET /api/meetings/{code}/host (also for the user's own link, {shortcutURL}), POST /api/host/meetings/{code} (starts it),
 *    POST /api/meetings/{code}/attendees/hostlogin; POST /api/meetings/{code}/attendees/login (a signed-in
 *    user joins another's meeting, as a guest does);
 *  - CalendarApi: GET /api/v1/features; /api/v1/connection (GET status, DELETE, GET url, POST confirm,
 *    GET/POST impersonate: [addCalendarAccount]); POST /api/v1/events (schedules a meeting, kept and
 *    listed back);
 *  - FirebirdApi (no sign-in): GET /api/meetings/{code}/detail and POST /api/meetings/{code}/attendees/login
 *    (a guest joins a started meeting by its code; the details name [meetingServerUri]; a secured
 *    meeting takes its password as "password", or as "hashedPassword" in its [passwordHash] form);
 *  - FirebirdApi (no sign-in): GET /api/meetings/shortcutURL/{shortcut} (the details of the meeting a user's
 *    link opens: the user's running meeting, else one not started yet; 404 without one);
 *  - FirebirdApi: GET /api/MobileVersion (the update check: answers from [latestVersion] and
 *    [minimumVersion] for the version the app reports);
 *  - the sign-up page the app shows in its web view: GET /signup (a form), POST /signup (adds the
 *    user and redirects to /AccountManager, the page that ends the sign-up);
 *  - the meeting notes page the notes panel shows (GET /notes.html): a plain page with the calls the
 *    app makes (notes.toggleToolbar, notes.init with the node's firebase-info), whose text is kept
 *    in the web view's local storage under the meeting's notes path and the attendee.
 *
 * The app finds it through ServerConfig's setting `meeting.server.url` (see [start]).
 */
class RestServer {

    class User(val email: String, val password: String?, val name: String, val useAdSts: Boolean) {
        val guid: String = UUID.randomUUID().toString()
        val shortcut: String = name.lowercase().replace(Regex("[^a-z0-9]"), "")
        /** Whether the account is on the SFU meeting platform (sfuEnabled); new accounts are. */
        var sfuEnabled: Boolean = true
    }

    private class Grant(val user: User, val scope: String)

    private class Meeting(val code: String, val host: User, var started: Boolean) {
        val sessionId = 1
        var ended = false
        var title: String? = null
        /** The meeting's password (plain); guests send it, or in a link's form ([passwordHash]). */
        var password: String? = null
    }

    /** A meeting scheduled through /api/v1/events: its times (ms), invitees and password. */
    private class Event(
        val id: String, val meeting: Meeting, val start: Long, val end: Long,
        val attendees: List<Map<String, String?>>, val description: String?, val password: String?,
    )

    /** A user's calendar connection: the provider and the calendar's e-mail. */
    private class CalendarConnection(val provider: String, val email: String)

    private val gson = Gson()
    private val users = ConcurrentHashMap<String, User>()
    private val authCodes = ConcurrentHashMap<String, User>()
    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, User>()
    private val idTokens = ConcurrentHashMap<String, User>()
    private val meetings = ConcurrentHashMap<String, Meeting>()
    private val events = ConcurrentHashMap<String, Event>()
    private val calendarConnections = ConcurrentHashMap<String, CalendarConnection>()
    private val calendarAccounts = ConcurrentHashMap<String, String>()
    private val calendarSignUps = ConcurrentHashMap<String, User>()
    private val calendarCodes = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    /** Lifetime in seconds of the access tokens handed out. */
    var tokenLifetimeSeconds: Long = 3600

    /** The newest app version released; versions below it are told an update is available. */
    var latestVersion: String = "0"

    /** The oldest app version still allowed; versions below it are told the update is mandatory. */
    var minimumVersion: String = "0"

    /** The meeting server (node) the meeting details send attendees to, e.g. the meeting stand-in's nodeUrl. */
    var meetingServerUri: String? = null

    /** Requests received, as "METHOD /path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}"

    fun addUser(email: String, password: String?, name: String, useAdSts: Boolean = false): User =
        User(email, password, name, useAdSts).also { users[email.lowercase()] = it }

    /**
     * Gives [email] a calendar of [provider] that the organisation manages (an impersonation
     * account): the app can connect it without the provider's sign-up page.
     */
    fun addCalendarAccount(email: String, provider: String) {
        calendarAccounts[email.lowercase()] = provider
    }

    /** Ends every access token handed out, as an expiry on the server side would. */
    /** A started meeting of [host] that guests join by [code] (with [password] when it has one). */
    fun startMeeting(code: String, host: User, password: String? = null) {
        meetings[code] = Meeting(code, host, started = true).also { it.password = password }
    }

    /** A meeting of [host] that guests open by [code] before the host starts it ([startMeeting]). */
    fun addMeeting(code: String, host: User) {
        meetings[code] = Meeting(code, host, started = false)
    }

    /** The hashed form of a meeting password that meeting links carry (pwd=) and guests send as hashedPassword. */
    fun passwordHash(password: String): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    fun revokeAccessTokens() = accessTokens.clear()

    /** Ends the REST API tokens only; the token service's own tokens stay valid. */
    fun revokeApiTokens() = accessTokens.values.removeIf { it.scope == SCOPE_API }

    /** The Authorization header of the last call to the token service (connect/...). */
    @Volatile
    var lastTokenServiceAuthorization: String? = null

    fun hasSession(email: String): Boolean = refreshTokens.values.any { it.email == email }

    /** Starts on a free port of this machine and points the app's setting at it. */
    fun start(): RestServer {
        val http = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        http.createContext("/") { exchange ->
            try {
                requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
                if (exchange.requestURI.path.startsWith("/connect/")) {
                    lastTokenServiceAuthorization = exchange.requestHeaders.getFirst("Authorization")
                }
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, mapOf("error" to e.toString()))
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        System.setProperty(SERVER_URL_SETTING, baseUrl)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(SERVER_URL_SETTING)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod
        val query = parseForm(ex.requestURI.rawQuery)
        val body = if (method == "POST" || method == "PUT") ex.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        val form = if (method == "POST") parseForm(body) else emptyMap()
        when {
            method == "GET" && path == "/connect/authorize" -> authorize(ex, query)
            method == "POST" && path == "/connect/token" -> token(ex, form)
            method == "POST" && path == "/connect/revocation" -> {
                refreshTokens.remove(form["token"])
                send(ex, 200, null)
            }
            // The id token is dropped and the reply is an empty 200; any post_logout_redirect_uri
            // is ignored. Under OpenID Connect RP-Initiated Logout, the provider redirects the
            // browser to a registered post_logout_redirect_uri when one is sent.
            method == "GET" && path == "/connect/endsession" -> {
                idTokens.remove(query["id_token_hint"])
                send(ex, 200, null)
            }
            method == "POST" && path == "/usertoken" -> passwordGrant(ex, form)
            method == "POST" && path == "/ststoken" -> stsExchange(ex, form)
            method == "GET" && path == "/api/user/login-info" -> {
                val user = users[query["email"].orEmpty().lowercase()]
                send(ex, 200, mapOf("code" to 0, "message" to null, "data" to mapOf("useAdSts" to (user?.useAdSts ?: false))))
            }
            method == "GET" && path == "/api/MobileVersion" -> {
                val version = query["version"].orEmpty()
                val available = compareVersions(version, latestVersion) < 0
                val mandatory = compareVersions(version, minimumVersion) < 0
                send(ex, 200, mapOf("updateAvailable" to available, "type" to if (mandatory) "mandatory" else "optional"))
            }
            method == "GET" && path == "/signup" -> page(ex, 200,
                "<form method=\"post\" action=\"/signup\"><input name=\"name\"><input name=\"email\">" +
                    "<input name=\"password\" type=\"password\"><button>Sign up</button></form>")
            method == "POST" && path == "/signup" -> signUp(ex, form)
            method == "GET" && path == "/calendar/connect" -> {
                // The provider's sign-up page: the user allows access and gets the code the app
                // confirms with the state.
                val state = query["state"].orEmpty()
                if (!calendarSignUps.containsKey(state)) page(ex, 400, "<p>Unknown request.</p>")
                else page(ex, 200, "<p>Access allowed.</p><p id=\"state\">$state</p><p id=\"code\">" +
                    calendarCodes.getOrPut(state) { UUID.randomUUID().toString() } + "</p>")
            }
            method == "GET" && path == "/AccountManager" -> page(ex, 200, "<p>Your account is ready.</p>")
            method == "GET" && path == "/notes.html" -> page(ex, 200, NOTES_PAGE)
            method == "GET" && path.startsWith("/api/meetings/shortcutURL/") -> {
                // A user's meeting link (UserInfo.shortcutURL): the user's running meeting, else one not started yet.
                val owned = meetings.values.filter { it.host.shortcut == path.substringAfterLast('/') && !it.ended }
                val meeting = owned.firstOrNull { it.started } ?: owned.firstOrNull()
                if (meeting == null) send(ex, 404, mapOf("code" to 404, "message" to "not found", "data" to null))
                else send(ex, 200, detail(meeting))
            }
            ex.requestHeaders.getFirst("Authorization") == null && guestPath.matches(path) -> guest(ex, method, path, form)
            path.startsWith("/api/") -> api(ex, method, path, query, form, body)
            else -> send(ex, 404, mapOf("error" to "not_found"))
        }
    }

    /**
     * The code goes out at once for the user named in login_hint, and client_id, scope and any
     * PKCE code_challenge are ignored. OAuth 2.0 requires the authorization endpoint to
     * authenticate the user and validate the client before it issues a code, and in that case it
     * reports errors by redirecting to the redirect_uri, not with a 400 JSON body.
     */
    private fun authorize(ex: HttpExchange, query: Map<String, String>) {
        val user = users[query["login_hint"].orEmpty().lowercase()]
        val redirect = query["redirect_uri"]
        if (user == null || redirect == null) {
            send(ex, 400, mapOf("error" to "unknown_user"))
            return
        }
        val code = UUID.randomUUID().toString()
        authCodes[code] = user
        val location = redirect + "?code=" + enc(code) + "&state=" + enc(query["state"].orEmpty())
        ex.responseHeaders.add("Location", location)
        ex.sendResponseHeaders(302, -1)
    }

    private fun token(ex: HttpExchange, form: Map<String, String>) {
        // A code or refresh token is accepted on its value alone; client_id, redirect_uri and any
        // PKCE code_verifier sent with it are ignored. OAuth 2.0 (with RFC 7636 for PKCE) requires
        // the token endpoint to check them before it issues tokens.
        val user = when (form["grant_type"]) {
            "authorization_code" -> authCodes.remove(form["code"])
            "refresh_token" -> refreshTokens.remove(form["refresh_token"])
            else -> null
        }
        if (user == null) {
            send(ex, 400, mapOf("error" to "invalid_grant"))
            return
        }
        send(ex, 200, issue(user, SCOPE_STS, withRefresh = true))
    }

    private fun signUp(ex: HttpExchange, form: Map<String, String>) {
        val email = form["email"].orEmpty()
        val password = form["password"].orEmpty()
        if (!email.contains('@') || password.isEmpty() || users.containsKey(email.lowercase())) {
            page(ex, 400, "<p>Sign-up refused.</p>")
            return
        }
        addUser(email, password, form["name"].orEmpty().ifBlank { email })
        ex.responseHeaders.add("Location", "$baseUrl/AccountManager")
        ex.sendResponseHeaders(302, -1)
    }

    private fun page(ex: HttpExchange, code: Int, body: String) {
        val bytes = "<html><body>$body</body></html>".toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun passwordGrant(ex: HttpExchange, form: Map<String, String>) {
        val user = users[form["UserName"].orEmpty().lowercase()]
        if (form["grant_type"] != "password" || user == null || user.password == null || user.password != form["Password"]) {
            send(ex, 400, mapOf("error" to "invalid_grant"))
            return
        }
        send(ex, 200, issue(user, SCOPE_API, withRefresh = false))
    }

    private fun stsExchange(ex: HttpExchange, form: Map<String, String>) {
        val grant = accessTokens[form["sts_token"]]
        if (form["grant_type"] != "AdStsPartner" || grant == null || grant.scope != SCOPE_STS) {
            send(ex, 401, mapOf("error" to "invalid_token"))
            return
        }
        send(ex, 200, issue(grant.user, SCOPE_API, withRefresh = false))
    }

    private val guestPath = Regex("^/api/meetings/([^/]+)/(detail|attendees/login)$")

    /** A guest's join: the meeting's details, then the attendee login (AttendantInfo). */
    private fun guest(ex: HttpExchange, method: String, path: String, form: Map<String, String>) {
        val (code, what) = guestPath.find(path)!!.destructured
        val meeting = meetings[code]
        when {
            meeting == null -> send(ex, 404, mapOf("code" to 404, "message" to "The meeting associated with this meeting access code not found", "data" to null))
            method == "GET" && what == "detail" -> send(ex, 200, mapOf("code" to 0, "message" to null, "data" to detail(meeting)))
            // A secured meeting takes its password, plain or hashed as the field says.
            method == "POST" && what == "attendees/login" && meeting.password != null &&
                form["password"] != meeting.password && form["hashedPassword"] != passwordHash(meeting.password!!) ->
                send(ex, 400, mapOf("code" to 400, "message" to "bad event password", "data" to null))
            method == "POST" && what == "attendees/login" -> send(ex, 200, mapOf(
                "meetingCode" to code, "attendantID" to (1000 + requests.size).toString(), "isPresenter" to false,
                "attendantName" to form["name"], "attendantEmail" to form["email"], "attendantType" to "attendee",
                "token" to UUID.randomUUID().toString(), "isTrusted" to false, "isExternal" to false,
            ))
            else -> send(ex, 404, mapOf("error" to "not_found"))
        }
    }

    private fun api(ex: HttpExchange, method: String, path: String, query: Map<String, String>, form: Map<String, String>, body: String) {
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val grant = bearer?.let { accessTokens[it] }
        if (grant == null || grant.scope != SCOPE_API) {
            send(ex, 401, mapOf("error" to "unauthorized"))
            return
        }
        val user = grant.user
        val meetingDetail = Regex("^/api/meetings/([^/]+)/detail$").find(path)
        val meetingPath = Regex("^/api/meetings/([^/]+)$").find(path)
        val hostPath = Regex("^/api/meetings/([^/]+)/(host|attendees/hostlogin)$").find(path)
        val startPath = Regex("^/api/host/meetings/([^/]+)$").find(path)
        when {
            path.startsWith("/api/v1/connection") -> calendarConnection(ex, method, path, user, body)
            method == "POST" && path == "/api/v1/events" -> scheduleEvent(ex, user, body)
            method == "GET" && path == "/api/host/meetings/scheduled" -> {
                val after = parseTime(query["startsAfter"]) ?: Long.MIN_VALUE
                val before = parseTime(query["startsBefore"]) ?: Long.MAX_VALUE
                val listed = events.values
                    .filter { it.meeting.host == user || it.attendees.any { a -> a["email"].equals(user.email, true) } }
                    .filter { it.start in after until before }
                    .sortedBy { it.start }
                    .map { scheduled(it, user) }
                send(ex, 200, mapOf("code" to 0, "message" to null, "data" to listed))
            }
            method == "PUT" && path == "/api/host/meetings" -> {
                val params = gson.fromJson(body, Map::class.java)
                val code = newMeetingCode()
                meetings[code] = Meeting(code, user, started = true).also { it.title = params?.get("title") as? String }
                send(ex, 200, mapOf("code" to 0, "message" to null, "data" to mapOf("meetingCode" to code)))
            }
            hostPath != null || (method == "POST" && startPath != null) -> {
                // The host's own meeting: whether the user hosts it, its start, the host's login.
                val meeting = meetings[(hostPath ?: startPath)!!.groupValues[1]]
                when {
                    // The user's own meeting link (its shortcutURL) is one the user hosts.
                    meeting == null && method == "GET" && hostPath?.groupValues?.get(2) == "host" && hostPath.groupValues[1] == user.shortcut ->
                        send(ex, 200, mapOf("code" to 0, "message" to null, "data" to mapOf("isHost" to true)))
                    meeting == null -> send(ex, 404, mapOf("code" to 404, "message" to "not found", "data" to null))
                    method == "GET" && hostPath?.groupValues?.get(2) == "host" ->
                        send(ex, 200, mapOf("code" to 0, "message" to null, "data" to mapOf("isHost" to (meeting.host == user))))
                    meeting.host != user -> send(ex, 403, mapOf("code" to 403, "message" to "not the host", "data" to null))
                    method == "POST" && startPath != null -> { meeting.started = true; send(ex, 200, null) }
                    method == "POST" -> send(ex, 200, mapOf(
                        "meetingCode" to meeting.code, "attendantID" to (1000 + requests.size).toString(), "isPresenter" to true,
                        "attendantName" to form["name"], "attendantEmail" to form["email"], "attendantType" to "host",
                        "token" to UUID.randomUUID().toString(), "isTrusted" to true, "isExternal" to false,
                    ))
                    else -> send(ex, 404, mapOf("error" to "not_found"))
                }
            }
            method == "POST" && meetingPath != null -> {
                // Ends the meeting (statusId 3 with its session id) or renames it (title).
                val meeting = meetings[meetingPath.groupValues[1]]
                when {
                    meeting == null -> send(ex, 404, mapOf("code" to 404, "message" to "not found", "data" to null))
                    meeting.host != user -> send(ex, 403, mapOf("code" to 403, "message" to "not the host", "data" to null))
                    form["statusId"] == "3" && form["sessionId"] == meeting.sessionId.toString() -> {
                        meeting.started = false
                        meeting.ended = true
                        send(ex, 200, null)
                    }
                    form["title"] != null -> {
                        meeting.title = form["title"]
                        send(ex, 200, null)
                    }
                    else -> send(ex, 400, mapOf("code" to 400, "message" to "bad request", "data" to null))
                }
            }
            method == "GET" && path == "/api/host" -> send(ex, 200, userInfo(user))
            method == "GET" && path == "/api/v1/features" ->
                send(ex, 200, mapOf("features" to listOf(mapOf("type" to "CalendarIntegration", "enabled" to true))))
            method == "POST" && path == "/api/host/meetings" -> {
                val code = newMeetingCode()
                meetings[code] = Meeting(code, user, started = true)
                send(ex, 200, mapOf("code" to 0, "message" to null, "data" to code))
            }
            method == "GET" && path == "/api/host/meetings/active" -> {
                val meeting = meetings.values.firstOrNull { it.host == user && it.started }
                if (meeting == null) send(ex, 404, mapOf("code" to 404, "message" to "not found", "data" to null))
                else send(ex, 200, mapOf("code" to 0, "message" to null, "data" to detail(meeting)))
            }
            // A signed-in user's login to another's meeting: as a guest's.
            method == "POST" && guestPath.matches(path) -> guest(ex, method, path, form)
            method == "GET" && meetingDetail != null -> {
                val meeting = meetings[meetingDetail.groupValues[1]]
                if (meeting == null) send(ex, 404, mapOf("code" to 404, "message" to "not found", "data" to null))
                else send(ex, 200, mapOf("code" to 0, "message" to null, "data" to detail(meeting)))
            }
            else -> send(ex, 404, mapOf("error" to "not_found"))
        }
    }

    /**
     * CalendarApi's connection: GET reads the user's status (empty when not connected), DELETE
     * disconnects, GET url hands out the provider's sign-up page (a state to confirm with), POST
     * confirms it (state and code), GET/POST impersonate tell whether an account the organisation
     * manages exists and connect it.
     */
    private fun calendarConnection(ex: HttpExchange, method: String, path: String, user: User, body: String) {
        val key = user.email.lowercase()
        when {
            method == "GET" && path == "/api/v1/connection" -> send(ex, 200, calendarStatus(user))
            method == "DELETE" && path == "/api/v1/connection" -> {
                calendarConnections.remove(key)
                send(ex, 200, null)
            }
            method == "GET" && path == "/api/v1/connection/url" -> {
                val state = UUID.randomUUID().toString()
                calendarSignUps[state] = user
                send(ex, 200, mapOf("connectionUrl" to "$baseUrl/calendar/connect?state=${enc(state)}"))
            }
            method == "POST" && path == "/api/v1/connection" -> {
                val confirmation = gson.fromJson(body, Map::class.java)
                val state = confirmation?.get("state") as? String
                val code = confirmation?.get("code") as? String
                if (state == null || code.isNullOrEmpty() || calendarCodes[state] != code || calendarSignUps[state] != user) {
                    send(ex, 400, mapOf("error" to "invalid_state"))
                } else {
                    calendarSignUps.remove(state)
                    calendarCodes.remove(state)
                    calendarConnections[key] = CalendarConnection(SIGN_UP_PROVIDER, user.email)
                    send(ex, 200, null)
                }
            }
            method == "GET" && path == "/api/v1/connection/impersonate" -> send(ex, 200, calendarAccounts.containsKey(key))
            method == "POST" && path == "/api/v1/connection/impersonate" -> {
                val email = (gson.fromJson(body, Map::class.java)?.get("email") as? String).orEmpty()
                val provider = calendarAccounts[email.lowercase()]
                if (provider != null && email.equals(user.email, ignoreCase = true)) {
                    calendarConnections[key] = CalendarConnection(provider, email)
                }
                send(ex, 200, calendarStatus(user))
            }
            else -> send(ex, 404, mapOf("error" to "not_found"))
        }
    }

    private fun calendarStatus(user: User): Map<String, Any?> {
        val connection = calendarConnections[user.email.lowercase()] ?: return emptyMap()
        return mapOf(
            "calendarEmail" to connection.email,
            "calendarProvider" to connection.provider,
            "externalAccountSyncStatus" to "Connected",
        )
    }

    /** POST /api/v1/events: a meeting of the user's with the request's title, times, invitees and password. */
    private fun scheduleEvent(ex: HttpExchange, user: User, body: String) {
        val request = gson.fromJson(body, Map::class.java)
        val start = parseTime(request?.get("startTime") as? String)
        val end = parseTime(request?.get("endTime") as? String)
        val title = request?.get("title") as? String
        if (start == null || end == null || end < start || title.isNullOrBlank()) {
            send(ex, 400, mapOf("error" to "invalid_event"))
            return
        }
        @Suppress("UNCHECKED_CAST")
        val attendees = (request["attendees"] as? List<Map<String, String?>>).orEmpty()
        val code = newMeetingCode()
        val meeting = Meeting(code, user, started = false).also { it.title = title }
        meetings[code] = meeting
        val event = Event(UUID.randomUUID().toString(), meeting, start, end, attendees,
            request["description"] as? String, request["password"] as? String)
        events[event.id] = event
        send(ex, 200, scheduled(event, user))
    }

    /** An event as app.meeting.model.ScheduledMeeting reads it, seen by [viewer]. */
    private fun scheduled(event: Event, viewer: User): Map<String, Any?> {
        val meeting = event.meeting
        return mapOf(
            "externalEventId" to event.id,
            "title" to meeting.title,
            "location" to null,
            "conferenceProvider" to "AnyMeeting",
            "conferenceUrl" to null,
            "startTime" to formatTime(event.start),
            "endTime" to formatTime(event.end),
            "isHost" to (meeting.host == viewer),
            "host" to mapOf("email" to meeting.host.email, "name" to meeting.host.name, "shortcut" to meeting.host.shortcut),
            "attendees" to event.attendees,
            "meetingProperties" to mapOf(
                "accessCode" to meeting.code,
                "type" to "VideoConference",
                "sessionStatus" to when {
                    meeting.started -> "Active"
                    meeting.ended -> "Completed"
                    else -> "NotStarted"
                },
                "meetingUrl" to null,
                "password" to event.password,
            ),
        )
    }

    /** A meeting code as the app's join form takes it (ddd-ddd-ddd). */
    private fun newMeetingCode(): String = (100000000 + meetings.size).toString().chunked(3).joinToString("-")

    /** Reads the times the app sends: ISO with an offset such as Z, +00:00 or +0000. */
    private fun parseTime(value: String?): Long? = value?.let {
        try {
            java.time.OffsetDateTime.parse(it, TIME_FORMAT).toInstant().toEpochMilli()
        } catch (e: java.time.format.DateTimeParseException) {
            null
        }
    }

    private fun formatTime(millis: Long): String =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")
            .format(java.time.Instant.ofEpochMilli(millis).atOffset(java.time.ZoneOffset.UTC))

    /**
     * expires_in reports tokenLifetimeSeconds, but no token here ever lapses. An access token
     * works until revokeAccessTokens or revokeApiTokens removes it, whereas an OAuth 2.0 server
     * stops accepting it once that lifetime has passed.
     */
    private fun issue(user: User, scope: String, withRefresh: Boolean): Map<String, Any?> {
        val access = UUID.randomUUID().toString()
        accessTokens[access] = Grant(user, scope)
        val refresh = if (withRefresh) UUID.randomUUID().toString().also { refreshTokens[it] = user } else null
        val id = if (scope == SCOPE_STS) UUID.randomUUID().toString().also { idTokens[it] = user } else null
        return mapOf(
            "access_token" to access,
            "refresh_token" to refresh,
            "id_token" to id,
            "expires_in" to tokenLifetimeSeconds,
            "token_type" to "Bearer",
        )
    }

    private fun userInfo(user: User): Map<String, Any?> = mapOf(
        "guid" to user.guid,
        "name" to user.name,
        "email" to user.email,
        "analyticsUserKey" to 1L,
        "numberFree" to "+1 800 555 0100",
        "numberToll" to "+1 555 0100",
        "presenterPIN" to "1234",
        "shortcutURL" to user.shortcut,
        "imageURL" to null,
        "sfuEnabled" to user.sfuEnabled,
    )

    private fun detail(meeting: Meeting): Map<String, Any?> = mapOf(
        "meetingCode" to meeting.code,
        "hostGUID" to meeting.host.guid,
        "hostEmail" to meeting.host.email,
        "hostDisplayName" to meeting.host.name,
        "sessionID" to meeting.sessionId,
        "title" to meeting.title,
        "meetingStarted" to meeting.started,
        "requiresPassword" to (meeting.password != null),
        "sfuEnabled" to meeting.host.sfuEnabled,
        "meetingServerURI" to meetingServerUri,
    )

    private fun send(ex: HttpExchange, code: Int, body: Any?) {
        if (body == null) {
            ex.sendResponseHeaders(code, -1)
            return
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /** Compares dotted version numbers part by part ("1.254.0" < "1.300"). */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val SERVER_URL_SETTING = "meeting.server.url"
        private const val SCOPE_STS = "sts"
        private const val SCOPE_API = "api"
        /** The provider a calendar connected through the sign-up page belongs to. */
        private const val SIGN_UP_PROVIDER = "gmail"
        private val TIME_FORMAT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][xx]")
        private const val NOTES_PAGE = "<div id=\"toolbar\" hidden>Meeting notes <span id=\"meeting\"></span></div>" +
            "<textarea id=\"text\"></textarea><script>var notes = {" +
            "init: function(info) { var key = (info.path || '') + '/' + (info.attendantId || '');" +
            " var text = document.getElementById('text'); text.value = localStorage.getItem(key) || '';" +
            " text.oninput = function() { localStorage.setItem(key, text.value); };" +
            " document.getElementById('meeting').textContent = info.meetingCode || ''; }," +
            "toggleToolbar: function(shown) { document.getElementById('toolbar').hidden = !shown; } };</script>"
    }
}
