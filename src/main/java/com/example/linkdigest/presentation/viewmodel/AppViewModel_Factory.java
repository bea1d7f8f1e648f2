/*
 * Supplies AppViewModel instances through Dagger: get() pulls an AppRepository from the held
 * provider and hands it to newInstance, which calls the constructor.
 */
package com.example.linkdigest.presentation.viewmodel;

import com.example.linkdigest.domain.repository.AppRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final Provider<AppRepository> repositoryProvider;

  private AppViewModel_Factory(Provider<AppRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppViewModel get() {
    // A new AppViewModel is built on each call, and the provider is asked for a repository each
    // time.
    return newInstance(repositoryProvider.get());
  }

  public static AppViewModel_Factory create(Provider<AppRepository> repositoryProvider) {
    return new AppViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets callers that already hold a repository build the view model without a provider.
   */
  public static AppViewModel newInstance(AppRepository repository) {
    return new AppViewModel(repository);
  }
}
