package io.lorrerel.common;

/**
 * An error code and its message. Server refusals keep the server's code; a maintenance refusal
 * (411) carries the maintenance details as a JSON string in the message.
 */
public class LorreRelError {
    private final int code;
    private final String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LorreRelError{code=" + code + ", message='" + message + "'}";
    }
}
