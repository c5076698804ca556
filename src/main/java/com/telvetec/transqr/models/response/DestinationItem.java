package com.telvetec.transqr.models.response;

import java.io.Serializable;

/**
 * Holds one destination name, and printing the object shows that name.
 */
public class DestinationItem implements Serializable {
    private String Name;

    public String getName() {
        return Name;
    }

    @Override
    public String toString() {
        return Name;
    }
}
