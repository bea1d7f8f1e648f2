package com.example.linkdigest.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SummaryDao {

    @Query("SELECT * FROM summaries ORDER BY timestamp DESC")
    fun getAllSummaries(): Flow<List<SummaryEntity>>

    /**
     * Rows whose title, URL or any of the three points contains the query, newest first.
     */
    @Query(
        "SELECT * FROM summaries WHERE title LIKE '%' || :query || '%' " +
            "OR url LIKE '%' || :query || '%' OR point1 LIKE '%' || :query || '%' " +
            "OR point2 LIKE '%' || :query || '%' OR point3 LIKE '%' || :query || '%' " +
            "ORDER BY timestamp DESC"
    )
    fun search(query: String): Flow<List<SummaryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(summary: SummaryEntity)

    @Query("DELETE FROM summaries WHERE id = :id")
    suspend fun deleteById(id: String)
}
