// Stand-in for the app's own server (which can't be had): a small HTTP server on 127.0.0.1 answering every endpoint the app calls.
package server

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors

/** A file sent through an upload endpoint. */
class Upload(val name: String, val contentType: String, val bytes: ByteArray)

/** One request: its JSON body (or form fields), the files sent, the member its token names, and what the answer carries besides data. */
class Call(val server: StubServer, val path: String, val body: JsonObject, val files: List<Upload>) {
    val db: Store get() = server.db
    var message = "ok"
    var prizetype = 0

    fun s(key: String) = body.s(key)
    fun i(key: String) = body.i(key)
    fun page() = body.i("page")

    /** The member named by the `token` field; the second API style sends none, so there the last member signed in counts. */
    val member: JsonObject? by lazy {
        val token = body.s("token")
        if (token.isNotEmpty()) db.t("members").firstOrNull { it.s("token") == token }
        else if (!path.startsWith("api/")) server.lastMemberId?.let { db.find("members", "member_id", it) }
        else null
    }

    fun me(): JsonObject = member ?: fail("请先登录", "401")
    fun meId(): Int = member?.i("member_id") ?: 0
}

class StubServer(private val seedFile: File = File("stubs/server/seed.json")) {
    lateinit var db: Store
        private set
    private var http: HttpServer? = null
    private val routes = HashMap<String, (Call) -> Any?>()
    private val files = HashMap<String, Upload>()
    private val smsCodes = HashMap<String, String>()
    internal var lastMemberId: Int? = null
    private val lock = Any()

    /** The base URL, ending with "/" (empty before start). */
    var baseUrl = ""
        private set

    init {
        reset()
        homeRoutes()
        accountRoutes()
        orderRoutes()
        shopRoutes()
        momentRoutes()
        teamRoutes()
        babyRoutes()
        newsRoutes()
        on("api/com/v1/upload") { upload(it) }
        on("api/sign/v1/upload_image") { c ->
            val url = upload(c)
            db.find("signs", "sign_id", c.i("sign_id"))?.addProperty("poster", url)
            url
        }
    }

    /** Throws the state away and loads the seed file again. */
    fun reset() = synchronized(lock) {
        db = Store(parseObject(seedFile.readText()))
        files.clear()
        smsCodes.clear()
        lastMemberId = null
    }

