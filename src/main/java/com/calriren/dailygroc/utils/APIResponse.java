/*
 * Wraps one server reply in the envelope {error, message, data}. The constructor parses the text,
 * keeps the message, and turns an error flag of true into a ResponseException carrying that
 * message. Malformed JSON, or a missing message or error field, is reported through BugMailer and
 * then rethrown as the same JSONException.
 */
package com.calriren.dailygroc.utils;

import com.theah64.bugmailer.core.BugMailer;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {
    private final JSONObject joMain;
    private final String message;
    private static final String KEY_ERROR = "error";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";

    public APIResponse(String responseStr) throws ResponseException, JSONException {

        try {
            joMain = new JSONObject(responseStr);
            message = joMain.getString(KEY_MESSAGE);

            if (joMain.getBoolean(KEY_ERROR)) {
                throw new ResponseException(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BugMailer.report(e);
            throw e;

        }

    }

    public JSONObject getJSONObjectData() throws JSONException {
        // Throws JSONException when data is absent or is not an object.
        return joMain.getJSONObject(KEY_DATA);
    }

    public String getMessage() {
        return message;
    }

    public static class ResponseException extends Exception {
        ResponseException(String message) {
            super(message);
        }
    }
}
