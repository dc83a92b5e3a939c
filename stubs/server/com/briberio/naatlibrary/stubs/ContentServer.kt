// Stand-in for the app's two content servers (the API host and the static JSON data host), on 127.0.0.1.
// API under /super/api/, data under /data/, audio and images under /files/; answers come from stubs/server/data.
package com.briberio.naatlibrary.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ContentServer(private val wantedPort: Int = 0, private val dir: File = File("stubs/server/data")) {
    private var server: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val kalams = LinkedHashMap<String, JsonObject>()
    private lateinit var audios: JsonObject
    private lateinit var channels: JsonObject

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val apiUrl: String get() = "$baseUrl/super/api/"
    val dataUrl: String get() = "$baseUrl/data/"

    fun start(): ContentServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", wantedPort), 0)
        server = s
        for (n in 2..7) json("$n.json").asJsonObject["list Naat"].asJsonArray.forEach { put(it) }
        json("kalam_list.json").asJsonObject["list Naat"].asJsonArray.forEach { put(it) }
        audios = json("audios.json").asJsonObject
        channels = json("channels.json").asJsonObject
        s.createContext("/") { ex ->
            try {
                val (code, body) = answer(ex.requestURI.path, query(ex.requestURI.rawQuery))
                val type = when {
                    code != 200 -> "application/json; charset=utf-8"
                    ex.requestURI.path.endsWith(".mp3") -> "audio/mpeg"
                    ex.requestURI.path.endsWith(".png") -> "image/png"
                    ex.requestURI.path.startsWith("/data/naats/") -> "text/plain; charset=utf-8"
                    else -> "application/json; charset=utf-8"
                }
                ex.responseHeaders.add("Content-Type", type)
                ex.sendResponseHeaders(code, body.size.toLong())
                ex.responseBody.write(body)
            } finally {
                ex.close()
            }
        }
        s.start()
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun text(name: String) = File(dir, name).readText().replace("{base}", baseUrl)
    private fun json(name: String) = JsonParser.parseString(text(name))
    private fun put(k: JsonElement) { kalams[k.asJsonObject["id"].asString] = k.asJsonObject }

    private fun query(raw: String?) = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.after(key: String, date: String) = date.isEmpty() || str(key) > date
    private fun JsonObject.without(vararg keys: String) = deepCopy().also { o -> keys.forEach { o.remove(it) } }
    private fun JsonObject.pick(vararg keys: Pair<String, String>) =
        JsonObject().also { o -> keys.forEach { (to, from) -> o.add(to, get(from)) } }
    private fun list(a: Iterable<JsonElement>) = JsonArray().also { r -> a.forEach { r.add(it) } }
    private fun objects(o: JsonObject, key: String) = o[key].asJsonArray.map { it.asJsonObject }
    private fun ok(e: JsonElement) = 200 to gson.toJson(e).toByteArray()
    private val notFound = 404 to "{\"error\":\"not found\"}".toByteArray()

    private fun answer(path: String, q: Map<String, String>): Pair<Int, ByteArray> {
        val date = q["date"].orEmpty()
        val id = q["id"].orEmpty()
        val audio = objects(audios, "audio")
        val live = audio.filter { it.str("is_deleted") != "1" }
        val chAudios = objects(channels, "audios")
        return when (path) {
            "/super/api/kalam_list" -> ok(JsonObject().apply {
                add("list Naat", list(kalams.values.filter { it.after("formatted_update", date) }.map { it.without("Lines", "Spacing") }))
                add("audio", list(audio.filter { it.after("formatted_update", date) }.map { it.without("audio_url", "formatted_create") }))
            })
            "/super/api/naat_lines" -> kalams[id]?.let {
                val lines = it.str("Lines").let { l -> if (l.startsWith("http")) text("naats/lines/$id.json") else l }
                ok(list(listOf(JsonObject().apply { addProperty("Lines", lines); addProperty("Spacing", it.str("Spacing")) })))
            } ?: notFound
            "/super/api/channel_list" -> {
                val chs = objects(channels, "channel").filter { it.after("updated_at", date) }
                ok(JsonObject().apply {
                    add("channel", list(chs))
                    add("audio", list(chAudios.filter { it.after("updated_at", date) }
                        .map { it.pick("channel_id" to "channel_id", "id" to "id", "is_deleted" to "is_deleted", "updated_at" to "updated_at") }))
                    add("Total_audios", gson.toJsonTree(chs.map { c ->
                        chAudios.count { it.str("channel_id") == c.str("id") && it.str("is_deleted") != "1" }.toString()
                    }))
                })
            }
            "/super/api/channl_detail" -> objects(channels, "channel").find { it.str("id") == id }?.let { c ->
                val detail = c.pick("name" to "Name", "about" to "about", "created_at" to "created_at", "fb_url" to "fb_url",
                    "imageURL" to "image_url", "insta_url" to "insta_url", "twitter_url" to "twitter_url",
                    "updatedAt" to "updated_at", "youtube_url" to "youtube_url").apply { addProperty("id", id.toInt()) }
                ok(JsonObject().apply {
                    add("Detail", list(listOf(detail)))
                    add("audios", list(chAudios.filter { it.str("channel_id") == id && it.after("updated_at", date) }))
                })
            } ?: notFound
            "/super/api/getrandom" -> ok(JsonObject().apply { addProperty("random number", "6") })
            "/super/api/list_manaqab" -> ok(json("list_manaqab.json"))
            "/super/api/naat_books" -> ok(json("naat_books.json"))
            "/super/api/naat_khawa_list" -> live.filter { it.str("naat_id") == id }.map {
                JsonObject().apply {
                    addProperty("id", it.str("naat_khawa_id"))
                    addProperty("Name", audios["singers"].asJsonObject.str(it.str("naat_khawa_id")))
                    addProperty("updated_at", it.str("formatted_update"))
                }
            }.let { if (it.isEmpty()) notFound else ok(list(it)) }
            "/super/api/naat_audio" -> live.find { it.str("naat_id") == q["naat_id"] && it.str("naat_khawa_id") == q["naat_khawa_id"] }
                ?.let { ok(list(listOf(it.pick("audio_url" to "audio_url")))) } ?: notFound
            else -> {
                val name = path.removePrefix("/data/")
                when {
                    name == "1.json" -> ok(json(name).asJsonObject.apply { add("audio", list(audio.map { it.without("audio_url") })) })
                    name.matches(Regex("[2-7]\\.json")) -> ok(json(name))
                    name.matches(Regex("naats/lines/\\d+\\.json")) && File(dir, name).isFile -> 200 to text(name).toByteArray()
                    path.matches(Regex("/files/[\\w.]+")) && File(dir, path).isFile -> 200 to File(dir, path).readBytes()
                    else -> notFound
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val s = ContentServer(args.getOrNull(0)?.toInt() ?: 8089, File(args.getOrNull(1) ?: "stubs/server/data")).start()
            println("API ${s.apiUrl}  data ${s.dataUrl}")
            Thread.currentThread().join()
        }
    }
}
