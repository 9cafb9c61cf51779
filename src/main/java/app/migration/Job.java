/*
 * Abstract base for jobs; each subclass does its whole work in run().
 */
package app.migration;

public abstract class Job {

    public abstract void run();
}
