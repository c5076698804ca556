package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one product name read from the JSON key Name.
 */
public class ProductItem {
    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }
}
