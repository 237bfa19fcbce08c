/*
 * Runs a value-producing task and returns its result.
 */
package app.concurrent.task;

public interface TaskRunner {
    <T> T runTask(Task2<T> task);

    interface Task2<T> {
        T execute();
    }
}
