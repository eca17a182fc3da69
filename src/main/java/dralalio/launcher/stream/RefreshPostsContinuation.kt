package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the stored posts that the stream does not show yet and asks the feed service for the posts of the last
 * known id list (STREAM_POST_IDS) that are not stored.
 */
internal class RefreshPostsContinuation(private val model: StreamModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = model.launcher
        val store = launcher.database.postDao()
        // A comma-separated id list; entries that aren't integers are dropped, so "3,x,7" gives
        // [3, 7]. With no preference, there are no ids.
        val postIds = launcher.prefs.getString(KEY_POST_IDS, null)
            ?.split(",")?.mapNotNull { it.toIntOrNull() }.orEmpty()
        val stored = store.loadAll().map { entity ->
            val options = store.loadVoteOptions(entity.id).map {
                launcher.json.decodeFromString(VoteOption.serializer(), it.data)
            }
            // Bit 1 of flags becomes the post's boolean. A post with no stored options gets null
            // rather than an empty list.
            Post(entity.id, entity.title, entity.type, entity.timestamp, entity.imgUrl, entity.content,
                entity.flags and 1 != 0, options.ifEmpty { null })
        }
        // The stream's collections are changed on the main thread.
        withContext(Dispatchers.Main) {
            for (post in stored) {
                // Posts the stream already shows are not added twice.
                if (model.postsById[post.id] != null) continue
                val clientPost = ClientPost(post)
                model.postsById.put(post.id, clientPost)
                model.postList.posts.add(clientPost)
            }
        }
        val storedIds = stored.map { it.id }.toSet()
        // Only ids with no stored post are requested from the service.
        for (id in postIds) {
            if (id !in storedIds) model.requestPost(id)
        }
    }

    private companion object {
        const val KEY_POST_IDS = "dralalio.launcher.key.STREAM_POST_IDS"
    }
}
