package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

// The news stream's messages over the feed service's WebSocket: each frame is one JSON object whose "type" names
// the message (an answer carries the type of its request) and whose other keys are the message's fields.

/** A message the launcher sends to the feed service. */
@Serializable
abstract class WebSocketRequest

/** A message the feed service sends back; [status] is 200 when it answered, 400 when the request was malformed. */
@Serializable
abstract class WebSocketResponse {
    abstract val status: Int
}

/** Asks for the ids of the posts; [lastSyncTime] is when the launcher last had them (ms, 0 at first). */
@Serializable
@SerialName("get_post_ids")
class GetAllPostIdsRequest(val lastSyncTime: Long) : WebSocketRequest()

/**
 * Shares its SerialName with the request; the base class being decoded decides which of the two it
 * is.
 */
@Serializable
@SerialName("get_post_ids")
class GetAllPostIdsResponse(override val status: Int, val postIds: List<Int> = emptyList()) : WebSocketResponse()

@Serializable
@SerialName("get_post_by_id")
class GetPostByIdRequest(val postId: Int) : WebSocketRequest()

/**
 * Unlike postIds and voteCounts, post has no default, so an answer has to carry it to decode.
 */
@Serializable
@SerialName("get_post_by_id")
class GetPostByIdResponse(override val status: Int, val post: Post) : WebSocketResponse()

@Serializable
@SerialName("get_votes_for_post")
class GetVotesForPostRequest(val postId: Int) : WebSocketRequest()

/** The votes of a poll post: the number of votes for each option, by the option's id. */
@Serializable
@SerialName("get_votes_for_post")
class GetVotesForPostResponse(
    override val status: Int,
    val postId: Int,
    @Serializable(with = SparseIntArraySerializer::class) val voteCounts: SparseIntArray = SparseIntArray(),
) : WebSocketResponse()

/**
 * Requests are encoded through the polymorphic serializer, so each frame carries its "type" key.
 */
object WebSocketCodec {
    /** The messages by their type, for the launcher's Json (the graph's json), which decodes the answers. */
    val module = SerializersModule {
        // Every message type must be listed here; encoding or decoding an unlisted one fails as
        // unregistered.
        polymorphic(WebSocketRequest::class) {
            subclass(GetAllPostIdsRequest::class)
            subclass(GetPostByIdRequest::class)
            subclass(GetVotesForPostRequest::class)
        }
        polymorphic(WebSocketResponse::class) {
            subclass(GetAllPostIdsResponse::class)
            subclass(GetPostByIdResponse::class)
            subclass(GetVotesForPostResponse::class)
        }
    }

    /** [request] as the text frame the feed service reads. */
    fun encode(request: WebSocketRequest, json: Json): String =
        json.encodeToString(PolymorphicSerializer(WebSocketRequest::class), request)
}
