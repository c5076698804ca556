package com.telvetec.transqr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "AppPrefs" SharedPreferences file; one editor is created here and reused for every
 * write.
 */
public class SessionManager {
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    // Constructor
    public SessionManager(Context context) {
        // Initialize SharedPreferences
        sharedPref = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        editor = sharedPref.edit();  // Initialize the editor
    }

    // Save session data
    public void createSession(String Variable, String Value) {
        editor.putString(Variable, Value);
        // apply() updates the in-memory values at once and writes to disk later, so getSession
        // sees the value straight away.
        editor.apply(); // Commit changes asynchronously
    }

    // Retrieve session data
    public String getSession(String Variable) {
        // Returns null for a key that was never stored or was removed by destroySession.
        return sharedPref.getString(Variable, null);
    }

    // Clear session data
    public void destroySession() {
        // clear() removes every key in "AppPrefs", including keys written by other code.
        editor.clear();
        editor.apply(); // Commit changes asynchronously
    }
}
