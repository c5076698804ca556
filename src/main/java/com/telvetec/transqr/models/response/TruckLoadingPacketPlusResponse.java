package com.telvetec.transqr.models.response;

/**
 * Carries only a success flag and a message for a packet-plus call.
 */
public class TruckLoadingPacketPlusResponse {
    private boolean Success;
    private String Message;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
