package com.bravano.vvportal.exception;

/**
 * Thrown when the app's storage cannot be used, for example when external storage is not
 * mounted. Unchecked, so a catch around any storage call is allowed.
 */
public class AppException extends RuntimeException {

    public AppException() {
        super("storage is not available");
    }
}
