/*
 * Wraps a list of branches with a success flag; the Message field has no getter.
 */
package com.telvetec.transqr.models.response;

import java.util.List;

public class BranchResponse {
    private boolean Success;
    private String Message;
    private List<Branch> Branches;

    public boolean isSuccess() {
        return Success;
    }

    public List<Branch> getBranches() {
        return Branches;
    }
}
