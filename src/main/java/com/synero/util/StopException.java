/*
 * A checked IOException subtype, with or without a message, so IOException handlers also catch it.
 */
package com.synero.util;

import java.io.IOException;

public class StopException extends IOException {
    private static final long serialVersionUID = 123456789L;

    public StopException() {
    }

    public StopException(String message) {

        super(message);
    }

}
