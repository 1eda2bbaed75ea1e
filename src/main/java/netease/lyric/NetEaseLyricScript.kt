/*
 * Looks up song lyrics on the NetEase Cloud Music web API and hands them to callers through
 * callbacks. getLyric sends an encrypted search, keeps the first hit that passes isMatch, then
 * fetches that song's LRC text by id in getLyricById, and parseLyricJson either returns it or
 * passes it to LrcFileStore. If the search finds nothing, a second search on the cloudsearch
 * endpoint may run, and after a final miss LyricFallbackHandler takes over. getLyricList returns
 * every candidate from one search without fetching lyrics. Both entry points share searchJob, so
 * each new call cancels the tracked job of the one before it.
 */
package netease.lyric

import android.content.Context
import android.util.Log
import com.fenvaro.music.base.netease.lyric.entity.Song
import com.fenvaro.music.base.netease.lyric.script.WyyParams
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import netease.http.HttpHelper
import netease.model.LyricResult
import netease.storage.LrcFileStore
import org.json.JSONObject

object NetEaseLyricScript {

    /**
     * 定义一个回调接口，用于处理歌词结果。
     */
    interface LyricScriptCallBack {
        // 当获取到歌词结果时调用
        fun onResult(result: LyricResult)
        // 当获取歌词失败时调用
        fun onFail()
    }


    /**
     * Receives the candidates from getLyricList on the main thread, as an empty list when the
     * search or parsing fails.
     */
    interface RequestListCallBack {
        // 当获取到歌词结果时调用
        fun onResults(results: List<LyricResult>)
    }

