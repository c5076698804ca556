/*
 * Pairs a success flag and a message with a list of arrival items. getCnList returns the stored
 * list itself, or null when no list was filled in.
 */
package com.telvetec.transqr.models.response;

import java.util.List;

public class ArrivalCnListResponse {
    private boolean Success;
    private String Message;
    private List<ArrivalCnItem> CnList;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public List<ArrivalCnItem> getCnList() {
        return CnList;
    }
}
