package com.ixnevex.cxengine.implement.render;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class CXRenderUtil {

    /**
     * GL resources that must be released on the render thread that created them.
     */
    public interface IXReset {
        void reset();
    }

    /**
     * Posts reset to the render thread; the object is released after this returns.
     */
    public static void asyncReset(IXReset reset) {
        CXRenderContext.async(new AsyncReset(reset));
    }

    public static class AsyncReset implements Runnable {
        private final IXReset reset_;

        public AsyncReset(IXReset reset) {
            reset_ = reset;
        }

        @Override
        public void run() {
            if (reset_ != null) reset_.reset();
        }
    }

    /**
     * Runs the wrapped runnable on a handler's thread and lets the caller wait until it has run. What
     * the runnable throws is thrown again to the waiting caller, and the handler's thread lives on.
     */
    public static class SyncRunnable implements Runnable {
        private final Runnable target_;
        private boolean done_ = false;
        private Throwable failure_ = null;

        public SyncRunnable(Runnable target) {
            target_ = target;
        }

        @Override
        public void run() {
            try {
                target_.run();
            } catch (RuntimeException | Error e) {
                failure_ = e;
            } finally {
                synchronized (this) {
                    done_ = true;
                    notifyAll();
                }
            }
        }

        /**
         * Posts and waits; timeout 0 waits until the runnable has run. Returns false when it could not
         * be posted or has not run within timeout milliseconds.
         */
        public boolean postAndWait(Handler handler, long timeout) {
            if (!handler.post(this)) {
                return false;
            }
            synchronized (this) {
                long end = System.currentTimeMillis() + timeout;
                while (!done_) {
                    long wait = 0;
                    if (timeout > 0) {
                        wait = end - System.currentTimeMillis();
                        if (wait <= 0) return false;
                    }
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }
            if (failure_ instanceof RuntimeException) throw (RuntimeException) failure_;
            if (failure_ instanceof Error) throw (Error) failure_;
            return true;
        }
    }

    /**
     * Holds its runnable weakly, so a thread started with it does not keep the owner alive.
     */
    public static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> target_;

        public WeakRunnable(Runnable target) {
            target_ = new WeakReference<>(target);
        }

        @Override
        public void run() {
            Runnable target = target_.get();
            if (target != null) target.run();
        }
    }
}
