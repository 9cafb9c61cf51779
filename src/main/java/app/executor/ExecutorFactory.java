/*
 * Builds the executor a service runs on, from a thread factory and config.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService createExecutor(ThreadFactory threadFactory, ExecutorConfig config);
}
