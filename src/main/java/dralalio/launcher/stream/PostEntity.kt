package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post

data class PostEntity(
        val id: Int,
        val title: String?,
        val type: String?,
        val timestamp: Long,
        val imgUrl: String?,
        val content: String?,
        var flags: Int
) {
    constructor(post: Post) : this(
            post.id,
            post.title,
            post.type,
            post.timestamp,
            post.imgUrl,
            post.content,
            when (post.isFlagged) {
                true -> 1
                else -> 0
            }
    )
}
