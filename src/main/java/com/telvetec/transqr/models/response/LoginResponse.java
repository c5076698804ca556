/*
 * Reports a login's result: the success flag, a message, the user's code and name, and the
 * companies the user can choose.
 */
package com.telvetec.transqr.models.response;

import java.util.List;

public class LoginResponse {
    private boolean Success;
    private String Message, UserCode, UserName;
    private List<Company> Companies;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getUserCode() {
        return UserCode;
    }

    /**
     * The getter is spelled getUsername, but it returns the UserName field.
     */
    public String getUsername() {
        return UserName;
    }

    public List<Company> getCompanies() {
        return Companies;
    }
}
