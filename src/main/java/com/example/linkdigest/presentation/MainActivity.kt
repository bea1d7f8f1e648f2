package com.example.linkdigest.presentation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.example.linkdigest.presentation.viewmodel.AppViewModel
import com.example.linkdigest.presentation.viewmodel.SummaryViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher: its ViewModels come from Hilt's ViewModel factory. The app has no screens yet.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    lateinit var summaryViewModel: SummaryViewModel
    lateinit var appViewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        summaryViewModel = provider[SummaryViewModel::class.java]
        appViewModel = provider[AppViewModel::class.java]
    }
}
