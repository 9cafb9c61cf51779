package app.executor;

/**
 * Settings handed to {@link ExecutorFactory#createExecutor}. The default factory reads none of
 * them, so it holds none yet.
 */
public class ExecutorConfig {
}
