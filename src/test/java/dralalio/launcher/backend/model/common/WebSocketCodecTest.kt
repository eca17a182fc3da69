package dralalio.launcher.backend.model.common

import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebSocketCodecTest {
    @Test
    fun theVoteCountsOfAPollAreReadFromTheFeedServicesAnswer() {
        // as the launcher's Json (LauncherContext.json) reads the answers
        val json = Json { ignoreUnknownKeys = true; serializersModule = WebSocketCodec.module }
        // The type field picks the subclass. The voteCounts keys arrive as JSON strings and are
        // read as Ints.
        val answer = json.decodeFromString(PolymorphicSerializer(WebSocketResponse::class),
            """{"type":"get_votes_for_post","status":200,"postId":7,"voteCounts":{"1":3,"2":5}}""")
        val counts = (answer as GetVotesForPostResponse).voteCounts
        // Key 1 maps to 3 and key 2 maps to 5.
        assertEquals(listOf(3, 5), listOf(counts.get(1), counts.get(2)))
    }
}
