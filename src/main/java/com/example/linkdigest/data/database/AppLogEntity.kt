package com.example.linkdigest.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table row of the activity log.
 */
@Entity(tableName = "app_logs")
data class AppLogEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val timestamp: Long
)
