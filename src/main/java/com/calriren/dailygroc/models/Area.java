/*
 * Groups delivery areas under their pin codes from a JSON array, mapping each pin to the list of
 * Area id and name pairs it covers.
 */
package com.calriren.dailygroc.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area {
    private final String id, name;

    public Area(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A LinkedHashMap keeps pins in response order. A pin that appears twice keeps only its later
     * list but stays in its first position, and a pin with an empty "areas" array maps to an empty
     * list.
     */
    public static Map<String, List<Area>> parse(JSONArray response) throws JSONException {
        Map<String, List<Area>> pinCodes = new LinkedHashMap<>(response.length());

        for (int i = 0; i < response.length(); i++) {
            JSONObject pinCode = response.getJSONObject(i);
            String pin = pinCode.getString("pin");
            JSONArray areas = pinCode.getJSONArray("areas");

            List<Area> areaList = new ArrayList<>();
            for (int j = 0; j < areas.length(); j++) {
                JSONObject area = areas.getJSONObject(j);
                String id = area.getString("id");
                String name = area.getString("name");
                areaList.add(new Area(id, name));
            }
            pinCodes.put(pin, areaList);
        }
        return pinCodes;
    }

    @Override
    public String toString() {
        return name;
    }
}
