// Part of the stand-in for the app's own server (which can't be had): JSON helpers and the in-memory store.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Date

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** A failed call: answered as the envelope with this code and the reason in msg and message. */
class Fail(val code: String, message: String) : Exception(message)

fun fail(message: String, code: String = "1"): Nothing = throw Fail(code, message)

/** The field as text ("" when absent or null); numbers that went through a Double lose their ".0". */
fun JsonObject.s(key: String): String {
    val e = get(key) ?: return ""
    if (e.isJsonNull) return ""
    if (!e.isJsonPrimitive) return e.toString()
    val p = e.asJsonPrimitive
    if (p.isNumber) {
        val d = p.asDouble
        if (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) < 1e15) return d.toLong().toString()
    }
    return p.asString
}

fun JsonObject.i(key: String): Int = s(key).trim().toDoubleOrNull()?.toInt() ?: 0

fun JsonObject.l(key: String): Long = s(key).trim().toDoubleOrNull()?.toLong() ?: 0L

fun JsonObject.arr(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

fun JsonObject.strings(key: String): List<String> = arr(key).map { if (it.isJsonPrimitive) it.asString else it.toString() }

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject().also { o -> value.forEach { (k, v) -> o.add(k.toString(), json(v)) } }
    is Iterable<*> -> JsonArray().also { a -> value.forEach { a.add(json(it)) } }
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, json(v)) } }

/** The listed fields of a row, each as text (the beans that read them declare String). */
fun JsonObject.texts(vararg keys: String): JsonObject = JsonObject().also { o -> keys.forEach { o.addProperty(it, s(it)) } }

fun now(): Long = System.currentTimeMillis() / 1000

fun dateTime(seconds: Long = now()): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(seconds * 1000))

fun day(seconds: Long = now()): String = SimpleDateFormat("yyyy-MM-dd").format(Date(seconds * 1000))

fun parseObject(text: String): JsonObject {
    if (text.isBlank()) return JsonObject()
    val e = try { JsonParser.parseString(text) } catch (e: Exception) { return JsonObject() }
    return if (e.isJsonObject) e.asJsonObject else JsonObject()
}

/** The rows of page [page] (page 0 read as page 1). */
fun <T> List<T>.pageSlice(page: Int, perPage: Int = 10): List<T> = drop((maxOf(page, 1) - 1) * perPage).take(perPage)

/**
 * One page of a list in the api/v1 style: {total, per_page, current_page, last_page, data[]}.
 * Page 0 is read as page 1. With [asText] the four counters are strings (the beans that read them
 * declare String fields), otherwise numbers.
 */
fun <T> pageOf(rows: List<T>, page: Int, perPage: Int = 10, asText: Boolean = true, map: (T) -> JsonElement): JsonObject {
    val p = if (page < 1) 1 else page
    val last = if (rows.isEmpty()) 1 else (rows.size + perPage - 1) / perPage
    val slice = rows.pageSlice(p, perPage).map(map)
    fun n(v: Int): Any = if (asText) v.toString() else v
    return obj("total" to n(rows.size), "per_page" to n(perPage), "current_page" to n(p), "last_page" to n(last), "data" to slice)
}

/** One page in the second style (pageNum/pageSize): {records[], total}. */
fun <T> recordsOf(rows: List<T>, pageNum: Int, pageSize: Int, map: (T) -> JsonElement): JsonObject {
    val p = if (pageNum < 1) 1 else pageNum
    val size = if (pageSize < 1) 20 else pageSize
    return obj("records" to rows.pageSlice(p, size).map(map), "total" to rows.size, "current" to p, "size" to size)
}

/**
 * The server's state: named tables of rows (JSON objects), first filled from the seed file, plus the
 * seed's single objects (config, pages, poster).
 */
class Store(seed: JsonObject) {
    val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    val objects = LinkedHashMap<String, JsonObject>()

    init {
        for ((k, v) in seed.entrySet()) {
            if (v.isJsonArray) tables[k] = v.asJsonArray.filter { it.isJsonObject }.map { it.asJsonObject.deepCopy() }.toMutableList()
            else if (v.isJsonObject) objects[k] = v.asJsonObject.deepCopy()
        }
    }

    fun t(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    fun o(name: String): JsonObject = objects.getOrPut(name) { JsonObject() }

    fun find(table: String, key: String, id: Any): JsonObject? = t(table).firstOrNull { it.s(key) == id.toString() }

    /** Adds the row under the next free number of [key] and returns it. */
    fun insert(table: String, key: String, row: JsonObject): JsonObject {
        val id = (t(table).maxOfOrNull { it.i(key) } ?: 0) + 1
        row.addProperty(key, id)
        if (!row.has("create_at")) row.addProperty("create_at", dateTime())
        t(table).add(row)
        return row
    }
}
