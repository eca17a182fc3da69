package dralalio.launcher.stream

import android.util.SparseIntArray
import dralalio.launcher.backend.model.common.Post

/** A post as the stream shows it: the feed service's [post], its tile [type] and, for a poll, the votes once known. */
data class ClientPost(val post: Post) {
    /** The votes by option id; null until the feed service sent them (StreamModel.requestVotesForPost). */
    var voteCounts: SparseIntArray? = null

    /** The tile of the post (StreamAdapter): 1 chiplet, 2 article, 3 vote, 4 giveaway. */
    val type: Int
        get() = when (post.type) {
            "chiplet" -> 1
            "article" -> 2
            "vote" -> 3
            "giveaway" -> 4
            else -> 0
        }

    /**
     * The post gets id -1 and the chiplet type, so type returns 1.
     */
    companion object {
        /** A line of the launcher's own, [title] at [timestamp] (ms), shown as a chiplet and stored nowhere. */
        fun create(title: String, timestamp: Long) = ClientPost(Post(-1, title, "chiplet", timestamp))
    }
}
