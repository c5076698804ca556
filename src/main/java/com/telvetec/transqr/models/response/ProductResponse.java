package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a product list with a success flag, both bound by SerializedName. getProducts returns the
 * stored list or null.
 */
public class ProductResponse {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Products")
    private List<ProductItem> products;

    public boolean isSuccess() {
        return success;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
