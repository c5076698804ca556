/*
 * Holds a company code and name; being Serializable, it can be passed around whole.
 */
package com.telvetec.transqr.models.response;

import java.io.Serializable;

public class Company implements Serializable {
    private String CoCode, CoName;

    public String getCoCode() {
        return CoCode;
    }

    public String getCoName() {
        return CoName;
    }
}
