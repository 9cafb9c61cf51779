/*
 * The plain Environment, with nothing of its own to add.
 */
package app.environment;

public class DefaultEnvironment implements Environment {
}
