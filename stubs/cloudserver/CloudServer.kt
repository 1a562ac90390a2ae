// Stand-in for the cloud server (JDK HttpServer on this machine's loopback): a plain sign-in that trades the redirect's code for tokens and refuses tokens it did not give, the account info of the signed-in user, and a working file store.
package cloudserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Serves the paths of AccountService and the sign-in page of CloudConfig.authorizeUrl under
 * [baseUrl]. Everything is kept in memory for the life of the server. The files of the store keep
 * their metadata (owner, type, version, dates, checksum) and are listed by owner; a removed file
 * stays until it is deleted for good.
 */
class CloudServer(
    private val clientId: String,
    private val clientSecret: String,
    private val account: Account = Account("user-1", "Cloud User", "cloud.user@example.org"),
    private val tokenLifetimeSeconds: Int = 3600
) {
    class Account(val uid: String, val displayName: String, val email: String)

    private class Session(val uid: String, val account: Account, val accessToken: String, val refreshToken: String, val expiresAt: Long)

    private class StoredFile(
        val uid: String,
        val ownerUid: String,
        val description: String,
        val createdDate: String,
        var name: String,
        var typeName: String,
        var content: ByteArray,
        var updatedDate: String,
        var version: Long = 1L,
        var isRemove: Boolean = false,
        var removeDate: String = ""
    )

    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    private val gson = Gson()
    private val lock = Any()
    private val codes = HashSet<String>()
    private val sessionsByAccessToken = HashMap<String, Session>()
    private val sessionsByRefreshToken = HashMap<String, Session>()
    private val files = LinkedHashMap<String, StoredFile>()
    private var server: HttpServer? = null

    /** The address the app's setting points at, ending in a slash. */
    val baseUrl: String
        get() = server!!.address.let { "http://${it.address.hostAddress}:${it.port}/" }

    /** Starts on the loopback address; port 0 takes a free port. */
    fun start(port: Int = 0): CloudServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                try { respond(exchange) } finally { exchange.close() }
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // Routing -----------------------------------------------------------------

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val method = exchange.requestMethod
        val query = parseQuery(exchange.requestURI.rawQuery)
        val filesPath = "/V2/CFS/Files/"
        // Each response names its metadata as the app's model of it does.
        val metadataKey = when {
            path.startsWith("/oauth2/") -> "_metadata"
            method == "GET" && (path == "/V2/" || path == filesPath) -> "\$metadata"
            else -> "metadata"
        }
        try {
            synchronized(lock) {
                when {
                    method == "GET" && path == "/oauth2/authorize" -> authorize(exchange, query)
                    method == "POST" && path == "/oauth2/token" -> sendData(exchange, 200, metadataKey, token(readJson(exchange)))
                    method == "POST" && path == "/oauth2/token/refresh" -> sendData(exchange, 200, metadataKey, refresh(readJson(exchange)))
                    method == "GET" && path == "/oauth2/token/signout" -> sendData(exchange, 200, metadataKey, signOut(query))
                    method == "GET" && path == "/V2/" -> sendData(exchange, 200, metadataKey, accountInfo(exchange))
                    method == "GET" && path == filesPath -> sendData(exchange, 200, metadataKey, listFiles(exchange, query))
                    method == "POST" && path == filesPath -> sendData(exchange, 201, metadataKey, createFile(exchange))
                    method == "GET" && path.startsWith(filesPath) && path.endsWith("/content") ->
                        sendContent(exchange, path.removePrefix(filesPath).removeSuffix("/content"))
                    method == "PUT" && path.startsWith(filesPath) ->
                        sendData(exchange, 200, metadataKey, updateFile(exchange, path.removePrefix(filesPath)))
                    method == "DELETE" && path.startsWith(filesPath) ->
                        sendData(exchange, 200, metadataKey, deleteFile(exchange, path.removePrefix(filesPath), query))
                    else -> throw Failure(404, "not_found", "No route for $method $path")
                }
            }
        } catch (failure: Failure) {
            sendError(exchange, metadataKey, failure)
        } catch (e: Exception) {
            sendError(exchange, metadataKey, Failure(400, "bad_request", e.message ?: e.toString()))
        }
    }

    // Sign-in -----------------------------------------------------------------

    /** The plain sign-in page: signs the account in at once and redirects with a new code. */
    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        if (query["client_id"] != clientId) throw Failure(401, "invalid_client", "Unknown client")
        val redirectUri = query["redirect_uri"] ?: throw Failure(400, "invalid_request", "No redirect_uri")
        val code = UUID.randomUUID().toString()
        codes += code
        val location = "$redirectUri?code=$code&state=" + URLEncoder.encode(query["state"] ?: "", "UTF-8")
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun requireClient(body: JsonObject) {
        if (body.string("client_id") != clientId || body.string("client_secret") != clientSecret) {
            throw Failure(401, "invalid_client", "Unknown client or wrong secret")
        }
    }

    private fun token(body: JsonObject): JsonElement {
        requireClient(body)
        if (body.string("grant_type") != "authorization_code") throw Failure(400, "unsupported_grant_type", "Expected authorization_code")
        val code = body.string("code")
        if (code == null || !codes.remove(code)) throw Failure(400, "invalid_grant", "The code was not given here or was used")
        return newSession(account)
    }

    private fun refresh(body: JsonObject): JsonElement {
        requireClient(body)
        val old = sessionsByRefreshToken.remove(body.string("refresh_token") ?: "")
            ?: throw Failure(401, "invalid_grant", "The refresh token was not given here")
        sessionsByAccessToken.remove(old.accessToken)
        return newSession(old.account)
    }

    private fun signOut(query: Map<String, String>): JsonElement {
        sessionsByAccessToken.remove(query["token"] ?: "")?.let { sessionsByRefreshToken.remove(it.refreshToken) }
        return JsonObject().apply { addProperty("signedOut", true) }
    }

    private fun newSession(account: Account): JsonElement {
        val session = Session(
            UUID.randomUUID().toString(), account, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
            System.currentTimeMillis() + tokenLifetimeSeconds * 1000L
        )
        sessionsByAccessToken[session.accessToken] = session
        sessionsByRefreshToken[session.refreshToken] = session
        val now = now()
        val names = account.displayName.split(" ", limit = 2)
        return JsonObject().apply {
            addProperty("_id", session.uid)
            addProperty("uid", session.uid)
            addProperty("userUid", account.uid)
            addProperty("clientUid", clientId)
            addProperty("createdDate", now)
            addProperty("updatedDate", now)
            addProperty("name", account.displayName)
            addProperty("publicUrl", "")
            addProperty("consentId", "")
            addProperty("type", "Bearer")
            addProperty("at", session.accessToken)
            addProperty("rt", session.refreshToken)
            addProperty("exp", tokenLifetimeSeconds)
            addProperty("ip", "")
            addProperty("ua", "")
            addProperty("releaseDate", now)
            addProperty("refreshDate", now)
            addProperty("email", account.email)
            addProperty("firstName", names[0])
            addProperty("lastName", names.getOrElse(1) { "" })
        }
    }

    /** The account of the request's bearer token; a token not given here, or expired, is refused. */
    private fun signedIn(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val session = sessionsByAccessToken[token ?: ""]
            ?: throw Failure(401, "invalid_token", "The token was not given here")
        if (System.currentTimeMillis() > session.expiresAt) throw Failure(401, "expired_token", "The token has expired")
        return session.account
    }

    private fun accountInfo(exchange: HttpExchange): JsonElement =
        JsonObject().apply { add("user", userJson(signedIn(exchange))) }

    private fun userJson(account: Account) = JsonObject().apply {
        addProperty("uid", account.uid)
        addProperty("email", account.email)
        addProperty("displayName", account.displayName)
    }

    // Files -------------------------------------------------------------------

    private fun listFiles(exchange: HttpExchange, query: Map<String, String>): JsonElement {
        val account = signedIn(exchange)
        val ownerUid = query["ownerUid"].orEmpty()
        val isRemove = query["isRemove"]?.toBoolean() ?: false
        val limit = query["nLimit"]?.toInt() ?: Int.MAX_VALUE
        val deepField = query["deepField"].orEmpty()
        val deepValue = query["deepValue"].orEmpty()
        val listed = files.values
            .filter { it.ownerUid == account.uid && (ownerUid.isEmpty() || it.ownerUid == ownerUid) }
            .filter { it.isRemove == isRemove }
            .map { fileJson(it, account) }
            .filter { deepField.isEmpty() || deepValue(it, deepField) == deepValue }
            .take(limit)
        return gson.toJsonTree(listed)
    }

    private fun deepValue(json: JsonObject, field: String): String? {
        var element: JsonElement? = json
        field.split(".").forEach { element = (element as? JsonObject)?.get(it) }
        return element?.takeIf { it.isJsonPrimitive }?.asString
    }

    private fun createFile(exchange: HttpExchange): JsonElement {
        val account = signedIn(exchange)
        val body = readJson(exchange)
        val now = now()
        val file = StoredFile(
            uid = UUID.randomUUID().toString(),
            ownerUid = account.uid,
            description = body.string("description").orEmpty(),
            createdDate = now,
            name = body.string("name") ?: throw Failure(400, "invalid_request", "No name"),
            typeName = body.string("type") ?: throw Failure(400, "invalid_request", "No type"),
            content = decode(body.string("data") ?: throw Failure(400, "invalid_request", "No data"), body.string("encoding")),
            updatedDate = now
        )
        files[file.uid] = file
        return fileJson(file, account)
    }

    private fun ownFile(account: Account, uid: String): StoredFile {
        val file = files[uid]
        if (file == null || file.ownerUid != account.uid) throw Failure(404, "not_found", "No file $uid")
        return file
    }

    private fun updateFile(exchange: HttpExchange, uid: String): JsonElement {
        val account = signedIn(exchange)
        val file = ownFile(account, uid)
        if (file.isRemove) throw Failure(404, "not_found", "File $uid is removed")
        val body = readJson(exchange)
        body.string("name")?.let { file.name = it }
        body.string("type")?.let { file.typeName = it }
        body.string("data")?.let { file.content = decode(it, body.string("encoding")) }
        file.version += 1
        file.updatedDate = now()
        return fileJson(file, account)
    }

    private fun deleteFile(exchange: HttpExchange, uid: String, query: Map<String, String>): JsonElement {
        val account = signedIn(exchange)
        val file = ownFile(account, uid)
        if (query["permanentlyDelete"]?.toBoolean() == true) {
            files.remove(uid)
        } else {
            file.isRemove = true
            file.removeDate = now()
        }
        return fileJson(file, account)
    }

    private fun sendContent(exchange: HttpExchange, uid: String) {
        val file = files[uid] ?: throw Failure(404, "not_found", "No file $uid")
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(200, file.content.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.write(file.content)
    }

    private fun decode(data: String, encoding: String?): ByteArray =
        if (encoding.equals("base64", ignoreCase = true)) Base64.getMimeDecoder().decode(data) else data.toByteArray()

    private fun fileJson(file: StoredFile, viewer: Account) = JsonObject().apply {
        addProperty("_id", file.uid)
        addProperty("description", file.description)
        addProperty("createdDate", file.createdDate)
        addProperty("updatedDate", file.updatedDate)
        addProperty("version", file.version)
        addProperty("checksum", MessageDigest.getInstance("MD5").digest(file.content).joinToString("") { "%02x".format(it) })
        addProperty("ownerUid", file.ownerUid)
        addProperty("isReferenced", false)
        addProperty("isShared", false)
        addProperty("removable", true)
        addProperty("isRemove", file.isRemove)
        addProperty("removeDate", file.removeDate)
        addProperty("fileSize", file.content.size)
        addProperty("publicUrl", "${baseUrl}V2/CFS/Files/${file.uid}/content")
        addProperty("uid", file.uid)
        addProperty("name", file.name)
        add("type", JsonObject().apply {
            addProperty("mimeType", "application/octet-stream")
            addProperty("ext", "")
            addProperty("typeName", file.typeName)
            addProperty("title", file.typeName)
        })
        add("sharedTo", gson.toJsonTree(emptyList<Any>()))
        add("owner", userJson(account.takeIf { it.uid == file.ownerUid } ?: Account(file.ownerUid, "", "")))
        addProperty("isMine", file.ownerUid == viewer.uid)
    }

    // Responses ---------------------------------------------------------------

    private fun metadata(exchange: HttpExchange, status: Int, message: String) = JsonObject().apply {
        addProperty("status", status)
        addProperty("msg", message)
        addProperty("resource", exchange.requestURI.path)
        addProperty("method", exchange.requestMethod)
        addProperty("Environment", "local")
        addProperty("name", "cloud stand-in")
        addProperty("version", "1")
        addProperty("date", now())
    }

    private fun sendData(exchange: HttpExchange, status: Int, metadataKey: String, data: JsonElement) {
        sendJson(exchange, status, JsonObject().apply {
            add(metadataKey, metadata(exchange, status, "OK"))
            add("data", data)
            add("errors", gson.toJsonTree(emptyList<Any>()))
        })
    }

    private fun sendError(exchange: HttpExchange, metadataKey: String, failure: Failure) {
        sendJson(exchange, failure.status, JsonObject().apply {
            add(metadataKey, metadata(exchange, failure.status, failure.message ?: ""))
            add("errors", gson.toJsonTree(listOf(mapOf(
                "code" to failure.code,
                "statusCode" to failure.status,
                "name" to failure.code,
                "text" to (failure.message ?: ""),
                "message" to (failure.message ?: ""),
                "stack" to ""
            ))))
        })
    }

    private fun sendJson(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = gson.toJson(json).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readJson(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(String(exchange.requestBody.readBytes())).asJsonObject

    private fun JsonObject.string(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        val query = LinkedHashMap<String, String>()
        rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val key = URLDecoder.decode(it.substringBefore("="), "UTF-8")
            // The first value of a repeated key counts.
            query.putIfAbsent(key, URLDecoder.decode(it.substringAfter("=", ""), "UTF-8"))
        }
        return query
    }

    private fun now(): String = Instant.now().toString()
}

/**
 * Starts the stand-in on its own: --port (8740 by default, the app's mobileappkit_cloud_base_url),
 * --client-id and --client-secret (the app's mobileappkit_cloud_client_id and _secret), --name and
 * --email of the account that signs in. Runs until the process is stopped.
 */
fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    val server = CloudServer(
        clientId = options["client-id"] ?: "arcolis-designer-local",
        clientSecret = options["client-secret"] ?: "local-client-secret",
        account = CloudServer.Account(
            "user-1",
            options["name"] ?: "Cloud User",
            options["email"] ?: "cloud.user@example.org"
        )
    ).start(options["port"]?.toInt() ?: 8740)
    println("Cloud stand-in at ${server.baseUrl}")
}
