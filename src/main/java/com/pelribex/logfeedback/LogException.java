/*
 * A FeedbackException subtype that adds nothing but its own type.
 */
package com.pelribex.logfeedback;

public class LogException extends FeedbackException {
    public LogException(String message) {
        super(message);
    }
}
