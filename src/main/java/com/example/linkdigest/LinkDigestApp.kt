package com.example.linkdigest

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class LinkDigestApp : Hilt_LinkDigestApp()
