package com.telvetec.transqr.models.response;

/**
 * Holds a code and name pair from the list of branches for the company in use.
 */
public class UsingCompanyBranchItem {
    private String Code, Name;

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }
}
