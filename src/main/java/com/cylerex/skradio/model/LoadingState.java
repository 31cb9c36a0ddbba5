package com.cylerex.skradio.model;

/**
 * Progress of the splash screen's start-up work.
 */
public enum LoadingState {
    isLoading,
    isLoaded,
    isUpdating,
    isError
}
