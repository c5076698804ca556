package com.telvetec.transqr.models.response;

import java.util.List;

/**
 * Wraps a godown list with a success flag. With no Message field, only the flag reports failure.
 */
public class GodownResponse {
    private boolean Success;
    private List<GodownItem> Godowns;

    public boolean isSuccess() {
        return Success;
    }

    public List<GodownItem> getGodowns() {
        return Godowns;
    }
}
