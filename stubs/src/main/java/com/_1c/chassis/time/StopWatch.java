// Stand-in for the unavailable 1C module com._1c.chassis.time (time measurement); written from this project's callers.
package com._1c.chassis.time;

import java.util.concurrent.TimeUnit;

/** Measures elapsed time in milliseconds. */
public final class StopWatch {
    private long startNanos;

    private StopWatch() {
    }

    public static StopWatch newMillisInstance() {
        return new StopWatch();
    }

    public StopWatch start() {
        startNanos = System.nanoTime();
        return this;
    }

    /** Returns the milliseconds elapsed since {@link #start()}. */
    public long stop() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
    }
}
