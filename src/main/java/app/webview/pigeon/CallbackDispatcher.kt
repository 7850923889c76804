/*
 * Lets one class stand in for many unrelated callback interfaces. Each instance stores a target
 * object and an integer type code, and each interface method casts the target to the class that
 * method needs, using the type code to choose a branch where it has more than one. handleCall and
 * onRemoveReference work with the WebView instance manager's message replies, and onSuccess,
 * onFailure, close and takeKey forward to sinks, closeables or executors. onMethodCall routes
 * device-connection method calls: it reads and changes the connection's fields (device, handle,
 * reconnectAttempts, disconnectPending, paused) and writes encoded packets through PPCS_Write. The
 * type code and target must be chosen together, because a target of the wrong class throws
 * ClassCastException when the method runs.
 */
package app.webview.pigeon

import analytics.EventTime
import analytics.MetricsListener

import audio.AudioSource
import audio.SourceTask

import callbacks.ValueCallback

import channel.MessageHandler
import channel.MessageListener
import channel.MethodCall
import channel.MethodResult
import channel.Reply

import closing.CloseableSession

import codec.CodecInfo
import codec.CodecLookup
import codec.CodecScorer

import compat.PlatformPayloadBuilder

import completer.Completer
import completer.Resolver

import app.p2p.session.DeviceConnection
import app.p2p.session.ReplyResult

import content.LegacyPayloadBuilder
import content.PayloadBuilder
import content.ViewContentCompat

import decoder.DecoderStats

import executors.ExecutorRegistry

import extractor.StreamMetadata
import extractor.TimestampConverter

import app.async.ExecutorFuture

import ime.InputContent

import inputs.ContentInfo

import instances.StrongReferenceCall

import loading.LoadInfo

import mapping.AsyncMapping

import media.PlaybackFailure
import media.TrackFormat


import offsets.OffsetHolder

import video.player.PlayerPlatformView
import video.player.VideoPlayerSurface

import protocol.CommandPacket
import protocol.ConnectConfig

import replies.MessageReply

import resources.ManagedResource

import results.FailureSink
import results.SuccessSink
import results.TaskHandle

import source.LoadData

import tasks.CompleteListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskResult

import transforms.AsyncTransform

import util.ArrayUtil
import util.ListenerEvent

import views.ViewClassMatcher

import webview.ChannelInstance
import webview.ChannelProxyApi
import webview.ClientInstance
import webview.FlutterError
import webview.ProxyApi
import webview.SslErrorType

import widget.ContentEditText

import workers.ConnectTask

import android.content.ClipData
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.WebStorage

