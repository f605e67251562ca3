/*
 * Holds delivery dates read from JSON, each with the time slot strings offered that day.
 */
package com.calriren.dailygroc.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateSlot {
    private final String date;
    private final String[] timeSlots;

    public DateSlot(String date, String[] timeSlots) {
        this.date = date;
        this.timeSlots = timeSlots;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored array itself, so writes to it change this slot.
     */
    public String[] getTimeSlots() {
        return timeSlots;
    }

    /**
     * Each element needs a "date" string and a "time_slots" array. The slots are copied in order
     * into an array of the same length, so an empty JSON array gives zero slots.
     */
    public static List<DateSlot> parse(JSONArray dateSlots) throws JSONException {
        List<DateSlot> slots = new ArrayList<>(dateSlots.length());
        for (int i = 0; i < dateSlots.length(); i++) {
            JSONObject slot = dateSlots.getJSONObject(i);
            String date = slot.getString("date");
            JSONArray timeSlots = slot.getJSONArray("time_slots");
            String[] ts = new String[timeSlots.length()];
            for (int j = 0; j < ts.length; j++) {
                ts[j] = timeSlots.getString(j);
            }
            slots.add(new DateSlot(date, ts));
        }
        return slots;
    }

    @Override
    public String toString() {
        return date;
    }
}
