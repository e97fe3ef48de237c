/*
 * Stand-in for the SDK's server (a game's server), which can't be had here. A plain HTTP server on
 * loopback: it decrypts the `data` field as RequestSigner and XX encrypt it, checks the sign, and
 * answers each endpoint that ApiService calls with {result, error, data}, worked out from its own
 * in-memory users, tokens, orders and records. Point the SDK at it with the system property
 * gamesdk.server (see ApiClient).
 */
package com.valmelor.global.gamesdk.server

import android.util.Base64
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.proguard.util.Md5Util
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class SdkServer(private val appKey: String, val products: MutableSet<String> = mutableSetOf()) {

    /**
     * sessionId is replaced on each login, and requests are matched on userid and sessionid
     * together, so only the newest session passes. profile reports binds only under the keys "fb"
     * and "gg".
     */
    class User(
        val userId: String,
        val username: String,
        var password: String,
        var sessionId: String,
        val registerTime: Int,
        val binds: MutableMap<String, String> = mutableMapOf(),
        var invitedCount: Int = 0
    )

    /**
     * fields are the decrypted placeOrder request. A Respond step that carries purchaseToken
     * overwrites it. steps lists each Respond endpoint that matched this order in arrival order,
     * repeats included.
     */
    class Order(val tradeSn: String, val userId: String, val fields: Map<String, String>) {
        var purchaseToken: String? = null
        val steps = mutableListOf<String>()
    }

    /** One request the server took: its endpoint ("Auth/login") and decrypted fields. */
    class Record(val endpoint: String, val fields: Map<String, String>)

    private val gson = Gson()
    /**
     * Port 0 lets the system pick a free loopback port, and url reads it back from the bound
     * address.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val users = mutableListOf<User>()
    val orders = mutableListOf<Order>()
    val records = mutableListOf<Record>()
    /**
     * Keyed by android_id, so a later first login from the same device gets the same guest.
     */
    private val guests = mutableMapOf<String, User>()
    /**
     * At most one pending notice per user id; Health/health removes it when it answers with it.
     */
    private val notices = mutableMapOf<String, Pair<Int, String>>()
    /**
     * Serves both user ids and guest names: the guest name is built before newUser increments, so
     * the first guest is "guest100001" with id 100001.
     */
    private var nextUserId = 100001

    /** The ad config that getAdvertV2 answers. */
    var adConfig = mapOf("adwords_id" to 2, "googleAdUnitId" to "rewarded-google", "facebookAdUnitId" to "rewarded-facebook")

    /** Endpoints that answer with a server error, as when the server is briefly down. */
    val failing = mutableSetOf<String>()

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    /**
     * One context for every path, since answer routes by the last two path segments; use closes
     * each exchange after the reply is written.
     */
    fun start(): SdkServer {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** The fields of every request taken at that endpoint, oldest first. */
    @Synchronized
    fun requests(endpoint: String): List<Map<String, String>> =
        records.filter { it.endpoint == endpoint }.map { it.fields }

    @Synchronized
    fun user(userId: String): User? = users.find { it.userId == userId }

    /** An operator's notice: the user's next play-time report is answered with this code. */
    @Synchronized
    fun notice(userId: String, code: Int, message: String) {
        // A second notice before the next report replaces the first.
        notices[userId] = code to message
    }

    @Synchronized
    fun addUser(username: String, password: String): User = newUser(username, password)

    private fun answer(exchange: HttpExchange) {
        // For example, "/api/Auth/login/" trims to "api/Auth/login" and keeps "Auth/login"; a
        // single segment falls through to the 404 answer.
        val endpoint = exchange.requestURI.path.trim('/').split('/').takeLast(2).joinToString("/")
        // The form is URL-decoded once here; only its data field is read.
        val form = parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8), decode = true)
        val body = synchronized(this) {
            val fields = form["data"]?.let { decrypt(it) }
            // A missing data field and a wrong sign both answer 1001, and neither is recorded.
            if (fields == null) reply(1001, "Bad sign")
            else {
                records.add(Record(endpoint, fields))
                handle(endpoint, fields)
            }
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // The HTTP status is 200 even for errors, including those from failing; the outcome
        // travels in result.
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The fields of the data field, or null when the sign does not match. */
    private fun decrypt(data: String): Map<String, String>? {
        // Values stay URL-encoded here because the sign is computed over them in that form.
        val raw = parse(XX.decryptAes(data), decode = false).toMutableMap()
        val sign = raw.remove("sign") ?: return null
        // password and newpwd are DES-decrypted before the sign check, so the sign covers their
        // decrypted values.
        for (key in listOf("password", "newpwd")) {
            raw[key]?.let { raw[key] = XX.decryptDes(it) }
        }
        // Keys are sorted, so fields b=2 and a=1 hash as "a=1&b=2" followed by appKey.
        val query = raw.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        // The digest is lowercased before comparing, so only a lowercase hex sign matches.
        if (Md5Util.encryptMD5ToString(query + appKey).lowercase() != sign) return null
        return raw.mapValues { URLDecoder.decode(it.value, "UTF-8") }
    }

    /**
     * Splits at the first '=', so values may hold '='. Pieces without '=' are dropped, and a
     * repeated key keeps its last value.
     */
    private fun parse(text: String, decode: Boolean): Map<String, String> = text.split('&')
        .filter { it.contains('=') }
        .associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=')
            key to if (decode) URLDecoder.decode(value, "UTF-8") else value
        }

    private fun handle(endpoint: String, f: Map<String, String>): Map<String, Any?> {
        // A failing endpoint is still recorded by answer before this check, but changes no state.
        if (endpoint in failing) return reply(500, "Server busy")
        // Null when userid is missing, unknown or paired with a stale sessionid; handlers that
        // need a user answer that case with 1037.
        val user = f["userid"]?.let { id -> users.find { it.userId == id && it.sessionId == f["sessionid"] } }
        return when (endpoint) {
            "Auth/firstLogin" -> {
                val deviceId = f["android_id"]
                val guest = deviceId?.let { guests[it] }
                // A known device logs in with a new session and first_play_game 0. Otherwise a
                // guest with a random eight-character password is made, and it is remembered only
                // when android_id was sent, so without it every call makes a new guest.
                if (guest != null) profile(login(guest), false)
                else profile(newUser("guest$nextUserId", UUID.randomUUID().toString().take(8)).also { guest ->
                    deviceId?.let { guests[it] = guest }
                }, true)
            }
            "Auth/login" -> users.find { it.username == f["username"] && it.password == f["password"] }
                ?.let { profile(login(it), false) } ?: reply(1003, "Wrong account or password")
            "Auth/checkLogin" -> user?.let { profile(it, false) } ?: reply(1037, "Login expired, please log in again")
            "Auth/third_login" -> {
                val source = f["source_name"].orEmpty()
                val unionId = f["unionid"].orEmpty()
                // Otherwise an existing bind logs its user in, else a new user named
                // source_unionid is made and bound.
                if (source.isEmpty() || unionId.isEmpty()) reply(1002, "Missing third-party account")
                else users.find { it.binds[source] == unionId }?.let { profile(login(it), false) }
                    ?: profile(newUser("${source}_$unionId", UUID.randomUUID().toString().take(8)).also {
                        it.binds[source] = unionId
                    }, true)
            }
            "Index/bindThirdAccount" -> {
                val source = f["source_name"].orEmpty()
                val unionId = f["unionid"].orEmpty()
                when {
                    user == null -> reply(1037, "Login expired, please log in again")
                    // Only a bind held by another user is refused; rebinding one's own pair, or
                    // replacing one's unionid for that source, succeeds.
                    users.any { it !== user && it.binds[source] == unionId } ->
                        reply(1004, "This account is linked to another user")
                    else -> {
                        user.binds[source] = unionId
                        reply(0, "")
                    }
                }
            }
            "Auth/getRegion" -> {
                // An exact match on xk_lang: "ja" gives area_id "3" and region "JP"; anything
                // else, or no xk_lang, gives "1" and "Other".
                val (areaId, region) = REGIONS[f["xk_lang"]] ?: ("1" to "Other")
                reply(0, "", mapOf("area_id" to areaId, "region" to region))
            }
            "Index/placeOrder" -> when {
                user == null -> reply(1037, "Login expired, please log in again")
                // A missing good_id is not in products either, so it also answers 2001.
                f["good_id"] !in products -> reply(2001, "Unknown product")
                else -> {
                    // The order keeps every field of the request, not only good_id.
                    val order = Order("T" + System.nanoTime(), user.userId, f)
                    orders.add(order)
                    reply(0, "", mapOf("good_id" to f["good_id"], "trade_sn" to order.tradeSn))
                }
            }
            "Respond/google_verify", "Respond/google_verify_sub", "Respond/oneStoreV2",
            "Respond/google_notify", "Respond/google_repay" -> {
                // Any of these endpoints can match an order in any order; nothing checks which
                // steps came before.
                val order = findOrder(f) ?: return reply(2002, "Unknown order")
                f["purchaseToken"]?.let { order.purchaseToken = it }
                order.steps.add(endpoint)
                reply(0, "")
            }
            "Index/checkInvite" -> {
                // No session is needed, and each call counts, so the same invite sent twice counts
                // twice.
                val inviter = users.find { it.userId == f["inviter_user_id"] } ?: return reply(1005, "Unknown inviter")
                inviter.invitedCount++
                reply(0, "")
            }
            "Health/health" -> when {
                user == null -> reply(1037, "Your account has logged in on another device")
                // The notice is answered once; later reports get the 60-second interval again.
                user.userId in notices -> notices.remove(user.userId)!!.let { reply(it.first, it.second) }
                else -> reply(0, "", mapOf("interval" to 60))
            }
            "Advert/getAdvertV2" -> reply(0, "", adConfig)
            "Auth/crash" -> if (f["crash_log"].isNullOrEmpty()) reply(1002, "Missing crash log") else reply(0, "")
            "Auth/activate", "Auth/track_v2", "Index/updateGameRoleV2", "Index/addGoogleOrderLog",
            "Health/gameDuration", "Advert/adQuery", "Advert/show", "Advert/succ_show", "Advert/click" -> reply(0, "")
            else -> reply(404, "No such endpoint")
        }
    }

    /** By trade_sn, else by the purchase token of an earlier step, else by the receipt's profile id. */
    private fun findOrder(f: Map<String, String>): Order? {
        // A trade_sn alone decides: an unknown one returns null without trying the token or the
        // receipt.
        f["trade_sn"]?.let { sn -> return orders.find { it.tradeSn == sn } }
        // Orders with no token yet are skipped, so a request without purchaseToken never matches
        // here.
        orders.find { it.purchaseToken != null && it.purchaseToken == f["purchaseToken"] }?.let { return it }
        val receipt = f["OriginalJson"] ?: return null
        val sn = runCatching { JSONObject(String(Base64.decode(receipt, Base64.DEFAULT))).optString("obfuscatedProfileId") }
            .getOrNull()
        return orders.find { it.tradeSn == sn }
    }

    /**
     * registerTime is Unix seconds as an Int, and the new user is added to users at once.
     */
    private fun newUser(username: String, password: String): User = User(
        (nextUserId++).toString(), username, password, UUID.randomUUID().toString(),
        (System.currentTimeMillis() / 1000).toInt()
    ).also { users.add(it) }

    /** A new session each login, so earlier sessions of the user expire. */
    private fun login(user: User): User = user.also { it.sessionId = UUID.randomUUID().toString() }

    /**
     * first_play_game is 1 only for a user made by this request. The password goes back in clear.
     */
    private fun profile(user: User, newUser: Boolean) = reply(
        0, "", mapOf(
            "userid" to user.userId,
            "sessionid" to user.sessionId,
            "username" to user.username,
            "email" to "",
            "password" to user.password,
            "first_play_game" to if (newUser) 1 else 0,
            "unread_message" to 0,
            "bind_fb" to if ("fb" in user.binds) 1 else 0,
            "messenger_kefu_id" to MESSENGER_ID,
            "regdate" to user.registerTime,
            "bind_list" to mapOf(
                "googleKey" to mapOf("ifbind" to if ("gg" in user.binds) 1 else 0),
                "facebookKey" to mapOf("ifbind" to if ("fb" in user.binds) 1 else 0)
            ),
            "invited_count" to user.invitedCount
        )
    )

    /**
     * Every handler answers through this map; result 0 means success.
     */
    private fun reply(result: Int, error: String, data: Any? = null) =
        mapOf("result" to result, "error" to error, "data" to data)

    companion object {
        const val MESSENGER_ID = "kyooglo.support"

        private val REGIONS = mapOf("zh" to ("2" to "CN"), "ja" to ("3" to "JP"), "ko" to ("4" to "KR"), "en" to ("5" to "US"))
    }
}
