package com.example.linkdigest.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {

    @Query("SELECT * FROM app_logs ORDER BY timestamp DESC")
    fun getLogs(): Flow<List<AppLogEntity>>

    @Insert
    suspend fun insertLog(log: AppLogEntity)
}
