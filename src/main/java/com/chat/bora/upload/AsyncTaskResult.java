/*
 * Carries either a task's value or the exception it failed with; each constructor sets one field
 * and leaves the other null.
 */
package com.chat.bora.upload;

public class AsyncTaskResult<T> {
    private T value;
    private Exception exception;

    public AsyncTaskResult(Exception exception) {
        this.exception = exception;
    }

    public AsyncTaskResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public Exception getException() {
        return exception;
    }
}