import com.p2p.P2PSDK
import com.p2p.pppp_api.PPCS_APIs
import com.teldetec.smart.MainActivity

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback object: [type] selects which behaviour a call runs and [target] holds
 * the object that behaviour works on.
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val type: Int) :
    ListenerEvent,
    AsyncTransform,
    Reply,
    MessageHandler,
    ViewClassMatcher,
    Resolver,
    CodecScorer,
    MessageListener,
    TimestampConverter,
    CompleteListener,
    SuccessListener,
    FailureListener {

    /**
     * Keeps only loadData, with type 3, so that applyState later copies its dataType into
     * loadErrorDataType. The event time, load info, error and cancel flag are dropped.
     */
    constructor(
        eventTime: EventTime,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    ) : this(loadData, 3)

    /**
     * The event time is dropped, and target and type pass through unchanged.
     */
    constructor(eventTime: EventTime, target: Any?, type: Int) : this(target, type)

    /**
     * The value is dropped and the type is fixed at 4, which matches no explicit branch in
     * applyState, so that call only casts the state.
     */
    constructor(eventTime: EventTime, target: Any?, value: Long) : this(target, 4)

    /**
     * Types 9 and 10 register new client or channel instances, 11 answers an SSL hasError query,
     * and any other code registers the WebStorage singleton. Every branch replies once with a
     * list: [value] or [null] on success, or [code, message, details] on error.
     */
    override fun handleCall(message: Any?, result: MessageReply) {
        when (type) {
            9 -> {
                val api = target as ProxyApi
                val args = message as List<Any?>
                // args[0] is the identifier chosen on the Dart side, and the instance manager
                // binds the new object to it.
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(ClientInstance(api), identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    // A FlutterError keeps its own code, message and details. Any other Throwable
                    // becomes its simple class name, its toString, and a cause-plus-stack-trace
                    // string, so the Dart side always gets three elements.
                    if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
                result.reply(wrapped)
            }
            11 -> {
                val args = message as List<Any?>
                val sslError = args[0] as SslError
                val errorType = args[1] as SslErrorType
                val wrapped: List<Any?> = try {
                    // Maps the enum to android.net.http.SslError's int constants. For example,
                    // EXPIRED becomes 1, and hasError(1) gives the single boolean that is sent
                    // back. UNKNOWN has no native value and throws, so the reply becomes the
                    // three-element IllegalArgumentException list.
                    val nativeError = when (errorType) {
                        SslErrorType.DATE_INVALID -> 4
                        SslErrorType.EXPIRED -> 1
                        SslErrorType.ID_MISMATCH -> 2
                        SslErrorType.INVALID -> 5
                        SslErrorType.NOT_YET_VALID -> 0
                        SslErrorType.UNTRUSTED -> 3
                        SslErrorType.UNKNOWN ->
                            throw IllegalArgumentException("$errorType doesn't represent a native value.")
                    }
                    listOf(sslError.hasError(nativeError))
                } catch (error: Throwable) {
                    if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
                result.reply(wrapped)
            }
            10 -> {
                val api = target as ChannelProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                // args[1] is the name handed to the new ChannelInstance along with the api.
                val name = args[1] as String
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(ChannelInstance(name, api), identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
                result.reply(wrapped)
            }
            else -> {
                val api = target as ProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> = try {
                    // WebStorage.getInstance returns the process-wide object, so each run of this
                    // branch hands the same object to the instance manager.
                    api.registrar.instanceManager.addDartCreatedInstance(WebStorage.getInstance(), identifier)
                    listOf(null)
                } catch (error: Throwable) {
                    if (error is FlutterError) {
                        listOf(error.code, error.message, error.details)
                    } else {
                        listOf(error::class.java.simpleName, error.toString(), "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error))
                    }
                }
                result.reply(wrapped)
            }
        }
    }

    /**
     * Type 25 forwards the result to a SuccessSink, and every other type forwards it to a
     * ValueCallback. The value is passed on as it is.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            25 -> {
                (target as SuccessSink).succeed(result)
            }
            else -> {
                (target as ValueCallback).deliver(result)
            }
        }
    }

    /**
     * The failure text is localizedMessage, or toString when that is null, which for an exception
     * with no message is just its class name. Type 26 reaches the sink through a TaskHandle.
     */
    override fun onFailure(ex: Exception) {
        when (type) {
            26 -> {
                (target as TaskHandle).failureSink.fail(ex.localizedMessage ?: ex.toString())
            }
            else -> {
                (target as FailureSink).fail(ex.localizedMessage ?: ex.toString())
            }
        }
    }

    /**
     * This does not check the type code: the target must be an AsyncMapping in every case.
     */
    override fun apply(result: Any?): ExecutorFuture {
        return (target as AsyncMapping).map(result)
    }

    /**
     * The target is an array of classes. The method returns true at the first class the view is an
     * instance of and false for an empty array. Class.isInstance(null) is false, so a null view
     * never matches.
     */
    override fun matchesViewClass(view: View?): Boolean {
        for (i in (target as Array<Class<*>>).indices) {
            if ((target[i]).isInstance(view)) return true
        }
        return false
    }

    /**
     * Type 1 adds to the listener's counters, so repeated calls keep summing, while types 2 and 3
     * overwrite a single field.
     */
    override fun applyState(state: Any?) {
        when (type) {
            1 -> {
                state as MetricsListener

                // For example, droppedFrames 5 plus droppedBuffers 2 gives 7. Rendered buffers are
                // added to playedFrames in the same way.
                state.droppedFrames += (target as DecoderStats).droppedBuffers
                state.playedFrames += target.renderedBuffers
            }
            2 -> (state as MetricsListener).pendingError = target as PlaybackFailure
            3 -> {
                (state as MetricsListener).loadErrorDataType = (target as LoadData).dataType
            }
            else -> state as MetricsListener
        }
    }

    /**
     * Returns 1 when the codec's mime type equals the track's sample mime type or its alternative,
     * and the codec also reports the format as supported. Otherwise it returns 0, so summing over
     * codecs counts the matching ones.
     */
    override fun countMatches(codec: Any?): Int {
        codec as CodecInfo

        target as TrackFormat

        return if ((codec.mimeType == target.sampleMimeType ||
                 codec.mimeType == CodecLookup.alternativeMimeType(target)) &&
             codec.isFormatSupported(target, false)
        ) {
            1
        } else {
            0
        }
    }

    /**
     * Converts microseconds to a sample index by multiplying before dividing, then clamps the
     * result to [0, totalSamples - 1]. For example, 1,500,000 µs at 44100 Hz gives 66150, and any
     * position past the end gives the last sample.
     */
    override fun clampPosition(positionUs: Long): Long {
        target as StreamMetadata

        return ArrayUtil.constrainValue(
            positionUs * target.sampleRate / 1000000L,
            0L,
            target.totalSamples - 1
        )
    }

    /**
     * Routes on the exact method string. The audio route starts with a slash and the socket routes
     * do not.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        target as DeviceConnection

        // Audio is handled before any JSON conversion, so raw byte arguments never reach the
        // parser below.
        if ("/socket/audio/send" == call.method) {
            val audioData = call.arguments as ByteArray?
            if (audioData == null) {
                // Null audio is answered with a JSON-coded code 1 through success, not through an
                // error reply.
                result.success("{\"code\":1,\"msg\":\"音频数据为空\"}")
                return
            }
            // The audio goes into a packet of kind 3 and is written on channel 2 with the
            // connection's current handle.
            val p2pDataOut: ByteArray = CommandPacket(3, audioData).encode()
            val handle = target.handle
            val writeResult: Int = PPCS_APIs.PPCS_Write(
                handle,
                2.toByte(),
                p2pDataOut,
                p2pDataOut.size
            )
            // The write code goes to the connection's error handling, and the reply then echoes
            // the audio bytes back whatever that code was.
            target.handleConnectionErrorCode(writeResult)

            result.success(audioData)
            return
        }

        // Arguments are converted to a JSON string through MainActivity.toJsonString and then
        // parsed. Null arguments leave an empty object, and a parse failure is rethrown unchecked.
        var jsonObject = JSONObject()
        if (call.arguments != null) {
            try {
                jsonObject = JSONObject(MainActivity.toJsonString(call.arguments))
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
        }

        // Every method except the audio send takes JSON arguments, or none. Routes that read no
        // "params" run without them; the others fail on reading it.
        jsonObject.optInt("type")

        lateinit var params: JSONObject
        try {
            if (!jsonObject.isNull("params")) params = jsonObject.getJSONObject("params")
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        // The connect route clears disconnectPending, builds a ConnectConfig from params, and then
        // sets both retry limits to 3.
        if ("socket/connect" == call.method) {

            target.disconnectPending = false
            target.device = ConnectConfig(params)

            target.device.maxRetries = 3
            target.device.reconnectLimit = 3

            // The start event is sent before the SDK is touched, and any pending connect is broken
            // before the SDK is initialised again.
            target.dispatchEvent("/device/connect/start", target.recordName)
            val validInitString = target.device.serverString
            PPCS_APIs.PPCS_Connect_Break()
            val initializeResult = P2PSDK.getInstance().initializeP2P(validInitString)
            // If the SDK was already initialised this is true; on success it takes the SDK's
            // AVAILABLE_0x7X_Timeout flag; any other code gives false. The connect thread starts
            // in all three cases.
            val needJsonConnect: Boolean =
                if (initializeResult != PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED) {
                    if (initializeResult != PPCS_APIs.ERROR_PPCS_SUCCESSFUL) {
                        false
                    } else {
                        P2PSDK.AVAILABLE_0x7X_Timeout
                    }
                } else {
                    true
                }

            // The attempt counter and handle (-1) are reset before ConnectTask starts on its own
            // thread. This branch sends no reply itself.
            target.reconnectAttempts = 0
            target.handle = -1

            Thread(ConnectTask(target, 5, needJsonConnect)).start()

        } else if ("socket/disconnect" == call.method) {
            // Disconnect leaves disconnectPending as it is. Release sets it to true first. Both
            // reply {res: 1}.
            target.disconnect()

            val response: MutableMap<String, Any> = HashMap()
            response["res"] = 1

            result.success(response)

        } else if ("socket/release" == call.method) {
            target.disconnectPending = true
            target.disconnect()

            val response: MutableMap<String, Any> = HashMap()
            response["res"] = 1
            result.success(response)

        } else if ("socket/video/pull" == call.method) {
            // Pull and switch/live both turn streaming on, and switch/record turns it off.
            target.setStreaming(true)
        } else if ("socket/video/stop" == call.method) {
            target.stopThread()
        } else if ("socket/switch/live" == call.method) {
            target.setStreaming(true)
        } else if ("socket/switch/record" == call.method) {
            target.setStreaming(false)
        } else if ("socket/video/mute" == call.method) {

        } else if ("socket/video/paused" == call.method) {
            // Pause stops the thread and then sets paused. Resume starts the thread and then
            // clears it.
            target.stopThread()
            target.paused = true
        } else if ("socket/video/resumed" == call.method) {
            target.startThread()
            target.paused = false
        } else if ("socket/video/snap" == call.method) {
            try {
                val playerView: PlayerPlatformView = target.videoSurface
                val path = params.getString("path")
                // The snapshot path comes from params, and ReplyResult type 2 wraps this call's
                // result so that the snapshot callback can answer it.
                val callback = ReplyResult(2, result)
                // snapshot the surface that is currently shown
                val primary: VideoPlayerSurface = playerView.primaryView
                // The primary surface wins. If neither surface is
                // visible, no snapshot is taken and the call gets no reply.
                if (primary.visibility == View.VISIBLE) {
                    primary.takeSnapshot(path, callback)
                } else {
                    val secondary: VideoPlayerSurface = playerView.secondaryView
                    if (secondary.visibility == View.VISIBLE) {
                        secondary.takeSnapshot(path, callback)
                    }
                }
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
        } else if ("socket/video/updateSize" == call.method) {

            try {
                params.getInt("width")
                params.getInt("height")
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
        } else if ("socket/video/record/start" == call.method) {

        } else if ("socket/video/record/end" == call.method) {

        } else if ("/request/device/image" == call.method) {

        } else if ("/request/device/info" == call.method) {
            try {
                // play_control with play_cmd 1 stops the thread, and any other play_cmd starts it.
                // play_record starts it. Other uris leave the thread as it is.
                when (params.getString("uri")) {
                    "/stream/play_control" ->
                        if (params.getJSONObject("param").getInt("play_cmd") == 1) {
                            target.stopThread()
                        } else {
                            target.startThread()
                        }
                    "/stream/play_record" ->
                        target.startThread()
                }
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }

            val uri: String
            try {
                uri = params.getString("uri")
                // An empty uri returns before anything is stored or sent, so the call gets no
                // reply.
                if (uri.isEmpty()) return
                // The result is stored under its uri in the command thread's callbacks before the
                // write, so it is already registered when the packet goes out.
                target.getCommandThread().callbacks.put(uri, result)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
            // org.json escapes "/" as "\/" in toString. This restores plain slashes, so a uri such
            // as /stream/play_control is sent unchanged.
            val commJson = params.toString().replace("\\/", "/")
            val commId = (0).toByte()
            // Commands go in a packet of kind 4 on channel 0, the same commId that is logged
            // below.
            val p2pDataOut: ByteArray = CommandPacket(4, commJson.toByteArray()).encode()
            val handle = target.handle
            val writeResult: Int = PPCS_APIs.PPCS_Write(
                handle,
                commId,
                p2pDataOut,
                p2pDataOut.size
            )
            target.handleConnectionErrorCode(writeResult)
            // A negative write code removes the stored callback for this uri and answers the call
            // directly with a code 1 JSON string.
            if (writeResult < 0) {
                target.getCommandThread().callbacks.remove(uri)
                result.success("{\"code\":1,\"msg\":\"命令请求发送失败\"}")
            }
            // The log runs after both success and failure and includes the SDK's text for the
            // write code.
            Log.d(
                "P2PRecordConnect", "命令通道:" + commId
                        + ",请求参数:" + commJson + "发送结果:" + P2PSDK.getP2PErrorMessage(
                    writeResult
                )
            )
        } else {
            // Any method name not matched above gets notImplemented.
            result.notImplemented()
        }
    }

    /**
     * Type 24 closes a ManagedResource, and every other type closes a CloseableSession.
     */
    override fun close(result: TaskResult) {
        when (type) {
            24 -> {
                (target as ManagedResource).close()
            }
            else -> {
                (target as CloseableSession).close()
            }
        }
    }

    /**
     * Starts a SourceTask with the completer and returns a key string. Type 14 runs on the
     * target's own executor and returns a fixed key. Other types run on ExecutorRegistry.direct
     * and return the target's toString plus the current uptime, for example "X [fetch@12345]".
     */
    override fun takeKey(completer: Completer): Any {
        when (type) {
            14 -> {
                target as AudioSource

                target.executor.execute(SourceTask(target, 0, completer))

                return "AudioSource-release"
            }
            else -> {
                target as OffsetHolder

                ExecutorRegistry.direct.execute(SourceTask(target, 20, completer))
                return "$target [fetch@${SystemClock.uptimeMillis()}]"
            }
        }
    }

    /**
     * A list reply with more than one element is read as code, message and details. A non-list
     * reply means the channel was not reached. Both paths log the identifier of the strong
     * reference that could not be removed.
     */
    override fun onRemoveReference(reference: Any?) {
        val isListResponse = reference is List<*>
        val identifier = ((target as StrongReferenceCall).identifier)
        if (isListResponse) {
            val list = reference as List<*>
            if (list.size > 1) {
                val code = list[0] as String
                val message = list[1] as String
                val details = list[2] as String?
                Result.failure<Unit>(
                    FlutterError(code, message, details),
                )
                Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
            }
        } else {
            val error =
                FlutterError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", "")
            Result.failure<Unit>(error)
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }

    /**
     * On API 25 and above, when the read-URI grant flag is set, the URI permission is requested
     * first, and any failure returns false before any content is built.
     */
    fun commitContent(contentInfo: ContentInfo, flags: Int, opts: Bundle?): Boolean {
        var opts = opts

        if (Build.VERSION.SDK_INT >= 25 && (flags and android.view.inputmethod.InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentInfo.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentExtras = contentInfo.impl.unwrap() as Parcelable
            if (opts == null) {
                opts = Bundle()
            } else {
                // The caller's bundle is copied, not changed, before the unwrapped
                // InputContentInfo is added under the androidx extra key.
                opts = Bundle(opts)
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentExtras)
        }

        val inputContent: InputContent = contentInfo.impl
        val clip = ClipData(inputContent.getDescription(), ClipData.Item(inputContent.getContentUri()))
        val builder: PayloadBuilder
        // API 31 and above uses the platform-backed builder. Older versions set clip and source on
        // the legacy builder directly. Both then receive the link URI and the extras.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = PlatformPayloadBuilder(clip, android.view.ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            builder = LegacyPayloadBuilder()
            builder.clip = clip
            builder.source = android.view.ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(inputContent.getLinkUri())
        builder.setExtras(opts)
        // Returns true only when performReceiveContent returns null for the edit text target.
        return ViewContentCompat.performReceiveContent(target as ContentEditText, builder.build()) == null
    }
}
