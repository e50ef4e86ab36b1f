/*
 * Plain result holder: a status code, an optional payload and the task that produced them.
 */
package com.talsavia.book.task;

public class TaskResult {
    public int code;
    public Object data;
    public BaseTask task;

    public TaskResult() {
    }

    public TaskResult(int code, BaseTask task, Object data) {
        this.code = code;
        this.task = task;
        this.data = data;
    }
}
