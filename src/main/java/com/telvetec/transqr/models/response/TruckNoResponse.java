package com.telvetec.transqr.models.response;

import java.util.List;

/**
 * Wraps truck entries with a success flag. The list field is named TruckNo and filled from that
 * key, but it is read through getTruckNoItems.
 */
public class TruckNoResponse {
    private boolean Success;
    private List<TruckNoItem> TruckNo;

    public boolean isSuccess() {
        return Success;
    }

    public List<TruckNoItem> getTruckNoItems() {
        return TruckNo;
    }
}
