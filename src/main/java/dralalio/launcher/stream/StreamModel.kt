/*
 * Keeps a feed of posts in sync with a server over a single WebSocket and exposes them through an
 * adapter. Opening the socket sends a request for post ids, using the last stored sync time; the
 * id response is saved to preferences and then leads to refreshPosts, while post and vote
 * responses update postsById and the adapter's list. A failed socket is cleared and reconnected
 * after one second, while a closed one is only cleared. Incoming text is decoded on the IO
 * dispatcher inside coroutines started on the launcher.
 */
package dralalio.launcher.stream

import android.app.Application
import android.os.Handler
import android.util.SparseArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.backend.model.common.GetAllPostIdsRequest
import dralalio.launcher.backend.model.common.GetAllPostIdsResponse
import dralalio.launcher.backend.model.common.GetPostByIdRequest
import dralalio.launcher.backend.model.common.GetPostByIdResponse
import dralalio.launcher.backend.model.common.GetVotesForPostRequest
import dralalio.launcher.backend.model.common.GetVotesForPostResponse
import dralalio.launcher.backend.model.common.WebSocketCodec
import dralalio.launcher.backend.model.common.WebSocketRequest
import dralalio.launcher.backend.model.common.WebSocketResponse
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.PolymorphicSerializer
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class StreamModel(application: Application) : AndroidViewModel(application) {
    val launcher = LauncherApplication.from(application)

    private val handler = Handler()
    /**
     * Non-null only between onOpen and onFailure or onClosed; connectWebSocket opens a new
     * connection only while this is null, and sendRequest returns false while it is null.
     */
    private var webSocket: WebSocket? = null
    private val postIds = ArrayList<Int>()
    /**
     * Keyed by server post id so vote responses can find their post; the same ClientPost instance
     * also goes into postList.posts, which lets indexOf locate it for notifyItemChanged.
     */
    internal val postsById = SparseArray<ClientPost>()
    val postList = StreamAdapter(this)
    private val loading = MutableLiveData<Boolean>()

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            this@StreamModel.webSocket = webSocket
            refreshPostIds()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Cleared before scheduling the retry because connectWebSocket does nothing while this
            // field is still set.
            this@StreamModel.webSocket = null
            // Try to reconnect after a second
            handler.postDelayed(this@StreamModel::connectWebSocket, 1000L)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            this@StreamModel.webSocket = null
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            launcher.launch {
                handleMessage(text)
            }
        }
    }

    init {
        connectWebSocket()
        // Adds a local post stamped with the update checker's first start time, which is read on
        // the IO dispatcher.
        launcher.launch {
            val installTime = withContext(Dispatchers.IO) {
                launcher.updateChecker.firstStartTime
            }
            postList.posts.add(ClientPost.create("Installed Niagara Launcher!", installTime))
        }
    }

    fun connectWebSocket() {
        // Nothing happens until the application object is initialized; the field is assigned later
        // in onOpen, not here.
        if (!LauncherApplication.isInitialized) return
        if (webSocket == null) {
            val request = Request.Builder()
                .url("https://feed-service.example/api")
                .build()
            launcher.client.newWebSocket(request, socketListener)
        }
    }

    override fun onCleared() {
        // Passing null removes every pending callback, including a scheduled reconnect, so a
        // cleared model does not reopen the socket; 1000 is the WebSocket normal-closure code.
        handler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, null)
    }

    fun requestVotesForPost(postId: Int) {
        launcher.launch {
            sendRequest(GetVotesForPostRequest(postId))
        }
    }

    fun refreshPostIds() {
        loading.postValue(true)
        launcher.launch {
            // Defaults to 0 when no sync time has been stored yet.
            val lastSyncTime = launcher.preferences.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0)
            // When there is no socket or the send is refused, refreshPosts runs directly so the
            // loading flag is still set back to false.
            if (!sendRequest(GetAllPostIdsRequest(lastSyncTime))) {
                refreshPosts()
            }
        }
    }

    suspend fun handleMessage(text: String) {
        val webSocketMessage = withContext(Dispatchers.IO) {
            launcher.json.decodeFromString(PolymorphicSerializer(WebSocketResponse::class), text)
        }
        // Dispatches on the concrete response type; other types are ignored, and statuses other
        // than 200 and 400 change nothing in that branch.
        if (webSocketMessage is GetAllPostIdsResponse) {
            when (webSocketMessage.status) {
                200 -> {
                    postIds.clear()
                    postIds.addAll(webSocketMessage.postIds)
                    val editor = launcher.preferences.edit()
                    // An empty id list keeps the previously stored ids, but the sync time is still
                    // advanced; ids [3, 7] are stored as "3,7".
                    if (postIds.isNotEmpty()) {
                        editor.putString("dralalio.launcher.key.STREAM_POST_IDS", postIds.joinToString(","))
                    }
                    editor.putLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", System.currentTimeMillis())
                    editor.apply()
                }
                400 -> throw RuntimeException("Implementation error - this should never happen")
            }
            // Runs after every id response, whatever its status.
            refreshPosts()
        } else if (webSocketMessage is GetPostByIdResponse) {
            when (webSocketMessage.status) {
                200 -> {
                    val post = webSocketMessage.post
                    val clientPost = ClientPost(post)
                    postsById.put(post.id, clientPost)
                    postList.posts.add(clientPost)
                    // Runs SavePostCoroutine on the IO dispatcher and suspends until it finishes,
                    // after the post is already visible in memory and in the adapter.
                    withContext(Dispatchers.IO, SavePostCoroutine(this, post))
                }
                400 -> throw RuntimeException("Implementation error - this should never happen")
            }
        } else if (webSocketMessage is GetVotesForPostResponse) {
            when (webSocketMessage.status) {
                200 -> {
                    // Votes for a post id not present in postsById are dropped.
                    postsById[webSocketMessage.postId]?.let {
                        it.voteCounts = webSocketMessage.voteCounts
                        postList.notifyItemChanged(postList.posts.indexOf(it))
                    }
                }
                400 -> throw RuntimeException("Implementation error - this should never happen")
            }
        }
    }

    suspend fun refreshPosts() {
        // Suspends until RefreshPostsContinuation completes on the IO dispatcher, then clears the
        // loading flag.
        withContext(Dispatchers.IO, RefreshPostsContinuation(this))
        loading.value = false
    }

    suspend fun sendRequest(request: WebSocketRequest): Boolean {
        val encoded = withContext(Dispatchers.IO) {
            WebSocketCodec.encode(request, launcher.json)
        }
        // OkHttp's send returns false when the message cannot be queued, for example while the
        // socket is closing.
        return webSocket?.send(encoded) ?: false
    }

    suspend fun requestPost(postId: Int) {
        // The send result is discarded, so callers cannot tell whether the request went out.
        sendRequest(GetPostByIdRequest(postId))
    }
}
