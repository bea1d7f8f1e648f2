/*
 * Room row for the "summaries" table, storing each summary's three key points as separate columns,
 * plus reader settings, reading time and a timestamp.
 */
package com.example.linkdigest.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "summaries")
data class SummaryEntity(
    @PrimaryKey val id: String,
    val url: String,
    val title: String,
    val point1: String,
    val point2: String,
    val point3: String,
    val profession: String,
    val readingLevel: String,
    val readTimeMin: Int,
    val timestamp: Long
)
