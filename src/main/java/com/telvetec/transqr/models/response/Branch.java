/*
 * Names one branch and can be passed around as a Serializable object.
 */
package com.telvetec.transqr.models.response;

import java.io.Serializable;

public class Branch implements Serializable {
    /**
     * The constructor never sets this field, so a Branch built from a name alone reports an empty
     * code rather than null.
     */
    private String BranchCode = "";
    private String BranchName;

    public Branch(String BranchName) {
        this.BranchName = BranchName;
    }

    public String getBranchCode() {
        return BranchCode;
    }

    public String getBranchName() {
        return BranchName;
    }

    /**
     * Printing the object shows the branch name, or null when none was set.
     */
    @Override
    public String toString() {
        return BranchName;
    }
}
