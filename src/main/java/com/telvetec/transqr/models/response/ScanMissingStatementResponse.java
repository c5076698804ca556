package com.telvetec.transqr.models.response;

import java.util.List;

/**
 * Wraps missing-scan entries with a success flag and a message.
 */
public class ScanMissingStatementResponse {
    private boolean Success;
    private String Message;
    private List<ScanMissingDetails> CnList;

    /**
     * The getter name differs from the field it reads: it returns the CnList field, which is
     * filled from a key of that name.
     */
    public List<ScanMissingDetails> getStatementList() {
        return CnList;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
