package com.telvetec.transqr.models.request;

/**
 * Holds only the company code and no other value.
 */
public class CompanyRequest {

    // This class is for Company API.
    private String CoCode;

    public CompanyRequest(String coCode) {
        this.CoCode = coCode;
    }
}
