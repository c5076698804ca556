/*
 * Checks a user ID and password against the login endpoint. On success it stores the user's code
 * and name in the session and opens MainActivity with the returned company list. Both fields are
 * trimmed and must be non-empty before any request is sent. The button stays disabled while a
 * request is in flight, so repeated taps cannot send duplicate logins, and it is enabled again on
 * every outcome.
 */
package com.telvetec.transqr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvetec.transqr.models.request.LoginRequest;
import com.telvetec.transqr.models.response.LoginResponse;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    private EditText userIdInput;
    private EditText passwordInput;
    private Button loginButton;
    private ApiService apiService;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new SessionManager(this);

        userIdInput = findViewById(R.id.userid_input);
        passwordInput = findViewById(R.id.password_input);
        loginButton = findViewById(R.id.login_button);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);

        loginButton.setOnClickListener(v -> onLogin());
    }

    private void onLogin() {
        String userId = userIdInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // Only the first empty field is flagged and focused, so a missing user ID hides a missing
        // password until the next tap.
        if (userId.isEmpty()) {
            userIdInput.setError("User ID is required.");
            userIdInput.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordInput.setError("Password is required.");
            passwordInput.requestFocus();
            return;
        }

        loginButton.setEnabled(false);
        apiService.loginUser(new LoginRequest(userId, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Enabled again first, so every path below, including a rejected login, leaves the
                // button usable.
                loginButton.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();

                    if (loginResponse.isSuccess()) {
                        session.createSession("UserCode", loginResponse.getUserCode());
                        session.createSession("UserName", loginResponse.getUsername());

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // The company list is passed as a Serializable extra under
                        // COMPANY_LIST_DATA; the cast throws if the returned list type is not
                        // Serializable.
                        intent.putExtra("COMPANY_LIST_DATA", (Serializable) loginResponse.getCompanies());
                        startActivity(intent);
                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();
                    } else {
                        // A well-formed reply with success false shows the server's own message
                        // and keeps the typed values.
                        Toast.makeText(LoginActivity.this, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Retrofit gives no body for a non-2xx reply, so only the status code is
                    // logged and shown.
                    Log.e(TAG, "Login API failed: " + response.code());
                    Toast.makeText(LoginActivity.this, "Login failed. Server error (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                loginButton.setEnabled(true);
                Log.e(TAG, "Network error during login: ", t);
                Toast.makeText(LoginActivity.this, "Network error. Check connection.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