    /**
     * Shared by getLyric and getLyricList. Each call cancels the current job and stores its own,
     * and getLyric's callbacks compare against it to drop stale results.
     */
    @Volatile
    private var searchJob: Job? = null
    /**
     * Desktop browser string as a default, which the init block replaces with the http.agent
     * system property.
     */
    private var userAgent: String =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML,like Gecko) Chrome/115.0.0.0 Safari/537.36"
    /**
     * 检查字符串是否包含中文字符。
     */
    private fun containsChinese(text: String): Boolean {
        // Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5, so a single
        // such character anywhere is enough. The pattern is compiled again on every call.
        val pattern = Pattern.compile("[\u4E00-\u9FA5]") // 匹配中文字符的正则表达式
        val matcher = pattern.matcher(text)
        return matcher.find()
    }

    /**
     * 获取应用上下文中的国家代码。
     */
    private fun getCountryCode(context: Context): String {
        val config = context.resources.configuration
        // Locale.getCountry gives an empty string when the locale has no region, which then never
        // equals "cn".
        return config.locale.country
    }

    init {
        userAgent = System.getProperty("http.agent") as String
    }

    private fun fetchEncryptedSearch(url: String, songName: String, artistName: String): String {
        return try {
            // Song and artist are joined into one query, for example "Hello-Adele", and encrypted
            // into the encSecKey and params form fields.
            val params = WyyParams.create("$songName-$artistName")
            val postList = listOf(
                Pair("encSecKey", params.encSecKey),
                Pair("params", params.encText)
            )
            // Returns the raw response body. Any exception during encryption or the request gives
            // "", which the parsers turn into an empty list.
            HttpHelper.sendPost(url, postList)
        } catch (exception: Exception) {
            exception.printStackTrace()
            ""
        }
    }

    /**
     * 根据歌曲名和歌手名获取歌词，并将歌词下载到本地。
     * @param context 应用上下文
     * @param localId 本地歌曲的 ID
     * @param songName 歌曲名
     * @param artistName 歌手名
     * @param needDownLoad 是否需要将歌词下载到本地
     * @param lyricScriptCallBack 歌词获取结果的回调接口
     */
    @JvmStatic
    fun getLyric(
        context: Context,
        localId: Long,
        songName: String,
        artistName: String,
        needDownLoad: Boolean,
        lyricScriptCallBack: LyricScriptCallBack
    ) {
        val songs = ArrayList<Song>()
        searchJob?.cancel()
        // Only this outer Main job is tracked and cancelled. The IO coroutines started inside it
        // use their own scopes, so a search already in flight keeps running, but its hit or miss is
        // not followed up once a newer request has replaced searchJob.
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            // Kept so the callbacks below can tell whether this request is still the latest one
            // stored in searchJob.
            val job = coroutineContext[Job]
            // isReload is true here, so a miss on the suggest endpoint is retried once on the
            // cloudsearch endpoint (see getNetEaseSearchSong) before onFail and the fallback.
            getNetEaseSearchSong(context, "https://music.163.com/weapi/search/suggest/web?csrf_token=", 0, songName, artistName, true, needDownLoad, songs, object : LyricScriptCallBack {
                override fun onResult(result: LyricResult) {
                    if (searchJob !== job) return
                    // getLyricById makes a blocking HTTP call, so it is started on IO rather than
                    // on the Main thread this callback may arrive on.
                    CoroutineScope(Dispatchers.IO).launch {
                        // 成功获取到歌词 ID，继续获取歌词
                        getLyricById(context, localId, result.id, result.name, result.artist, needDownLoad, lyricScriptCallBack)
                    }
                }

                override fun onFail() {
                    if (searchJob !== job) return
                    // Runs only when both searches found no match, or only the suggest search when
                    // the cloudsearch retry is skipped.
                    netEaseScriptFail(songName, artistName, lyricScriptCallBack)
                }
            })
        }
    }

    /**
     * 根据歌曲名和歌手名获取歌词。
     */
    @JvmStatic
    fun getLyricBySong(context: Context, songName: String, artistName: String, lyricScriptCallBack: LyricScriptCallBack){
        // localId 0 and needDownLoad false mean nothing is written locally, and a found lyric goes
        // straight to onResult on Main.
        getLyric(context, 0, songName, artistName, false, lyricScriptCallBack)
    }

    /**
     * 根据歌曲 ID 获取歌词，并将歌词下载到本地。
     * @param context 应用上下文
     * @param localId 本地歌曲的 ID
     * @param netEaseId 网络歌曲的 ID
     * @param netEaseSongName 歌曲名
     * @param netEaseArtistName 歌手名
     * @param needDownLoad 是否需要将歌词下载到本地
     * @param lyricScriptCallBack 歌词获取结果的回调接口
     */
    @JvmStatic
    fun getLyricById(
        context: Context,
        localId: Long,
        netEaseId: Long,
        netEaseSongName: String,
        netEaseArtistName: String,
        needDownLoad: Boolean,
        lyricScriptCallBack: LyricScriptCallBack
    ) {
        try {
            val getList =
                listOf(Pair("id", netEaseId.toString()), Pair("lv", "1"), Pair("tv", "-1"))
            // Builds the query string, for example id=123 gives "id=123&lv=1&tv=-1".
            val getSuffix = getList.joinToString("&") { (key, value) -> "$key=$value" }
            val lyricUrl = "https://music.163.com/api/song/lyric?$getSuffix"
            // Blocks until the response arrives. getLyric reaches this through an IO coroutine.
            val json = HttpHelper.sendGet(lyricUrl)
            parseLyricJson(context, json, localId, netEaseId, netEaseSongName, netEaseArtistName, lyricScriptCallBack, needDownLoad)
        }catch (exception: Exception){
            exception.printStackTrace()
            // 切换回主线程并调用 onFail
            CoroutineScope(Dispatchers.Main).launch {
                // Both failure paths deliver onFail on Main, whether the request fails here or
                // parsing fails in parseLyricJson.
                lyricScriptCallBack.onFail()
            }
        }
    }

    /**
     * 获取一个歌词列表。
     */
    @JvmStatic
    fun getLyricList(context: Context, songName: String, artistName: String, requestListCallBack: RequestListCallBack){
        searchJob?.cancel()
        searchJob = CoroutineScope(Dispatchers.Main).launch{
            // Because withContext runs as a child of the tracked job, cancelling searchJob while
            // the request runs skips onResults once the block returns.
            val songs = withContext(Dispatchers.IO){
                //边访问边来到列表
                val songs = ArrayList<LyricResult>()
                try {
                    val jsonString = fetchEncryptedSearch("https://music.163.com/weapi/search/suggest/web?csrf_token=",songName,artistName)
                    // Searches only the suggest endpoint, with no cloudsearch retry and no isMatch
                    // filtering.
                    val tempSongs = parseSongResults("https://music.163.com/weapi/search/suggest/web?csrf_token=",jsonString)
                    if(tempSongs.isNotEmpty()){
                        songs.addAll(tempSongs)
                    }
                }catch (exception: Exception){
                    exception.printStackTrace()
                }

                songs
            }
            requestListCallBack.onResults(songs)
        }
    }

    /**
     * 解析歌词 JSON 数据。
     * @param context 应用上下文
     * @param json 歌词 JSON 数据
     * @param localId 本地歌曲的 ID
     * @param netEaseId 网络歌曲的 ID
     * @param netEaseSongName 歌曲名
     * @param netEaseArtistName 歌手名
     * @param callback 歌词获取结果的回调接口
     * @param needDownLoad 是否需要将歌词下载到本地
     */
    private fun parseLyricJson(
        context: Context,
        json: String,
        localId: Long,
        netEaseId: Long,
        netEaseSongName: String,
        netEaseArtistName: String,
        callback: LyricScriptCallBack,
        needDownLoad: Boolean
    ) {
        try {
            // Reads the lyric string inside the lrc object. A missing key or invalid JSON throws
            // and ends in onFail below.
            val jsonObject = JSONObject(json).getJSONObject("lrc")
            val lyric = jsonObject.getString("lyric")
            if (lyric.isNotEmpty()){
                val result = LyricResult(netEaseId, netEaseSongName, netEaseArtistName, lyric)
                Log.i("NetEaseLyricScript","parse json success, need download? $needDownLoad")
                if (needDownLoad){
                    // 将歌词下载到本地
                    CoroutineScope(Dispatchers.IO).launch{
                        LrcFileStore.delete(context, "$netEaseSongName.lrc")
                        LrcFileStore.saveLyric(context, localId, netEaseSongName, lyric, result)
                    }
                    // In the download case the callback goes to saveAndDeliver, so whether and how
                    // it is called depends on LrcFileStore.
                    LrcFileStore.saveAndDeliver(context, localId,context.externalCacheDir.toString() + File.separator + "lrc",
                        "", lyric, result, callback)
                }else{
                    CoroutineScope(Dispatchers.Main).launch {
                        Log.i("NetEaseLyricScript","do not down load,result scriptResult")
                        callback.onResult(result)
                    }
                }
            }else{
                // A present but empty lyric string counts as a failure.
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onFail()
                }
            }
        }catch (exception: Exception){
            exception.printStackTrace()
            // 切换回主线程并调用 onFail
            CoroutineScope(Dispatchers.Main).launch {
                callback.onFail()
            }
        }
    }

    /**
     * 解析歌曲列表 JSON 数据。
     */
    private fun parseSongs(url: String, json: String): List<Song> {
        val gson = Gson()
        val songs = ArrayList<Song>()
        try {
            // An empty or non-JSON body, or a missing result object, throws here, and the catch
            // returns whatever was collected so far.
            val jsonObject = gson.fromJson(json, JsonObject::class.java)
            val result = jsonObject.getAsJsonObject("result")
            val songListJson = result.getAsJsonArray("songs")
            if (songListJson != null) {
                for (i in 0 until songListJson.size()) {
                    val song = gson.fromJson(songListJson[i].asJsonObject, Song::class.java)
                    // Cloudsearch responses keep artists under ar, so they are copied into artists
                    // so that isMatch and the callers can read artists[0] the same way for both
                    // endpoints.
                    if (url == "https://music.163.com/weapi/cloudsearch/get/web?csrf_token=") {
                        song.artists = song.ar
                    }
                    songs.add(song)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return songs
    }

    /**
     * 解析歌曲列表 JSON 数据。
     */
    private fun parseSongResults(url: String, json: String): List<LyricResult> {
        val gson = Gson()
        val songs = ArrayList<LyricResult>()
        try {
            val jsonObject = gson.fromJson(json, JsonObject::class.java)
            val result = jsonObject.getAsJsonObject("result")
            val songListJson = result.getAsJsonArray("songs")
            if (songListJson != null) {
                for (i in 0 until songListJson.size()) {
                    val song = gson.fromJson(songListJson[i].asJsonObject, Song::class.java)
                    if (url == "https://music.163.com/weapi/cloudsearch/get/web?csrf_token=") {
                        song.artists = song.ar
                    }
                    // Uses only the first artist's name and leaves both text fields empty. Lyrics
                    // are fetched later by id.
                    songs.add(LyricResult(song.id, song.name, song.artists[0].name, "", ""))
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return songs
    }



    /**
     * 判断歌曲是否与指定的歌曲名和歌手名匹配。
     */
    private fun isMatch(song: Song, songName: String, artistName: String): Boolean {
        // A name matches when either lowercased string contains the other. For example "Hello
        // (Live)" against "hello" matches, and an empty songName matches every song.
        val nameMatch = song.name.lowercase(Locale.ROOT).contains(songName.lowercase(Locale.ROOT)) ||
                songName.lowercase(Locale.ROOT).contains(song.name.lowercase(Locale.ROOT))
        if (!nameMatch) return false
        // Checks only the first artist. The third clause also accepts a song title that contains
        // the artist's name, for example songName "adele - hello" with artist "Adele". An empty
        // artistName matches any artist.
        val artistMatch = song.artists[0].name.lowercase(Locale.ROOT).contains(artistName.lowercase(Locale.ROOT)) ||
                artistName.lowercase(Locale.ROOT).contains(song.artists[0].name.lowercase(Locale.ROOT)) ||
                songName.lowercase(Locale.ROOT).contains(song.artists[0].name.lowercase(Locale.ROOT))
        return artistMatch
    }

    /**
     * 搜索歌曲。
     * @param context 应用上下文
     * @param url 搜索接口的 URL
     * @param localId 本地歌曲的 ID
     * @param songName 歌曲名
     * @param artistName 歌手名
     * @param isReload 是否是重新请求
     * @param needDownLoad 是否需要下载歌词
     * @param songs 存储歌曲的列表
     * @param callback 歌词获取结果的回调接口
     */
    private fun getNetEaseSearchSong(
        context: Context,
        url: String,
        localId: Long,
        songName: String,
        artistName: String,
        isReload: Boolean,
        needDownLoad: Boolean,
        songs: MutableList<Song>,
        callback: LyricScriptCallBack
    ) {
        // Runs the whole search on IO. The onResult path is posted to Main, but every onFail here
        // is called directly on this IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsonString = fetchEncryptedSearch(url, songName, artistName)
                val tempSongs = parseSongs(url, jsonString)
                // Every parsed song is also added to the caller's songs list, whether it matches
                // or not.
                if (tempSongs.isNotEmpty()) {
                    songs.addAll(tempSongs)
                    // Takes the first match in response order, so the order the server returns
                    // decides which song wins.
                    val match = tempSongs.firstOrNull { isMatch(it, songName, artistName) }

                    if (match != null) {
                        //有正确数据
                        CoroutineScope(Dispatchers.Main).launch {
                            // The lyric text is left empty here. getLyric uses only the id, name
                            // and artist to fetch the real lyrics.
                            callback.onResult(LyricResult(match.id, match.name, match.artists[0].name, ""))
                        }
                    } else {
                        if (isReload) {
                            Log.i("NetEaseLyricScript","has data not match,reload")
                            //需要进行再次获取
                            val country = getCountryCode(context).lowercase(Locale.ROOT)
                            // A retry on cloudsearch happens only for a "cn" device region or
                            // Chinese characters in the title or artist. For example, a US locale
                            // with songName "晴天" still retries.
                            if (country == "cn" || containsChinese(songName) || containsChinese(artistName)) {
                                Log.i("NetEaseLyricScript","location in mainland")
                                // Passing isReload false limits this to a single retry, so a
                                // second miss ends in onFail.
                                getNetEaseSearchSong(context, "https://music.163.com/weapi/cloudsearch/get/web?csrf_token=", localId, songName, artistName, false, needDownLoad, songs, callback)
                            } else {
                                Log.i("NetEaseLyricScript","location not in mainland")
                                callback.onFail()
                            }
                        } else {
                            Log.i("NetEaseLyricScript","has data not match")
                            callback.onFail()
                        }
                    }
                } else if (isReload) {
                    //需要进行再次获取
                    Log.i("NetEaseLyricScript","no data ,reload")
                    // Same region or Chinese-text rule as the no-match branch, applied when the
                    // first search returned no songs at all.
                    val country = getCountryCode(context).lowercase(Locale.ROOT)
                    if (country == "cn" || containsChinese(songName) || containsChinese(artistName)) {
                        Log.i("NetEaseLyricScript","location in mainland")
                        getNetEaseSearchSong(context, "https://music.163.com/weapi/cloudsearch/get/web?csrf_token=", localId, songName, artistName, false, needDownLoad, songs, callback)
                    } else {
                        Log.i("NetEaseLyricScript","location not in mainland")
                        callback.onFail()
                    }
                } else {
                    Log.i("NetEaseLyricScript","no data" )
                    callback.onFail()
                }
            } catch (exception: Exception) {
                // Network, encryption or parsing errors that escape the helpers become an onFail
                // on the IO thread.
                exception.printStackTrace()
                callback.onFail()
            }
        }
    }

    /**
     * 启动歌词获取失败后的备用方案。
     * @param songName 歌曲名
     * @param artistName 歌手名
     * @param callback 歌词获取结果的回调接口
     */
    private fun netEaseScriptFail(songName: String, artistName: String, callback: LyricScriptCallBack) {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on IO, and the callback is passed on, so the final result or failure comes from
            // LyricFallbackHandler.
            LyricFallbackHandler.fallback(songName, artistName, callback)
        }
    }
}
