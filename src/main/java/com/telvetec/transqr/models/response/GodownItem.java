package com.telvetec.transqr.models.response;

/**
 * Holds a godown's code and name. The getters add a Godown prefix that the fields do not have.
 */
public class GodownItem {
    private String Code, Name;

    public String getGodownCode() {
        return Code;
    }

    public String getGodownName() {
        return Name;
    }
}
