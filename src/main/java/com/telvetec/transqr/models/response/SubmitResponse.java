package com.telvetec.transqr.models.response;

/**
 * Carries only a success flag and a message for a submit call.
 */
public class SubmitResponse {
    private boolean Success;
    private String Message;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
