package com.example.linkdigest.di

import android.content.Context
import androidx.room.Room
import com.example.linkdigest.data.database.AppDao
import com.example.linkdigest.data.database.LinkDigestDatabase
import com.example.linkdigest.data.database.SummaryDao
import com.example.linkdigest.data.repository.AppRepositoryImpl
import com.example.linkdigest.data.repository.SummaryRepositoryImpl
import com.example.linkdigest.domain.repository.AppRepository
import com.example.linkdigest.domain.repository.SummaryRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Binds
    abstract fun bindSummaryRepository(impl: SummaryRepositoryImpl): SummaryRepository

    @Binds
    abstract fun bindAppRepository(impl: AppRepositoryImpl): AppRepository

    companion object {
        @Provides
        @Singleton
        fun provideDatabase(@ApplicationContext context: Context): LinkDigestDatabase =
            Room.databaseBuilder(context, LinkDigestDatabase::class.java, "linkdigest.db").build()

        @Provides
        fun provideSummaryDao(database: LinkDigestDatabase): SummaryDao = database.summaryDao()

        @Provides
        fun provideAppDao(database: LinkDigestDatabase): AppDao = database.appDao()
    }
}
