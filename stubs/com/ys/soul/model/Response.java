// Stand-in for the com.ys.soul HTTP library (see com.ys.soul.Soul): what a callback is handed.
package com.ys.soul.model;

public final class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
