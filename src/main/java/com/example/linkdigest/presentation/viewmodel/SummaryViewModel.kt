/*
 * Holds the summarizer screen's state: the profession, reading level and key chosen by the user,
 * seeded from and written back to private shared preferences, plus a request state and a
 * searchable list of saved summaries. summarize reads the current choices, calls the repository,
 * publishes Loading then Success or Error, and saves successful summaries. The summary list
 * follows the search query.
 */
package com.example.linkdigest.presentation.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.linkdigest.domain.model.Summary
import com.example.linkdigest.domain.repository.SummaryRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SummaryViewModel @Inject constructor(
    private val repository: SummaryRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * One preferences file backs all three setters; their keys must match the ones read for the
     * initial values below.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("linkdigest_prefs", Context.MODE_PRIVATE)

    private val _selectedProfession = MutableStateFlow(prefs.getString("profession", "General") ?: "General")
    val selectedProfession: StateFlow<String> = _selectedProfession.asStateFlow()

    private val _selectedLevel = MutableStateFlow(prefs.getString("reading_level", "Intermediate") ?: "Intermediate")
    val selectedLevel: StateFlow<String> = _selectedLevel.asStateFlow()

    private val _apiKey = MutableStateFlow(prefs.getString("api_key", "") ?: "")
    val apiKey: StateFlow<String> = _apiKey.asStateFlow()

    private val _summarizeState = MutableStateFlow<SummarizeState>(SummarizeState.Idle)
    val summarizeState: StateFlow<SummarizeState> = _summarizeState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * flatMapLatest drops the previous query's flow on each change, so a blank query lists all
     * summaries and any other text lists search results. Collection stops five seconds after the
     * last subscriber leaves, and an empty list shows until the first emission.
     */
    val summaries: StateFlow<List<Summary>> = _searchQuery
        .flatMapLatest { query ->
            if (query.isBlank()) repository.getAllSummaries()
            else repository.searchSummaries(query)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val professions = listOf(
        "Engineer", "Marketer", "Executive",
        "Student", "Researcher", "Designer", "General"
    )

    val readingLevels = listOf(
        "Simple (ELI5)", "Intermediate", "Expert"
    )

    fun summarize(url: String) {
        viewModelScope.launch {
            // Loading is published before the suspend call so the UI can show progress; the
            // choices are read once here, so later changes don't affect this request.
            _summarizeState.value = SummarizeState.Loading

            val result = repository.summarizeUrl(
                url,
                _selectedProfession.value,
                _selectedLevel.value,
                _apiKey.value
            )

            result.onSuccess { summary ->
                _summarizeState.value = SummarizeState.Success(summary)
                // Saving runs only in the success branch, after Success is published, so failed
                // results are not stored by this path.
                repository.saveSummary(summary)
            }.onFailure { error ->
                _summarizeState.value = SummarizeState.Error(
                    error.message ?: "Unknown error"
                )
            }
        }
    }

    fun resetState() {
        _summarizeState.value = SummarizeState.Idle
    }

    fun deleteSummary(id: String) {
        viewModelScope.launch {
            repository.deleteSummary(id)
        }
    }

    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    fun setProfession(p: String) {
        _selectedProfession.value = p
        // The StateFlow changes first so the UI updates at once; apply writes to disk
        // asynchronously.
        prefs.edit().putString("profession", p).apply()
    }

    fun setReadingLevel(l: String) {
        _selectedLevel.value = l
        prefs.edit().putString("reading_level", l).apply()
    }

    fun setApiKey(key: String) {
        _apiKey.value = key
        prefs.edit().putString("api_key", key).apply()
    }
}
