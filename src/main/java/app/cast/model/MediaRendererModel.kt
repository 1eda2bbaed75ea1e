/*
 * Drives a UPnP media renderer. Construction looks up the AVTransport and RenderingControl
 * services and their actions, subscribes to AVTransport events and acquires a Wi-Fi lock. Each
 * command launches a coroutine that sends one action through sendAction, and an empty result map
 * counts as success. When a video or audio URI is set, or play succeeds while not polling,
 * initCastPlayInfo starts a one-second transport poll and a five-second URI check.
 * handleTransportInfo turns each poll into listener calls and counters that decide completion,
 * next track or error; stop and release end the loops.
 */
package app.cast.model

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entity.MediaType
import entity.TransportState
import entity.TransportStatus
import listener.PlaybackListener
import manager.MediaTypeHolder
import util.TimeFormatter
import util.UpnpServiceHelper
import upnp.Action
import upnp.Device
import upnp.Service
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MediaRendererModel(application: Application, device: Device) {
    companion object {
        private const val TAG = "MediaRendererModel"

        private const val AV_TRANSPORT = "urn:upnp-org:serviceId:AVTransport"
        private const val RENDERING_CONTROL = "urn:upnp-org:serviceId:RenderingControl"

        private const val SET_AV_TRANSPORT_URI = "SetAVTransportURI"
        private const val GET_POSITION_INFO = "GetPositionInfo"
        private const val GET_TRANSPORT_INFO = "GetTransportInfo"
        private const val GET_MEDIA_INFO = "GetMediaInfo"
        private const val PLAY = "Play"
        private const val PAUSE = "Pause"
        private const val STOP = "Stop"
        private const val SEEK = "Seek"
        private const val SET_VOLUME = "SetVolume"
        private const val GET_VOLUME = "GetVolume"
        private const val SET_MUTE = "SetMute"
        private const val GET_MUTE = "GetMute"
    }

    /**
     * Counts five-second checks in which the renderer's CurrentURI differed from currentFilePath;
     * it is reset to 0 only when it reaches 2.
     */
    private var retryCount = 0
    /**
     * Loop condition of the one-second transport poll. stop, the URI mismatch check and the
     * terminal branches of handleTransportInfo clear it, and play reads it so it does not start a
     * second poll.
     */
    private var polling = false
    /**
     * Last playing state sent through onPlayingChanged, compared on each poll to detect a change.
     */
    var isPlaying = false
        private set
    /**
     * Enables the CurrentURI check in initCastPlayInfo. It is set only after a successful video or
     * audio setAVTransportURI and cleared when a new URI is sent, on stop and when playback ends
     * or fails.
     */
    var isReplacing = false
    private var transportState = TransportState.NO_MEDIA_PRESENT
    var listener: PlaybackListener? = null

    /**
     * Reference counted, acquired once in init and released once in release, so a single release
     * frees it.
     */
    private var wifiLock: WifiManager.WifiLock? = null
    /**
     * Null when the device lacks the service, and then none of that service's actions are looked
     * up.
     */
    private val avTransportService: Service?
    private val renderingControlService: Service?

    private var setUriAction: Action? = null
    /**
     * Each action stays null when the service does not offer it, and the matching command then
     * returns without sending anything.
     */
    private var positionInfoAction: Action? = null
    private var transportInfoAction: Action? = null
    private var mediaInfoAction: Action? = null
    private var playAction: Action? = null
    private var pauseAction: Action? = null
    private var stopAction: Action? = null
    private var seekAction: Action? = null

    private var setVolumeAction: Action? = null
    private var getVolumeAction: Action? = null
    private var setMuteAction: Action? = null
    private var getMuteAction: Action? = null

    /**
     * positionJob runs the one-second getTransportInfo loop and transportJob runs the five-second
     * getMediaInfo loop. Both are replaced on each initCastPlayInfo call.
     */
    private var positionJob: Job? = null
    private var transportJob: Job? = null
    /**
     * Compared with the renderer's CurrentURI while isReplacing is set. release clears it.
     */
    var currentFilePath: String? = null
    /**
     * Never assigned in this class. It is compared against trackDuration for the near-end checks.
     */
    var currentPosition: Int? = null
    /**
     * Both hold the values parsed from the latest GetPositionInfo response, or null when that
     * response could not be parsed.
     */
    private var relativePosition: Int? = null
    private var trackDuration: Int? = null

    /**
     * completedCount counts position polls near the end of the track, stopCount counts consecutive
     * STOPPED polls, and errorCount counts consecutive error, idle or OTHER polls.
     */
    private var completedCount = 0
    private var stopCount = 0
    private var errorCount = 0

    val canPause: Boolean
        get() = pauseAction != null

    private var deviceUdn: String
    /**
     * Formats the dc:date element of the DIDL-Lite metadata with locale-neutral output.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
    init {
        deviceUdn = device.udn
        avTransportService = UpnpServiceHelper.getService(device, AV_TRANSPORT)
        renderingControlService = UpnpServiceHelper.getService(device, RENDERING_CONTROL)

        // The AVTransport actions and the Wi-Fi lock are set up only for a device that has this
        // service.
        if (avTransportService != null) {
            subscribeEvents()
            setUriAction = UpnpServiceHelper.getAction(avTransportService, SET_AV_TRANSPORT_URI)
            positionInfoAction = UpnpServiceHelper.getAction(avTransportService, GET_POSITION_INFO)
            transportInfoAction = UpnpServiceHelper.getAction(avTransportService, GET_TRANSPORT_INFO)
            mediaInfoAction = UpnpServiceHelper.getAction(avTransportService, GET_MEDIA_INFO)
            playAction = UpnpServiceHelper.getAction(avTransportService, PLAY)
            pauseAction = UpnpServiceHelper.getAction(avTransportService, PAUSE)
            stopAction = UpnpServiceHelper.getAction(avTransportService, STOP)
            seekAction = UpnpServiceHelper.getAction(avTransportService, SEEK)
            val wifiManager = application.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiLock = wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL, MediaRendererModel::class.java.simpleName
            )

            // With reference counting, every acquire needs a matching release before the lock is
            // freed.
            wifiLock?.setReferenceCounted(true)
            wifiLock?.acquire()
        } else {
            Log.d("Marvek", "$TAG: device is not MediaRenderer.....")
        }

        // RenderingControl is handled independently, so volume control can exist without
        // AVTransport.
        renderingControlService?.let {
            setVolumeAction = UpnpServiceHelper.getAction(it, SET_VOLUME)
            getVolumeAction = UpnpServiceHelper.getAction(it, GET_VOLUME)
            setMuteAction = UpnpServiceHelper.getAction(it, SET_MUTE)
            getMuteAction = UpnpServiceHelper.getAction(it, GET_MUTE)
        }
    }

    /**
     * init calls this when AVTransport exists. It has no effect when the service is absent.
     */
    fun subscribeEvents() {
        avTransportService?.subscribe(true, null)
    }

    fun unsubscribeEvents() {
        avTransportService?.unsubscribe(null)
    }

    /**
     * A parse result of -1 becomes null, so callers can test for a usable duration with one null
     * check.
     */
    private fun parseTrackDuration(inputs: Map<String, String>): Int? {
        val time = TimeFormatter.parseTime(inputs["TrackDuration"])
        return if (time == -1) null else time
    }

    /**
     * A RelTime result of -1 gives null. Any other negative RelTime result falls back to AbsTime,
     * which is returned even if it is negative as well.
     */
    private fun parseRelativePosition(inputs: Map<String, String>): Int? {
        var time = TimeFormatter.parseTime(inputs["RelTime"])
        if (time == -1) return null
        if (time < 0) {
            time = TimeFormatter.parseTime(inputs["AbsTime"])
        }
        return time
    }

    /**
     * Returns the text after the first separator, for example "/storage/a.mp4" gives
     * "storage/a.mp4". A path with no separator gives "", which becomes an empty dc:title.
     */
    private fun extractFileName(filePath: String): String {
        if (filePath.isEmpty()) {
            return ""
        }
        val separatorIndex = filePath.indexOf(File.separator)
        return if (separatorIndex == -1) "" else filePath.substring(separatorIndex + 1)
    }

    // Escapes text placed inside the DIDL-Lite metadata
    private fun escapeXml(text: String): String {
        // The ampersand is replaced first so that the entities added by later replacements are not
        // escaped a second time.
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
    }

    /**
     * Returns at once and stores its results in fields that handleTransportInfo reads on later
     * polls. As a result, the position seen there lags by at least one request.
     */
    fun getPositionInfo() {
        val positionInfoAction = positionInfoAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val args = buildMap { put("InstanceID", "0") }
            val result = sendAction(positionInfoAction, args)
            relativePosition = parseRelativePosition(result)
            trackDuration = parseTrackDuration(result)
            if (relativePosition != null && relativePosition != -1
                && trackDuration != null && trackDuration != -1) {
                listener?.onPositionChanged(relativePosition!!, trackDuration!!)
            }

            // For a 200000 duration, a currentPosition of 196000 is at least 195000, so
            // completedCount rises once for each such poll.
            if (currentPosition != null && currentPosition != -1
                && trackDuration != null && trackDuration != -1) {
                if (currentPosition!! >= trackDuration!! - 5000) {
                    completedCount++
                }
                Log.d("Marvek", "getPositionInfo: completedCount -> $completedCount")
            }
        }
    }

    /**
     * Runs once per transport poll result and turns the renderer's state and status into listener
     * calls and counter updates.
     */
    private fun handleTransportInfo(result: Map<String, String>, init: Boolean) {
        transportState = TransportState.fromValue(result["CurrentTransportState"])
        val transportStatus = TransportStatus.fromValue(result["CurrentTransportStatus"])
        listener?.onTransportStateChanged(transportState)

        val isCurrentlyPlaying = transportState == TransportState.PLAYING
        val isCurrentlyStopped = transportState == TransportState.STOPPED
        val isCurrentlyIdle = transportState == TransportState.NO_MEDIA_PRESENT
        Log.d("Marvek", "$TAG: onGetTransportInfo transportState -> $transportState")
        // An init poll reports the playing state even when it has not changed.
        if (isPlaying != isCurrentlyPlaying || init) {
            isPlaying = isCurrentlyPlaying
            listener?.onPlayingChanged(isCurrentlyPlaying)
        }
        // While PLAYING, each poll also requests a fresh position and sends onPlayingChanged(true)
        // again.
        if (transportState == TransportState.PLAYING) {
            getPositionInfo()
            listener?.onPlayingChanged(true)
        }
        // Any non-STOPPED poll resets the streak, so only consecutive STOPPED polls count.
        stopCount = if (isCurrentlyStopped) stopCount + 1 else 0
        Log.d("Marvek", "$TAG: onGetTransportInfo stop....., "
                + "stopCount -> $stopCount, totalDuration -> $trackDuration, "
                + "currentDuration -> $relativePosition")
        // At 20 consecutive STOPPED polls, polling ends: playback counts as finished if a near-end
        // position was seen earlier, otherwise it is reported as an error. If no position or
        // duration was ever read, polling ends too, with one error.
        if (stopCount >= 20) {
            // In the branch where completedCount is above zero, stopCount is not reset. polling =
            // false ends the loop after its current iteration.
            if (relativePosition == null || relativePosition == 0
                || trackDuration == null || trackDuration == 0) {
                stopCount = 0
                polling = false
                listener?.onError("cast_play_error")
                return
            }
            polling = false
            isReplacing = false
            if (completedCount > 0) {
                completedCount = 0
                listener?.onPositionChanged(0, trackDuration ?: 0)
                listener?.onPlaybackEnded()
            } else {
                stopCount = 0
                listener?.onError("cast_play_error")
            }
        } else if (stopCount >= 10) {
            isReplacing = false
            if (relativePosition == null || relativePosition == 0
                || trackDuration == null || trackDuration == 0) {
                listener?.onError("cast_play_error")
                return
            }
            if (completedCount > 0) {
                stopCount = 0
                completedCount = 0
                if ((relativePosition ?: 0) > (trackDuration ?: 0) - 3000) {
                    listener?.onPositionChanged(0, trackDuration ?: 0)
                    listener?.onNextTrack()
                }
            } else if (currentPosition != null && trackDuration != null
                    && currentPosition!! >= trackDuration!! - 3000) {
                stopCount = 0
                completedCount = 0
                if ((relativePosition ?: 0) > (trackDuration ?: 0) - 3000) {
                    listener?.onPositionChanged(0, trackDuration ?: 0)
                    listener?.onNextTrack()
                }
            }
        }

        // The early returns above skip this update, so errorCount keeps its previous value on
        // those polls. At one poll per second, 15 consecutive bad polls take about 15 seconds
        // before onError.
        errorCount = if ((transportStatus == TransportStatus.ERROR_OCCURRED || isCurrentlyIdle)
            || transportState == TransportState.OTHER) {
            errorCount + 1
        } else {
            0
        }
        if (errorCount >= 15) {
            errorCount = 0
            polling = false
            isReplacing = false
            listener?.onError("cast_play_error")
        }
    }

    /**
     * With init set to true, handleTransportInfo reports the playing state unconditionally. The
     * optional callback gets the raw result after it has been handled.
     */
    fun getTransportInfo(onTransportInfo: ((Map<String, String>) -> Unit)? = null,
                         init: Boolean = false) {
        val transportInfoAction = transportInfoAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val args = buildMap { put( "InstanceID", "0") }
            val result = sendAction(transportInfoAction, args)
            handleTransportInfo(result, init)
            onTransportInfo?.invoke(result)
        }
    }

    // 建立事件监听
    fun initCastPlayInfo() {
        // polling must be true before the loop starts, and the old jobs are cancelled first so
        // that repeated calls do not stack loops.
        polling = true
        positionJob?.cancel()
        positionJob = CoroutineScope(Dispatchers.Default).launch {
            while (polling) {
                // getTransportInfo launches its own coroutine, so a request can still be pending
                // when the next one is sent if the renderer takes longer than a second to answer.
                getTransportInfo()
                delay(1000)
            }
        }

        transportJob?.cancel()
        // This loop runs until it is cancelled and queries media info only while isReplacing is
        // set.
        transportJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                if (isReplacing) {
                    getMediaInfo({ result ->
                        if (isReplacing) {
                            val filePath = result["CurrentURI"]
                            Log.d("Marvek", "getMediaInfo: filePath -> $filePath")
                            Log.d("Marvek", "getMediaInfo: castFilePath -> $currentFilePath")
                            // Two mismatching checks, about ten seconds apart, report
                            // cast_source_replace and stop both loops.
                            if (currentFilePath != filePath) {
                                retryCount++
                                if (retryCount >= 2) {
                                    retryCount = 0
                                    listener?.onError("cast_source_replace")
                                    polling = false
                                    positionJob?.cancel()
                                    transportJob?.cancel()
                                }
                            }
                        }
                    })
                }
                delay(5000)
            }
        }
    }

    /**
     * Speed "1" requests normal-rate playback. The poll is restarted only for video or audio and
     * only when it is not already running, as after stop.
     */
    fun play(onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        val playAction = playAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val args = buildMap {
                put("InstanceID", "0")
                put("Speed", "1")
            }
            val result = sendAction(playAction, args)
            Log.d("Marvek", "$TAG: play result -> $result")
            if (result.isEmpty()) {
                onSuccess?.invoke()
                if ((MediaTypeHolder.getMediaType() == MediaType.VIDEO
                        || MediaTypeHolder.getMediaType() == MediaType.AUDIO)
                    && !polling
                ) {
                    initCastPlayInfo()
                }
            } else {
                onError?.invoke(result.toString())
            }
        }
    }

    /**
     * canPause and the null check both test pauseAction. The first reports the missing action
     * through onError, while the second gives a non-null local value.
     */
    fun pause(onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        if (!canPause) {
            Log.d("Marvek", "$TAG: pause 播放器不支持暂停功能.....")
            onError?.invoke("播放器不支持暂停功能.....")
            return
        }
        val pauseAction = pauseAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val args = buildMap {
                put("InstanceID", "0")
                put("Speed", "1")
            }
            val result = sendAction(pauseAction, args)
            Log.d("Marvek", "$TAG: pause result -> $result")
            if (result.isEmpty()) {
                onSuccess?.invoke()
            } else {
                onError?.invoke(result.toString())
            }
        }
    }

    fun setAVTransportURI(filePath: String,
                          onSuccess: (() -> Unit)? = null,
                          onError: ((String) -> Unit)? = null) {
        // Cleared before the request so the URI check does not fire while the source changes. The
        // listener gets a 0, 0 position even when the action is missing.
        isReplacing = false
        listener?.onPositionChanged(0, 0)

        val setUriAction = setUriAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val fileName = extractFileName(filePath)
            // A media type other than image, video or audio sends an empty upnp:class.
            val upnpClass = when (MediaTypeHolder.getMediaType()) {
                MediaType.IMAGE -> "object.item.imageItem"
                MediaType.VIDEO -> "object.item.videoItem"
                MediaType.AUDIO -> "object.item.audioItem"
                else -> ""
            }
            // The title and URI are escaped before insertion, while the artist text is written
            // already escaped.
            val metadata = ("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                    + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                    + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
                    + "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
                    + "<item id=\"id\" parentID=\"0\" restricted=\"0\">" + "<dc:title>"
                    + escapeXml(fileName) + "</dc:title><upnp:artist>&lt;unknown&gt;</upnp:artist>"
                    + "<upnp:class>" + upnpClass + "</upnp:class>"
                    + "<dc:date>" + dateFormat.format(System.currentTimeMillis()) + "</dc:date>"
                    + "<res protocolInfo=\"http-get:*:*/*:*\">" + escapeXml(filePath) + "</res>"
                    + "</item></DIDL-Lite>")
            val args = buildMap {
                put("InstanceID", "0")
                put("CurrentURI", filePath)
                put("CurrentURIMetaData", metadata)
            }
            val result = sendAction(setUriAction, args)
            Log.d("Marvek", "$TAG: setAVTransportURI result -> $result")
            if (result.isEmpty()) {
                listener?.onUriSet()
                onSuccess?.invoke()
                if (MediaTypeHolder.getMediaType() == MediaType.VIDEO
                    || MediaTypeHolder.getMediaType() == MediaType.AUDIO) {
                    // A successful URI change arms the CurrentURI check and restarts both loops,
                    // because initCastPlayInfo cancels the previous jobs.
                    isReplacing = true
                    initCastPlayInfo()
                }
            } else {
                onError?.invoke(result.toString())
                // Only the exception map from sendAction carries the "error" key, so connection
                // failures reach the listener and other failures go only to onError.
                if (result.containsKey("error")) {
                    listener?.onError("cast_connect_error")
                }
            }
        }
    }

    fun stop(onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        val stopAction = stopAction ?: run {
            Log.d("Marvek", "$TAG: pause 播放器不支持停止功能.....")
            onError?.invoke("播放器不支持停止功能.....")
            return
        }
        // Local state and both loops are cleared before the Stop request is sent, whatever its
        // result.
        polling = false
        isReplacing = false
        positionJob?.cancel()
        transportJob?.cancel()
        CoroutineScope(Dispatchers.Default).launch {
            val args = buildMap { put("InstanceID", "0") }
            val result = sendAction(stopAction, args)
            Log.d("Marvek", "$TAG: stop result -> $result")
            if (result.isEmpty()) {
                onSuccess?.invoke()
            } else {
                onError?.invoke(result.toString())
            }
        }
    }

    /**
     * The Wi-Fi lock is released only while it is held. The jobs are cancelled again here because
     * stop is skipped when callStop is false.
     */
    fun release(callStop: Boolean = true) {
        currentFilePath = null
        wifiLock?.let {
            if (it.isHeld) it.release()
        }
        if (callStop) stop()
        positionJob?.cancel()
        transportJob?.cancel()
        unsubscribeEvents()
    }

    fun seek(position: Long,
             onSuccess: (() -> Unit)? = null,
             onError: ((String) -> Unit)? = null) {
        val seekAction = seekAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            // With no Unit argument on the action, the coroutine ends without sending anything and
            // without calling either callback.
            val unitArg = seekAction.getArgument("Unit") ?: return@launch
            val unitList = unitArg.stateVariable.allowedValues
            var unit: String? = null
            // REL_TIME is preferred over ABS_TIME. When neither value is allowed, the request is
            // sent without a Unit argument.
            if (unitList.contains("REL_TIME")) {
                unit = "REL_TIME"
            } else if (unitList.contains("ABS_TIME")) {
                unit = "ABS_TIME"
            }

            val args = buildMap {
                put("InstanceID", "0")
                unit?.let { put("Unit", it) }
                put("Target", TimeFormatter.formatTime(position))
            }
            val result = sendAction(seekAction, args)
            Log.d("Marvek", "$TAG: seek result -> $result")
            if (result.isEmpty()) {
                onSuccess?.invoke()
            } else {
                onError?.invoke(result.toString())
            }
        }
    }

    /**
     * execute runs with inputs on the Default dispatcher. Any exception becomes a map holding only
     * "error", with the text "null" when the exception has no message, and callers treat an empty
     * map as success.
     */
    private suspend fun sendAction(action: Action, inputs: Map<String, String>): Map<String, String> {
        return withContext(Dispatchers.Default) {
            try {
                action.execute(inputs, true)
            } catch (e: Exception) {
                buildMap { put("error", e.message.toString()) }
            }
        }
    }

    /**
     * The null check is inside the coroutine, so onError runs on a background thread. onMediaInfo
     * also receives the exception map from sendAction.
     */
    fun getMediaInfo(onMediaInfo: ((Map<String, String>) -> Unit)? = null,
                     onError: ((String) -> Unit)? = null) {
        CoroutineScope(Dispatchers.Default).launch {
            val getMediaInfoAction = mediaInfoAction ?: run {
                onError?.invoke("getMediaInfoAction is null")
                return@launch
            }
            val inputs = buildMap { put("InstanceID", "0") }
            val result = sendAction(getMediaInfoAction, inputs)
            onMediaInfo?.invoke(result)
        }
    }

    fun getVolume(onVolume: ((Int) -> Unit)? = null,
                  onError: ((String) -> Unit)? = null) {
        CoroutineScope(Dispatchers.Default).launch {
            val getVolumeAction = getVolumeAction ?: return@launch
            val inputs = buildMap {
                put("InstanceID", "0")
                put("Channel", "Master")
            }
            val result = sendAction(getVolumeAction, inputs)
            if (result.isNotEmpty() && onVolume != null) {
                // A result without CurrentVolume is reported as 0.
                onVolume(result["CurrentVolume"]?.toInt() ?: 0)
            }
        }
    }

    fun getVolumeMute(onMute: ((Boolean) -> Unit)? = null,
                      onError: ((String) -> Unit)? = null) {
        CoroutineScope(Dispatchers.Default).launch {
            val getMuteAction = getMuteAction ?: return@launch
            val inputs = buildMap {
                put("InstanceID", "0")
                put("Channel", "Master")
            }
            val result = sendAction(getMuteAction, inputs)
            if (result.isNotEmpty() && onMute != null) {
                // The callback receives true when CurrentMute is "1".
                onMute(result["CurrentMute"] == "1")
            }
        }
    }

    fun setVolume(volume: Int,
                  onSuccess: (() -> Unit)?,
                  onError: ((String) -> Unit)?) {
        val setVolumeAction = setVolumeAction ?: return
        CoroutineScope(Dispatchers.Default).launch {
            // The request is sent only when the action declares a Channel argument. The channel
            // itself is always Master.
            setVolumeAction.getArgument("Channel") ?: return@launch
            val channelValue = "Master"
            val inputs = buildMap {
                put("InstanceID", "0")
                put("Channel", channelValue)
                put("DesiredVolume", volume.toString())
            }
            val result = sendAction(setVolumeAction, inputs)
            // Only a result containing errorCode goes to onError. Every other result, empty or
            // not, calls onSuccess.
            if (result.isNotEmpty() && result.containsKey("errorCode")) {
                onError?.invoke(result.toString())
            } else {
                onSuccess?.invoke()
            }
        }
    }
}
