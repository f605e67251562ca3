// Stand-in for com.theah64.bugmailer.exceptions.BugMailerException of the BugMailer library
// (a bug-report mail service that is not rebuilt here): thrown when BugMailer cannot be set up.
package com.theah64.bugmailer.exceptions;

public class BugMailerException extends Exception {
    public BugMailerException(String message) {
        super(message);
    }
}
