/*
 * Holds a string-keyed value map, created empty in the constructor.
 */
package com.talsavia.book.task;

import java.util.HashMap;

public class TaskParams {
    private HashMap<String, Object> values = null;

    public TaskParams() {
        this.values = new HashMap<>();
    }
}
