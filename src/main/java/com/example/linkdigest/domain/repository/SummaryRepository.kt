package com.example.linkdigest.domain.repository

import com.example.linkdigest.domain.model.Summary
import kotlinx.coroutines.flow.Flow

interface SummaryRepository {
    fun getAllSummaries(): Flow<List<Summary>>
    fun searchSummaries(query: String): Flow<List<Summary>>
    suspend fun summarizeUrl(
        url: String,
        profession: String,
        readingLevel: String,
        apiKey: String
    ): Result<Summary>
    suspend fun saveSummary(summary: Summary)
    suspend fun deleteSummary(id: String)
}
