/*
 * Domain summary record that holds its key points as one list rather than fixed columns.
 */
package com.example.linkdigest.domain.model

data class Summary(
    val id: String,
    val url: String,
    val title: String,
    val points: List<String>,
    val profession: String,
    val readingLevel: String,
    val readTimeMin: Int,
    val timestamp: Long
)
