/*
 * Gives fixed ids to the bindable names, in alphabetical order after _all. Id 0 stands for every
 * property at once.
 */
package com.elnenex.sandbox.business;

/**
 * Ids of the bindable names, as DataBinderMapperImpl lists them.
 */
public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int bean = 2;

  public static final int loading = 3;

  public static final int netError = 4;

  public static final int viewModel = 5;
}
