/*
 * Lifecycle of one summarize request: Idle, Loading while running, then Success with a Summary or
 * Error with a message.
 */
package com.example.linkdigest.presentation.viewmodel

import com.example.linkdigest.domain.model.Summary

sealed class SummarizeState {
    object Idle : SummarizeState()
    object Loading : SummarizeState()
    data class Success(val summary: Summary) : SummarizeState()
    data class Error(val message: String) : SummarizeState()
}
