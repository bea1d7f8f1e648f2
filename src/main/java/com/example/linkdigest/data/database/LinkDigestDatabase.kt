package com.example.linkdigest.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SummaryEntity::class, AppLogEntity::class], version = 1, exportSchema = false)
abstract class LinkDigestDatabase : RoomDatabase() {
    abstract fun summaryDao(): SummaryDao
    abstract fun appDao(): AppDao
}
