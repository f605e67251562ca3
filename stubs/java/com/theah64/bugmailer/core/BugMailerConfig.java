// Stand-in for com.theah64.bugmailer.core.BugMailerConfig of the BugMailer library (a bug-report
// mail service that is not rebuilt here): the default address plus recipients per exception class.
package com.theah64.bugmailer.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BugMailerConfig {
    final String email;
    private final Map<Class<? extends Throwable>, List<String>> recipients = new LinkedHashMap<>();

    /**
     * @param email address that receives reports of exceptions no recipient is configured for
     */
    public BugMailerConfig(String email) {
        this.email = email;
    }

    public BugMailerConfig addRecipientEmail(String email, Class<? extends Throwable> exceptionClass) {
        if (!recipients.containsKey(exceptionClass)) {
            recipients.put(exceptionClass, new ArrayList<String>());
        }
        recipients.get(exceptionClass).add(email);
        return this;
    }

    /**
     * The recipients configured for the exception's class or one of its superclasses; the default
     * address when there are none.
     */
    Set<String> getRecipients(Throwable throwable) {
        Set<String> emails = new LinkedHashSet<>();
        for (Map.Entry<Class<? extends Throwable>, List<String>> entry : recipients.entrySet()) {
            if (entry.getKey().isInstance(throwable)) {
                emails.addAll(entry.getValue());
            }
        }
        if (emails.isEmpty()) {
            emails.add(email);
        }
        return emails;
    }

    List<String> getAllEmails() {
        List<String> emails = new ArrayList<>();
        emails.add(email);
        for (List<String> list : recipients.values()) {
            emails.addAll(list);
        }
        return emails;
    }
}
