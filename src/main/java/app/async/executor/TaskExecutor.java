/*
 * Marker interface for task executors; it declares no methods.
 */
package app.async.executor;

public interface TaskExecutor {

}
