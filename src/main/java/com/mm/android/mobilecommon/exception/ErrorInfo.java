package com.mm.android.mobilecommon.exception;

/**
 * A failed request: code says what went wrong, message carries the server's own text when it
 * sends one.
 */
public class ErrorInfo extends Exception {
    public int code;
    /** The same code, under the name the task layer reads. */
    public int errorCode;
    public int subErrorCode;
    public String message;

    public ErrorInfo() {
    }

    public ErrorInfo(int code) {
        super("error " + code);
        this.code = code;
        this.errorCode = code;
    }

    public ErrorInfo(int code, String message) {
        super(message);
        this.code = code;
        this.errorCode = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
