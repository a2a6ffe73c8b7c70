package com.Renrolix.radio.habibullahapp;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request codes, so that each PendingIntent a screen makes is a new one. */
public final class NotificationIds {
    private static final AtomicInteger LAST = new AtomicInteger();

    private NotificationIds() {
    }

    /** A request code that no earlier call returned. */
    public static int next() {
        return LAST.incrementAndGet();
    }
}
