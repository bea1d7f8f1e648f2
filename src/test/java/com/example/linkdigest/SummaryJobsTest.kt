package com.example.linkdigest

import com.example.linkdigest.domain.model.Summary
import com.example.linkdigest.presentation.MainActivity
import com.example.linkdigest.presentation.viewmodel.SummarizeState
import com.example.linkdigest.presentation.viewmodel.SummaryViewModel
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The summary jobs through the started app: pages and the chat endpoint are served from
 * 127.0.0.1 by MockWebServer.
 */
@RunWith(RobolectricTestRunner::class)
class SummaryJobsTest {

    private val server = MockWebServer()
    private val pages = mutableMapOf<String, String>()
    private val chatRequests = CopyOnWriteArrayList<RecordedRequest>()
    private var chatReply = MockResponse().setResponseCode(500)

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == CHAT_PATH) {
                    chatRequests += request
                    return chatReply
                }
                val page = pages[request.path] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", "text/html").setBody(page)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("linkdigest.openai.url", server.url(CHAT_PATH).toString())
    }

    @After
    fun stopServer() {
        System.clearProperty("linkdigest.openai.url")
        server.shutdown()
    }

    @Test
    fun noKeyArticleIsSummarizedForTheProfessionAndSaved() {
        val vm = startApp()
        val url = serve("/guides/clean-architecture", "<p>${words(450)}</p>")
        vm.setProfession("Engineer")

        vm.summarize(url)
        assertEquals(SummarizeState.Loading, vm.summarizeState.value)
        val summary = vm.awaitSuccess()

        assertEquals("Clean architecture", summary.title)
        assertTrue(summary.points[0].startsWith("Analyze the technical implementation"))
        assertEquals(3, summary.points.size)
        assertEquals(2, summary.readTimeMin)
        assertEquals("Engineer" to "Intermediate", summary.profession to summary.readingLevel)
        assertEquals(listOf(summary), awaitValue(vm.summaries) { it.isNotEmpty() })
        assertTrue(chatRequests.isEmpty())
    }

    @Test
    fun youTubeLinkTakesTheTitleAndMetaDescription() {
        val vm = startApp()
        vm.setApiKey("sk-test")
        chatReply = chatAnswer("""{"title":"Talk","points":["a","b","c"],"read_time":2}""")
        val url = serve(
            "/youtube.com/watch?v=abc",
            "<html><head><title>Conference talk</title><meta name=\"description\" content=\"A talk on tests\">" +
                "</head><body><p>${words(100)}</p></body></html>"
        )

        vm.summarize(url)
        vm.awaitSuccess()

        val prompt = promptOf(chatRequests.single())
        assertTrue(prompt.contains("Content:\nYouTube Video: Conference talk\n\nA talk on tests\n\nRespond"))
    }

    @Test
    fun apiKeyReplyBecomesTheSavedSummary() {
        val vm = startApp()
        vm.setApiKey("sk-test")
        chatReply = chatAnswer("""{"title":"Chat title","points":["Read it","Try it","Share it"],"read_time":4}""")
        val url = serve("/posts/testing-apps", "<p>${words(80)}</p>")

        vm.summarize(url)
        val summary = vm.awaitSuccess()

        assertEquals("Chat title", summary.title)
        assertEquals(listOf("Read it", "Try it", "Share it"), summary.points)
        assertEquals(4, summary.readTimeMin)
        assertEquals(url, summary.url)
        val request = chatRequests.single()
        assertEquals("Bearer sk-test", request.getHeader("Authorization"))
        assertEquals("gpt-4o", JSONObject(request.body.readUtf8()).getString("model"))
        assertEquals(listOf(summary), awaitValue(vm.summaries) { it.isNotEmpty() })
    }

    @Test
    fun errorReplyOrBadJsonEndsInErrorSavesNothingAndResetReturnsToIdle() {
        val vm = startApp()
        vm.setApiKey("sk-test")
        val url = serve("/posts/failing-call", "<p>${words(80)}</p>")

        chatReply = MockResponse().setResponseCode(401).setBody("""{"error":"bad key"}""")
        vm.summarize(url)
        assertEquals(SummarizeState.Error("""OpenAI error 401: {"error":"bad key"}"""), vm.awaitDone())

        chatReply = chatAnswer("not json at all")
        vm.summarize(url)
        assertTrue(vm.awaitDone() is SummarizeState.Error)

        vm.resetState()
        assertEquals(SummarizeState.Idle, vm.summarizeState.value)

        vm.setApiKey("")
        val saved = vm.summarizeAndWait(url)
        assertEquals(listOf(saved), awaitValue(vm.summaries) { it.isNotEmpty() })
    }

    @Test
    fun savedSummariesAreListedNewestFirstWhileTheQueryIsBlank() {
        val vm = startApp()
        val older = vm.summarizeAndWait(serve("/first-article", "<p>${words(60)}</p>"))
        Thread.sleep(5)
        val newer = vm.summarizeAndWait(serve("/second-article", "<p>${words(60)}</p>"))

        assertEquals(listOf(newer, older), awaitValue(vm.summaries) { it.size == 2 })
    }

    @Test
    fun searchMatchesTitleUrlOrPointAndBlankListsAllAgain() {
        val vm = startApp()
        vm.setProfession("Student")
        val gardening = vm.summarizeAndWait(serve("/gardening-basics", "<p>${words(60)}</p>"))
        Thread.sleep(5)
        vm.setProfession("Designer")
        val kotlin = vm.summarizeAndWait(serve("/kotlin-coroutines", "<p>${words(60)}</p>"))

        vm.setSearchQuery("gardening BASICS")
        assertEquals(listOf(gardening), awaitValue(vm.summaries) { it.size == 1 })
        vm.setSearchQuery("kotlin-coroutines")
        assertEquals(listOf(kotlin), awaitValue(vm.summaries) { it != listOf(gardening) })
        vm.setSearchQuery("coursework")
        assertEquals(listOf(gardening), awaitValue(vm.summaries) { it != listOf(kotlin) })
        vm.setSearchQuery("  ")
        assertEquals(listOf(kotlin, gardening), awaitValue(vm.summaries) { it.size == 2 })
    }

    @Test
    fun deleteRemovesThatSummaryAlone() {
        val vm = startApp()
        val kept = vm.summarizeAndWait(serve("/kept-article", "<p>${words(60)}</p>"))
        val deleted = vm.summarizeAndWait(serve("/deleted-article", "<p>${words(60)}</p>"))
        awaitValue(vm.summaries) { it.size == 2 }

        vm.deleteSummary(deleted.id)

        assertEquals(listOf(kept), awaitValue(vm.summaries) { it.size == 1 })
    }

    @Test
    fun preferencesAreRestoredByTheNextViewModelAndUsedBySummarize() {
        val first = startApp()
        first.setProfession("Researcher")
        first.setReadingLevel("Expert")
        first.setApiKey("sk-kept")

        val next = startApp()
        assertNotSame(first, next)
        assertEquals("Researcher", next.selectedProfession.value)
        assertEquals("Expert", next.selectedLevel.value)
        assertEquals("sk-kept", next.apiKey.value)

        chatReply = chatAnswer("""{"title":"T","points":["a","b","c"],"read_time":1}""")
        val summary = next.summarizeAndWait(serve("/research-notes", "<p>${words(60)}</p>"))
        assertEquals("Researcher" to "Expert", summary.profession to summary.readingLevel)
        val request = chatRequests.single()
        assertEquals("Bearer sk-kept", request.getHeader("Authorization"))
        assertTrue(promptOf(request).startsWith("Summarize this content for a Researcher at a Expert level."))
    }

    // ─── The rules the jobs rest on ────────────────────────────────────────

    @Test
    fun titleIsALongLastPathSegmentElseTheHost() {
        val vm = startApp()
        val long = vm.summarizeAndWait(serve("/blog/my_first-post?x=1", "<p>${words(60)}</p>"))
        val short = vm.summarizeAndWait(serve("/blog/abc", "<p>${words(60)}</p>"))

        assertEquals("My first post", long.title)
        assertEquals("${server.hostName}:${server.port}", short.title)
    }

    @Test
    fun readTimeHasAFloorOfOneAndShortSelectionsFallBackToTheBody() {
        val vm = startApp()
        val fallback = vm.summarizeAndWait(serve("/body-only-page", "<body><p>Short.</p><div>${words(450)}</div></body>"))
        val tiny = vm.summarizeAndWait(serve("/tiny-page-here", "<p>${words(120)}</p>"))

        assertEquals(2, fallback.readTimeMin)
        assertEquals(1, tiny.readTimeMin)
    }

    @Test
    fun fencedReplyIsStrippedAndMissingPartsGetDefaults() {
        val vm = startApp()
        vm.setApiKey("sk-test")
        chatReply = chatAnswer("```json\n{\"points\":[\"Only one\"]}\n```")

        val summary = vm.summarizeAndWait(serve("/fenced-reply-page", "<p>${words(60)}</p>"))

        assertEquals("Fenced reply page", summary.title)
        assertEquals(listOf("Only one", "Important takeaway to apply", "Next action to consider"), summary.points)
        assertEquals(3, summary.readTimeMin)
    }

    @Test
    fun unreachableMissingOrFailedVideoPageEndsInError() {
        val vm = startApp()
        vm.setApiKey("sk-test")
        chatReply = chatAnswer("""{"title":"T","points":["a","b","c"],"read_time":1}""")
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = "http://127.0.0.1:$closedPort/gone-away-page"
        val video = server.url("/youtube.com/watch?v=gone").toString()

        vm.summarize(unreachable)
        val error = vm.awaitDone()
        assertTrue("$error", (error as SummarizeState.Error).message.startsWith("Could not extract content from URL: $unreachable. Error:"))
        vm.summarize(server.url("/missing-article").toString())
        assertTrue(vm.awaitDone() is SummarizeState.Error)
        vm.summarize(video)
        assertTrue((vm.awaitDone() as SummarizeState.Error).message.endsWith("Error: YouTube video at $video. Could not extract transcript."))

        assertTrue(chatRequests.isEmpty())
    }

    private fun startApp(): SummaryViewModel =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().summaryViewModel

    private fun serve(path: String, html: String): String {
        pages[path] = html
        return server.url(path).toString()
    }

    private fun SummaryViewModel.awaitDone(): SummarizeState {
        waitUntil { summarizeState.value.let { it is SummarizeState.Success || it is SummarizeState.Error } }
        return summarizeState.value
    }

    private fun SummaryViewModel.awaitSuccess(): Summary {
        val state = awaitDone()
        check(state is SummarizeState.Success) { "summarize ended in $state" }
        return state.summary
    }

    private fun SummaryViewModel.summarizeAndWait(url: String): Summary {
        summarize(url)
        val summary = awaitSuccess()
        awaitValue(summaries) { it.contains(summary) }
        return summary
    }

    private fun chatAnswer(content: String) = MockResponse().setBody(
        JSONObject().put(
            "choices",
            JSONArray().put(JSONObject().put("message", JSONObject().put("role", "assistant").put("content", content)))
        ).toString()
    )

    private fun promptOf(request: RecordedRequest): String =
        JSONObject(request.body.clone().readUtf8()).getJSONArray("messages").getJSONObject(0).getString("content")

    private fun words(count: Int) = (1..count).joinToString(" ") { "word$it" }

    private companion object {
        const val CHAT_PATH = "/v1/chat/completions"
    }
}
