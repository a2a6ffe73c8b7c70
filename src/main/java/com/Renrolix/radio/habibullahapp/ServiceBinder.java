package com.Renrolix.radio.habibullahapp;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** The binder that AudioService and AudioCacheService hand to the screens: it holds the service weakly. */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
