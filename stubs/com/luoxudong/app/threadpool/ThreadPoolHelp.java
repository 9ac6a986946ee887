package com.luoxudong.app.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the luoxudong ThreadPoolHelp library (not served by a registry): its builder of
 * thread pools, handing on to java.util.concurrent. Only the members the project calls.
 */
public class ThreadPoolHelp {

    public static class Builder {
        private final int size;
        private String name = "pool";

        private Builder(int size) {
            this.size = size;
        }

        /**
         * A pool of a fixed number of threads.
         */
        public static Builder fixed(int size) {
            return new Builder(size);
        }

        /**
         * Names the pool's threads name-1, name-2, ...
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ExecutorService builder() {
            final String prefix = name;
            return Executors.newFixedThreadPool(size, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }
}
