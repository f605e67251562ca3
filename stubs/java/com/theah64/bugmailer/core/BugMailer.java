// Stand-in for com.theah64.bugmailer.core.BugMailer of the BugMailer library (a bug-report mail
// service that is not rebuilt here): keeps the configuration given to init and logs each report
// (the exception and the request's toString()) with the recipients configured for its class.
package com.theah64.bugmailer.core;

import android.content.Context;
import android.util.Log;

import com.theah64.bugmailer.exceptions.BugMailerException;

public final class BugMailer {
    private static final String TAG = "BugMailer";
    private static BugMailerConfig config;

    private BugMailer() {
    }

    public static synchronized void init(Context context, BugMailerConfig config) throws BugMailerException {
        if (context == null || config == null) {
            throw new BugMailerException("BugMailer needs a context and a configuration");
        }
        for (String email : config.getAllEmails()) {
            if (email == null || !email.contains("@")) {
                throw new BugMailerException("Invalid email address: " + email);
            }
        }
        BugMailer.config = config;
    }

    public static void report(Throwable throwable) {
        report(throwable, null);
    }

    /**
     * @param node the request that failed, reported by its toString(); may be null
     */
    public static synchronized void report(Throwable throwable, Object node) {
        if (config == null) {
            Log.e(TAG, "Not initialised; report dropped", throwable);
            return;
        }
        Log.e(TAG, "Report to " + config.getRecipients(throwable)
                + (node != null ? " (request: " + node + ")" : ""), throwable);
    }
}
