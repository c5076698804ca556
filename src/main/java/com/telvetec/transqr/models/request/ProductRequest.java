/*
 * Holds a company code and a partial product name for a lookup, fixed at construction.
 */
package com.telvetec.transqr.models.request;

public class ProductRequest {
    private String CoCode;
    private String partialName;

    // Constructor
    public ProductRequest(String coCode, String partialName) {
        this.CoCode = coCode;
        this.partialName = partialName;
    }
}
