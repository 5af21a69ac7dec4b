/*
 * Checked exception reporting a failed APHIS request; registerDevice wraps I/O errors in it as the
 * cause.
 */
package com.alvenor.aphis;

public class AphisClientException extends Exception {

    public AphisClientException() {
        super();
    }

    public AphisClientException(String message) {
        super(message);
    }

    public AphisClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public AphisClientException(Throwable cause) {
        super(cause);
    }

}
