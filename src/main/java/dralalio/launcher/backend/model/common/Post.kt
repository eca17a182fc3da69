package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/** A post of the news stream, as the feed service sends it. */
@Serializable
data class Post(
    val id: Int,
    val title: String,
    val type: String,
    val timestamp: Long,
    val imgUrl: String? = null,
    val content: String? = null,
    val isFlagged: Boolean = false,
    /** The answers of a poll post ("vote"), none for the other posts. */
    val voteOptions: List<VoteOption>? = null,
)

/** One answer of a poll; the votes for it are counted under its [id]. */
@Serializable
data class VoteOption(val id: Int, val title: String)
