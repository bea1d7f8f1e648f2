/*
 * Registers AppViewModel in two Dagger maps that are keyed lazily by the AppViewModel class.
 * BindsModule puts the instance into a map of ViewModel values. KeyModule puts a true flag into a
 * map of boolean values under the same key.
 */
package com.example.linkdigest.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppViewModel_HiltModules {
  private AppViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppViewModel.class)
    public abstract ViewModel binds(AppViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppViewModel.class)
    public static boolean provide() {
      // The value only marks the key as present, so this method returns nothing but true.
      return true;
    }
  }
}
