package com.telvetec.transqr.models.response;

/**
 * Carries only a success flag and a message for a sticker update.
 */
public class UpdateStickerResponse {
    private boolean Success;
    private String Message;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
