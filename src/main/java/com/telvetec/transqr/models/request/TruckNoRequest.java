/*
 * Holds a company code and a truck number, both fixed once the constructor sets them.
 */
package com.telvetec.transqr.models.request;

public class TruckNoRequest {
    private String CoCode;
    private String TruckNo;

    public TruckNoRequest(String coCode, String truckNo) {
        CoCode = coCode;
        TruckNo = truckNo;
    }
}
