/*
 * Holds a destination search of company code, a partial name to match, another location and a
 * type, each stored unchanged.
 */
package com.telvetec.transqr.models.request;

public class DestinationRequest {
    private String CoCode;
    private String partialName;
    private String otherLocation;
    private String Type;

    public DestinationRequest(String coCode, String partialName, String otherLocation, String type) {
        CoCode = coCode;
        this.partialName = partialName;
        this.otherLocation = otherLocation;
        Type = type;
    }
}
