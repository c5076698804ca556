/*
 * Holds a company code, a partial name to search with and the branch that narrows it, set once in
 * the constructor.
 */
package com.telvetec.transqr.models.request;

public class DestinationRequestUsingBranch {
    private String CoCode;
    private String partialName;
    private String Branch;

    public DestinationRequestUsingBranch(String coCode, String partialName, String branch) {
        this.CoCode = coCode;
        this.partialName = partialName;
        this.Branch = branch;
    }
}
