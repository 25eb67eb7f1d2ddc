/*
 * STAND-IN for Fast Android Networking's error (com.androidnetworking.error.ANError): why a
 * request failed.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private static final long serialVersionUID = 1L;


    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
