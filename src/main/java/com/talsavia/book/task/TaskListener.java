/*
 * BaseTask calls this on the main thread with each finished task's result.
 */
package com.talsavia.book.task;

public interface TaskListener {
    void onResult(TaskResult taskResult);
}
