/*
 * Wraps a destination list with a success flag and a message. getDestinations returns the stored
 * list itself, or null when absent.
 */
package com.telvetec.transqr.models.response;

import java.util.List;

public class DestinationResponse {
    private boolean Success;
    private String Message;
    private List<DestinationItem> Destinations;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public List<DestinationItem> getDestinations() {
        return Destinations;
    }
}
