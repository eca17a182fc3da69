package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import kotlinx.coroutines.CoroutineScope

/** Stores a post the feed service sent, with the answers of a poll, so that the stream shows it offline. */
internal class SavePostCoroutine(private val model: StreamModel, private val post: Post) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = model.launcher
        val store = launcher.database.postDao()
        // The post is saved before its options, since VoteOption rows refer to it through a
        // foreign key.
        store.savePost(PostEntity(post))
        // A post without options stores no rows.
        store.saveVoteOptions(post.voteOptions.orEmpty().map {
            VoteOptionEntity(it.id, post.id, launcher.json.encodeToString(VoteOption.serializer(), it))
        })
    }
}
