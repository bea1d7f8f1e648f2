/*
 * Registers SummaryViewModel in two Dagger maps that are keyed lazily by the SummaryViewModel
 * class. BindsModule puts the instance into a map of ViewModel values. KeyModule puts a true flag
 * into a map of boolean values under that same key.
 */
package com.example.linkdigest.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SummaryViewModel_HiltModules {
  private SummaryViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding the class itself means Dagger must be able to build SummaryViewModel from the graph.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SummaryViewModel.class)
    public abstract ViewModel binds(SummaryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SummaryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
