package com.pelribex.logfeedback;

/**
 * A feedback failure whose message is meant for the user.
 */
public class FeedbackException extends Exception {
    public FeedbackException(String message) {
        super(message);
    }
}