    internal fun on(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    /** Starts listening on 127.0.0.1 ([port] 0 = any free port) and returns the base URL, ending with "/". */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.createContext("/") { ex -> try { handle(ex) } catch (e: Throwable) { System.err.println("stub server: " + e); ex.close() } }
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    // ---- hooks for tests ----

    /** Marks the order paid (what the payment service would report); false when there is no such order. */
    fun markPaid(orderNo: String): Boolean = synchronized(lock) {
        val order = db.find("orders", "order_no", orderNo) ?: return false
        payOrder(order)
        true
    }

    /** The last SMS code "sent" to the phone, or null. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { smsCodes[phone] }

    /** Signs in as the WeChat sign-in does with [code] and returns the token. */
    fun signIn(code: String): String = synchronized(lock) { wechatLogin(code).s("token") }

    /** Copies of the rows of a table (members, moments, orders, teams, addresses, babies, signs, ...). */
    fun rows(table: String): List<JsonObject> = synchronized(lock) { db.t(table).map { it.deepCopy() } }

    internal fun sendSms(phone: String): String {
        val code = (1000 + (Math.abs((phone + System.nanoTime()).hashCode()) % 9000)).toString()
        smsCodes[phone] = code
        return code
    }

    internal fun checkSms(phone: String, code: String) {
        if (code.isEmpty() || smsCodes[phone] != code) fail("验证码错误")
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        if (ex.requestMethod == "GET") return get(ex, path)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val raw = ex.requestBody.readBytes()
        val uploads = ArrayList<Upload>()
        val body = when {
            type.startsWith("multipart/") -> multipart(raw, type, uploads)
            type.startsWith("application/x-www-form-urlencoded") -> form(String(raw, Charsets.UTF_8))
            else -> parseObject(String(raw, Charsets.UTF_8))
        }
        val answer = JsonObject()
        synchronized(lock) {
            val call = Call(this, path, body, uploads)
            try {
                val route = routes[path] ?: fail("no such endpoint: $path", "404")
                val data = route(call)
                answer.addProperty("code", "0")
                answer.addProperty("msg", call.message)
                answer.addProperty("message", call.message)
                answer.add("data", if (data == null || data == Unit) JsonNull.INSTANCE else json(data))
                answer.addProperty("prizetype", call.prizetype)
            } catch (f: Fail) {
                answer.addProperty("code", f.code)
                answer.addProperty("msg", f.message)
                answer.addProperty("message", f.message)
                answer.add("data", JsonNull.INSTANCE)
            }
        }
        // Seed texts may name this server as "{base}" (its address is known only once started).
        val text = gson.toJson(answer).replace("{base}", baseUrl)
        send(ex, 200, "application/json; charset=utf-8", text.toByteArray(Charsets.UTF_8))
    }

    private fun get(ex: HttpExchange, path: String) {
        when {
            path.startsWith("files/qrcode-") -> send(ex, 200, "image/png", codeImage(path.removePrefix("files/qrcode-").substringBefore(".")))
            path.startsWith("files/poster-") -> send(ex, 200, "image/png", plainImage(path.removePrefix("files/poster-").substringBefore(".")))
            path.startsWith("files/") -> {
                val f = synchronized(lock) { files[path.removePrefix("files/")] }
                if (f == null) send(ex, 404, "text/plain", "not found".toByteArray())
                else send(ex, 200, f.contentType, f.bytes)
            }
            path == "index/index/agreement" -> page(ex, "agreement")
            path == "index/index/privacy" -> page(ex, "privacy")
            path == "rules/score" -> page(ex, "score")
            path.startsWith("articles/") -> {
                val a = synchronized(lock) { db.find("articles", "article_id", path.removePrefix("articles/")) }
                if (a == null) send(ex, 404, "text/plain", "not found".toByteArray())
                else html(ex, a.s("title"), a.s("content"))
            }
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    /** A member's invitation code picture (a plain pattern drawn from the text; the check-in poster downloads it). */
    private fun codeImage(text: String): ByteArray {
        val cells = 21
        return squarePng(cells * 6, java.awt.Color.WHITE) { g ->
            g.color = java.awt.Color.BLACK
            val random = java.util.Random(text.hashCode().toLong())
            for (x in 0 until cells) for (y in 0 until cells) if (random.nextBoolean()) g.fillRect(x * 6, y * 6, 6, 6)
        }
    }

    /** A poster template's background: a plain square in the colour that its name gives (hex RGB). */
    private fun plainImage(rgb: String): ByteArray = squarePng(400, java.awt.Color(rgb.toIntOrNull(16) ?: 0)) {}

    /** A PNG square of [size] pixels filled with [background], then drawn on by [draw]. */
    private fun squarePng(size: Int, background: java.awt.Color, draw: (java.awt.Graphics2D) -> Unit): ByteArray {
        val img = java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = background
        g.fillRect(0, 0, size, size)
        draw(g)
        g.dispose()
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(img, "png", out)
        return out.toByteArray()
    }

    /** A page from the seed's "pages" (title and text: the agreements, the points rules). */
    private fun page(ex: HttpExchange, key: String) {
        val pages = synchronized(lock) { db.o("pages") }
        html(ex, pages.s(key + "_title"), pages.s(key))
    }

    private fun html(ex: HttpExchange, title: String, text: String) {
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
                "<body><h1>$title</h1>" + text.split("\n").joinToString("") { "<p>$it</p>" } + "</body></html>"
        send(ex, 200, "text/html; charset=utf-8", html.toByteArray(Charsets.UTF_8))
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun form(text: String): JsonObject = JsonObject().also { o ->
        text.split("&").filter { it.isNotEmpty() }.forEach {
            val kv = it.split("=", limit = 2)
            o.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
    }

    /** Reads a multipart body: parts with a file name become uploads, the others string fields (a JSON object part is merged in). */
    private fun multipart(raw: ByteArray, type: String, uploads: MutableList<Upload>): JsonObject {
        val fields = JsonObject()
        val boundary = type.substringAfter("boundary=", "").trim().trim('"').substringBefore(";")
        if (boundary.isEmpty()) return fields
        val text = String(raw, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val sep = part.indexOf("\r\n\r\n")
            if (sep < 0) continue
            val headers = part.substring(0, sep)
            var content = part.substring(sep + 4)
            if (content.endsWith("\r\n")) content = content.substring(0, content.length - 2)
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            val disposition = headers.lines().firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val partType = headers.lines().firstOrNull { it.lowercase().startsWith("content-type") }?.substringAfter(":")?.trim() ?: ""
            if (fileName != null) uploads.add(Upload(fileName, partType.ifEmpty { "application/octet-stream" }, bytes))
            else {
                val value = String(bytes, Charsets.UTF_8)
                if (partType.contains("json")) parseObject(value).entrySet().forEach { (k, v) -> fields.add(k, v) }
                else if (name.isNotEmpty()) fields.addProperty(name, value)
            }
        }
        return fields
    }

    /** Stores the uploaded file (part `file`, or the first file) and answers its URL under this server. */
    private fun upload(c: Call): String {
        val f = c.files.firstOrNull() ?: fail("没有文件")
        val ext = f.name.substringAfterLast('.', "").ifEmpty {
            when {
                f.contentType.contains("png") -> "png"
                f.contentType.contains("mp4") -> "mp4"
                else -> "jpg"
            }
        }
        val id = UUID.randomUUID().toString().replace("-", "") + "." + ext
        val type = if (f.contentType == "application/octet-stream" || f.contentType.isEmpty()) guessType(ext) else f.contentType
        files[id] = Upload(f.name, type, f.bytes)
        return baseUrl + "files/" + id
    }

    private fun guessType(ext: String) = when (ext.lowercase()) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "mp4" -> "video/mp4"
        else -> "image/jpeg"
    }
}

/** Starts the server on the given port (default 8080; seed file as second argument) and blocks. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = StubServer(File(args.getOrNull(1) ?: "stubs/server/seed.json"))
    println("stub server at " + server.start(port))
    Thread.currentThread().join()
}
