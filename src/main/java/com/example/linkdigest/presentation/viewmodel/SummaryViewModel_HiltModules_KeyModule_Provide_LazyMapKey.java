package com.example.linkdigest.presentation.viewmodel;

public final class SummaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Typed reference to the key class, paired with its name below
  static SummaryViewModel keepFieldType;

  /**
   * Must equal SummaryViewModel's full name, so update it on rename or move.
   */
  public static String lazyClassKeyName = "com.example.linkdigest.presentation.viewmodel.SummaryViewModel";
}
