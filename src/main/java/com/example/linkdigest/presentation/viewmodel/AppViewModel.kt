/*
 * Exposes the repository's log stream to the UI and forwards new log entries to the repository on
 * viewModelScope, so a pending write is cancelled when the ViewModel is cleared.
 */
package com.example.linkdigest.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.linkdigest.data.database.AppLogEntity
import com.example.linkdigest.domain.repository.AppRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@HiltViewModel
class AppViewModel @Inject constructor(
    private val repository: AppRepository
) : ViewModel() {

    /**
     * Obtained once at construction, so every collector reads this same Flow.
     */
    val logs: Flow<List<AppLogEntity>> = repository.getLogs()

    fun addLog(title: String, content: String) {
        viewModelScope.launch {
            repository.addLog(title, content)
        }
    }
}
