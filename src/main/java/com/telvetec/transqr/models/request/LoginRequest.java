/*
 * Holds a user id and a password together as one login request value.
 */
package com.telvetec.transqr.models.request;

public class LoginRequest {
    private String UserId;
    private String Password;

    public LoginRequest(String userId, String password) {
        UserId = userId;
        Password = password;
    }
}
