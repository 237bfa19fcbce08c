/*
 * Offers two execution paths: tasks posted to the Android main looper through a Handler, and tasks
 * queued on a SerialExecutor that wraps the given background executor.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.executor.SerialExecutor;

public final class MainThreadDispatcher implements TaskExecutor {
    private final Handler mainHandler;
    private final Executor mainExecutor;
    private final SerialExecutor serialExecutor;

    public MainThreadDispatcher(Executor backgroundExecutor) {
        mainHandler = new Handler(Looper.getMainLooper());
        // Adapts postToMain to the Executor interface, so code that takes an Executor can target
        // the main thread.
        mainExecutor = new Executor() {
            @Override
            public final void execute(Runnable command) {
            MainThreadDispatcher.this.postToMain(command);
            }
        };
        serialExecutor = new SerialExecutor(backgroundExecutor);
    }

    public void executeSerial(Runnable serialTask) {
        serialExecutor.execute(serialTask);
    }

    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public void postToMain(Runnable task) {
        // Handler.post returns false when the looper is quitting, and that result is dropped here.
        mainHandler.post(task);
    }
}
