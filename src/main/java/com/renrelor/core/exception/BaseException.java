package com.renrelor.core.exception;

/**
 * Unchecked base of the library's errors, carrying an error code.
 */
public class BaseException extends RuntimeException {
    /**
     * Set once at construction; RequestTask uses 2002 for a failed download.
     */
    private final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
