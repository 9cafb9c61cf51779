/*
 * Holds a replaceable, process-wide factory for executor services. By default the factory builds
 * fixed-size thread pools whose idle threads expire. Callers read the factory through getProvider.
 * Because the field is volatile, a replacement assigned on one thread is seen by later reads on
 * other threads.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {

    public static final ExecutorFactory DEFAULT_PROVIDER = new DefaultExecutorFactory();

    public static volatile ExecutorFactory provider = DEFAULT_PROVIDER;

    /**
     * Returns the currently configured executor factory.
     */
    public static ExecutorFactory getProvider() {
        return provider;
    }

    public static class DefaultExecutorFactory implements ExecutorFactory {

        public ExecutorService newThreadPool(int maxThreads, ThreadFactory threadFactory,
                                             ExecutorConfig config) {
            // Core and maximum size are both maxThreads and the queue is unbounded, so the pool
            // never grows past maxThreads and extra tasks wait in the queue.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads,
                    maxThreads,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    threadFactory);
            // Core threads also end after 60 idle seconds, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper exposes only ExecutorService methods, so callers cannot cast back to
            // ThreadPoolExecutor and resize the pool.
            return Executors.unconfigurableExecutorService(executor);
        }

        @Override
        public ExecutorService createExecutor(ThreadFactory threadFactory, ExecutorConfig config) {
            // A one-thread pool, so tasks submitted here run one at a time in submission order.
            return newThreadPool(1, threadFactory, config);
        }

    }

}
