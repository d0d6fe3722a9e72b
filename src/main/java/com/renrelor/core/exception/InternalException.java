package com.renrelor.core.exception;

/**
 * An error raised inside the library (a discarded request, a failed download, a failed decode).
 */
public class InternalException extends BaseException {
    public InternalException(int code, String message) {
        super(code, message);
    }

    /**
     * Keeps the cause, so its message and stack reach onFailure.
     */
    public InternalException(int code, Throwable cause) {
        super(code, cause);
    }
}
