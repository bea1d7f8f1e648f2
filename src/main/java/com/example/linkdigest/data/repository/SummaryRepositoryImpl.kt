/*
 * Turns a web link into a three-point Summary and stores summaries through SummaryDao.
 * summarizeUrl scrapes page text with Jsoup, or only the title and description for YouTube links.
 * It then sends that text to the OpenAI chat completions endpoint when an API key is given, or
 * builds canned, profession-based points locally. Reads and searches are DAO Flows mapped to
 * domain Summary objects, and saves go back through toEntity, which flattens the point list into
 * three columns. Network and scraping run on Dispatchers.IO, and summarizeUrl turns anything
 * thrown into Result.failure without saving the result.
 */
package com.example.linkdigest.data.repository

import android.util.Log
import com.example.linkdigest.data.database.SummaryDao
import com.example.linkdigest.data.database.SummaryEntity
import com.example.linkdigest.domain.model.Summary
import com.example.linkdigest.domain.repository.SummaryRepository
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * As a singleton, the one OkHttpClient below and its connection pool are shared by every place
 * this repository is injected.
 */
@Singleton
class SummaryRepositoryImpl @Inject constructor(
    private val summaryDao: SummaryDao
) : SummaryRepository {

    /**
     * These timeouts apply only to the OpenAI call; Jsoup requests use their own 15-second
     * timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Each list the DAO flow emits is remapped as a whole, so collectors receive lists of domain
     * objects, not entities.
     */
    override fun getAllSummaries(): Flow<List<Summary>> =
        summaryDao.getAllSummaries().map { entities ->
            entities.map { it.toDomain() }
        }

    /**
     * The query string is passed to the DAO unchanged, so all matching rules are the DAO's.
     */
    override fun searchSummaries(query: String): Flow<List<Summary>> =
        summaryDao.search(query).map { entities ->
            entities.map { it.toDomain() }
        }

    /**
     * On success the Summary is returned but not saved; callers must call saveSummary to persist
     * it.
     */
    override suspend fun summarizeUrl(
        url: String,
        profession: String,
        readingLevel: String,
        apiKey: String
    ): Result<Summary> = withContext(Dispatchers.IO) {
        try {
            val content = scrapeContent(url)

            Log.d("LinkDigest", "Scraped ${content.length} chars from $url")

            // A blank or whitespace-only key selects the local mock path, so no request reaches
            // OpenAI, though the page is still scraped first.
            val summary = if (apiKey.isNotBlank()) {
                callGpt4o(url, content, profession, readingLevel, apiKey)
            } else {
                generateMockSummary(url, content, profession, readingLevel)
            }

            Result.success(summary)
        } catch (e: Exception) {
            Log.e("LinkDigest", "summarizeUrl error: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * The Summary is flattened to an entity first, so only its first three points are stored.
     */
    override suspend fun saveSummary(summary: Summary) {
        summaryDao.insert(summary.toEntity())
    }

    override suspend fun deleteSummary(id: String) {
        summaryDao.deleteById(id)
    }

    // ─── Web Scraping via Jsoup ────────────────────────────────────────────

    private suspend fun scrapeContent(url: String): String = withContext(Dispatchers.IO) {
        // On any error it throws with a message naming the URL, and summarizeUrl turns that into
        // Result.failure.
        try {
            // check if youtube
            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                // YouTube pages skip the generic paragraph selectors and return only the title and
                // description text.
                return@withContext scrapeYouTubePage(url)
            }

            // get() fetches and parses the HTML, and an error status or a timeout throws into the
            // catch below.
            val doc = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36")
                .timeout(15000)
                .get()

            // Extract main text content
            val mainContent = doc.select("article, .post-content, .entry-content, main p, p")
                .joinToString("\n") { it.text() }
                .take(6000)

            // Under 50 characters means the selectors found little text, for example on a page
            // with no p or article elements, so the whole body text is used instead. Both branches
            // cap the text at 6000 characters to bound the prompt size.
            if (mainContent.length < 50) {
                // fallback to body text
                doc.body().text().take(6000)
            } else {
                mainContent
            }
        } catch (e: Exception) {
            // The original exception is kept as the cause; a failure from scrapeYouTubePage is
            // caught and wrapped a second time here.
            throw Exception("Could not extract content from URL: $url. Error: ${e.message}", e)
        }
    }

    /**
     * Builds a short text from the page title and meta description only; no transcript is fetched.
     */
    private suspend fun scrapeYouTubePage(url: String): String = withContext(Dispatchers.IO) {
        try {
            val doc = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (compatible; Googlebot/2.1)")
                .timeout(15000)
                .get()

            val title = doc.select("title").text()
            // When the page has no meta description, the returned text holds little beyond the
            // title line.
            val description = doc.select("meta[name=description]").attr("content")
            "YouTube Video: $title\n\n$description"
        } catch (e: Exception) {
            throw Exception("YouTube video at $url. Could not extract transcript.", e)
        }
    }

    // ─── OpenAI gpt-4o Call ────────────────────────────────────────────────

    private suspend fun callGpt4o(
        url: String,
        articleText: String,
        profession: String,
        readingLevel: String,
        apiKey: String
    ): Summary = withContext(Dispatchers.IO) {
        // The prompt asks for a bare JSON object with title, points and read_time, the same keys
        // parsed below, so changing one side means changing the other.
        val prompt = """Summarize this content for a $profession at a $readingLevel level.
Provide EXACTLY 3 bullet points, each starting with an action verb. Be concise and practical.

Content:
$articleText

Respond with valid JSON only, in this exact format:
{"title":"...", "points":["...","...","..."], "read_time":3}"""

        // The request carries a single user message and no system message.
        val requestBody = JSONObject().apply {
            put("model", "gpt-4o")
            put("messages", JSONArray().apply {
                put(JSONObject().apply {
                    put("role", "user")
                    put("content", prompt)
                })
            })
            // max_tokens bounds the reply at 500 tokens, enough for the small JSON answer, and a
            // temperature of 0.4 keeps the wording fairly stable.
            put("max_tokens", 500)
            put("temperature", 0.4)
        }

        // A JVM system property can redirect the endpoint; without it the public chat completions
        // URL is used.
        val request = Request.Builder()
            .url(System.getProperty("linkdigest.openai.url", "https://api.openai.com/v1/chat/completions"))
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .post(requestBody.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // execute() blocks the calling thread, which is why this whole function runs under
        // Dispatchers.IO.
        val response = client.newCall(request).execute()
        // The body is read before the status check so that an error reply can carry the server's
        // message into the exception.
        val body = response.body?.string() ?: throw Exception("Empty response from OpenAI")

        if (!response.isSuccessful) {
            throw Exception("OpenAI error ${response.code}: $body")
        }

        // Takes the first choice's message content; a missing key makes these JSON calls throw,
        // which summarizeUrl reports as failure.
        val json = JSONObject(body)
        val content = json
            .getJSONArray("choices")
            .getJSONObject(0)
            .getJSONObject("message")
            .getString("content")
            .trim()

        // Strip markdown code fences if present
        val cleanJson = if (content.startsWith("```")) {
            // A fenced reply of three lines (opening fence with a language tag, the JSON, closing
            // fence) keeps only the middle line; this assumes the fences sit on their own first
            // and last lines.
            content.lines().drop(1).dropLast(1).joinToString("\n")
        } else content

        // Parsing throws if the model replied with prose, and a missing points array also throws,
        // while title and read_time fall back to defaults.
        val parsed = JSONObject(cleanJson)
        val pointsArray = parsed.getJSONArray("points")

        // The list always holds exactly three points: missing entries get placeholder text and any
        // extra ones are ignored.
        Summary(
            id = UUID.randomUUID().toString(),
            url = url,
            title = parsed.optString("title", deriveTitleFromUrl(url)),
            points = listOf(
                pointsArray.optString(0, "Key insight from this content"),
                pointsArray.optString(1, "Important takeaway to apply"),
                pointsArray.optString(2, "Next action to consider")
            ),
            profession = profession,
            readingLevel = readingLevel,
            readTimeMin = parsed.optInt("read_time", 3),
            timestamp = System.currentTimeMillis()
        )
    }

    // ─── Mock Summary (No API Key) ─────────────────────────────────────────

    /**
     * Fallback when no OpenAI key is set.
     */
    private fun generateMockSummary(
        url: String,
        articleText: String,
        profession: String,
        readingLevel: String
    ): Summary {
        // For example, 950 words gives 950 / 200 = 4 by integer division, and any text under 400
        // words yields 1 because of the max floor.
        val wordCount = articleText.split(" ").filter { it.isNotBlank() }.size
        val readTime = max(1, wordCount / 200)

        val title = deriveTitleFromUrl(url)

        // The profession must match one of these exact, case-sensitive strings, or it gets the
        // generic list; the article text affects only the read time.
        val professionContext = when (profession) {
            "Student" -> listOf(
                "Understand the core concepts presented and connect them to your coursework",
                "Take notes on the key definitions and frameworks explained in this piece",
                "Research further the specific topics that are most relevant to your studies"
            )
            "Researcher" -> listOf(
                "Examine the methodology and evidence base supporting the claims made here",
                "Cross-reference findings with existing literature in your field",
                "Identify gaps in the research that could form the basis of future studies"
            )
            "Marketer" -> listOf(
                "Leverage the audience insights from this content in your next campaign",
                "Adapt the messaging frameworks described to match your brand voice",
                "Measure campaign effectiveness using the metrics highlighted here"
            )
            "Executive" -> listOf(
                "Assess strategic implications of the trends described for your business unit",
                "Prioritize resources based on the ROI indicators mentioned in this piece",
                "Align leadership team around the key market shifts identified here"
            )
            "Designer" -> listOf(
                "Extract design principles and visual patterns described in this content",
                "Apply user experience insights to your current project wireframes",
                "Explore the referenced tools and resources to expand your design toolkit"
            )
            "Engineer" -> listOf(
                "Analyze the technical implementation details highlighted in this article",
                "Apply the described architectural patterns to improve your system design",
                "Evaluate performance trade-offs mentioned before adopting in production"
            )
            else -> listOf(
                "Understand the main argument and key evidence presented in this article",
                "Apply the practical recommendations to your daily workflow",
                "Share this summary with your network to spark further discussion"
            )
        }

        return Summary(
            id = UUID.randomUUID().toString(),
            url = url,
            title = title,
            points = professionContext,
            profession = profession,
            readingLevel = readingLevel,
            readTimeMin = readTime,
            timestamp = System.currentTimeMillis()
        )
    }

    private fun deriveTitleFromUrl(url: String): String {
        return try {
            val path = url.substringAfterLast("/").substringBefore("?")
                .replace("-", " ")
                .replace("_", " ")
            if (path.length > 5) {
                path.replaceFirstChar { it.uppercase() }
            } else {
                url.substringAfter("://").substringBefore("/")
            }
        } catch (e: Exception) {
            url
        }
    }

    // ─── Entity Mapping ────────────────────────────────────────────────────

    private fun SummaryEntity.toDomain() = Summary(
        id = id,
        url = url,
        title = title,
        points = listOf(point1, point2, point3),
        profession = profession,
        readingLevel = readingLevel,
        readTimeMin = readTimeMin,
        timestamp = timestamp
    )

    private fun Summary.toEntity() = SummaryEntity(
        id = id,
        url = url,
        title = title,
        point1 = points.getOrElse(0) { "" },
        point2 = points.getOrElse(1) { "" },
        point3 = points.getOrElse(2) { "" },
        profession = profession,
        readingLevel = readingLevel,
        readTimeMin = readTimeMin,
        timestamp = timestamp
    )
}
