/*
 * Log repository that reads and writes app log rows through the injected AppDao. Reads return the
 * DAO's Flow directly, while each write builds a new row stamped with the current time.
 */
package com.example.linkdigest.data.repository

import com.example.linkdigest.data.database.AppDao
import com.example.linkdigest.data.database.AppLogEntity
import com.example.linkdigest.domain.repository.AppRepository
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class AppRepositoryImpl @Inject constructor(
    private val appDao: AppDao
) : AppRepository {

    override fun getLogs(): Flow<List<AppLogEntity>> {
        return appDao.getLogs()
    }

    override suspend fun addLog(title: String, content: String) {
        // A random UUID gives every call its own id, so repeated identical title and content never
        // share a key.
        appDao.insertLog(
            AppLogEntity(
                id = UUID.randomUUID().toString(),
                title = title,
                content = content,
                timestamp = System.currentTimeMillis()
            )
        )
    }
}
