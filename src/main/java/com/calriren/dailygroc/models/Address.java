/*
 * Models a delivery address and carries it between JSON and API requests. parse reads a JSONArray
 * of address objects, turning the nested "area" into an Area and mapping "pin" to the zip code.
 * After construction an Address is changed in place through edit, setId and setZipCode.
 * getAddressRequestBuilder reads its getters to fill request parameters, along with the current
 * user's API key.
 */
package com.calriren.dailygroc.models;

import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address {
    private String id, name, streetAddress, landmark;
    private Area area;
    private String zipCode, mobileNo, landlineNo, alternateNo, email;

    public Address(String id, String name, String streetAddress, String landmark, Area area, String zipCode, String mobileNo, String landlineNo, String alternateNo, String email) {
        this.id = id;
        this.name = name;
        this.streetAddress = streetAddress;
        this.landmark = landmark;
        this.area = area;
        this.zipCode = zipCode;
        this.mobileNo = mobileNo;
        this.landlineNo = landlineNo;
        this.alternateNo = alternateNo;
        this.email = email;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getLandmark() {
        return landmark;
    }

    public Area getArea() {
        return area;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getLandlineNo() {
        return landlineNo;
    }

    public String getAlternateNo() {
        return alternateNo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Every key is read with getString or getJSONObject, so each address needs all nine string
     * fields plus an "area" object with "id" and "name", or the whole parse throws JSONException.
     * The list is sized to the array length and keeps its order.
     */
    public static List<Address> parse(JSONArray response) throws JSONException {
        List<Address> addresses = new ArrayList<>(response.length());
        for (int i = 0; i < response.length(); i++) {
            JSONObject address = response.getJSONObject(i);
            String id = address.getString("id");
            String name = address.getString("name");
            String streetAddress = address.getString("street_address");
            String landmark = address.getString("landmark");
            // The "pin" value becomes the zipCode argument of the constructor call below.
            String pin = address.getString("pin");
            String mobileNo = address.getString("mobile_no");
            String landlineNo = address.getString("landline_no");
            String alternateNo = address.getString("alternate_no");
            String email = address.getString("email");
            JSONObject area = address.getJSONObject("area");
            String areaId = area.getString("id");
            String areaName = area.getString("name");

            Address parsedAddress = new Address(id, name, streetAddress, landmark, new Area(areaId, areaName), pin, mobileNo, landlineNo, alternateNo, email);
            addresses.add(parsedAddress);
        }
        return addresses;
    }


    /**
     * Only the street address is printed, so two addresses with the same street text print alike.
     */
    @Override
    public String toString() {
        return streetAddress;
    }

    /**
     * Leaves id and zipCode unchanged; only setId and setZipCode change them after construction.
     */
    public void edit(String name, String streetAddress, String landmark, Area area, String mobileNo, String landlineNo, String alternateNo, String email) {
        this.name = name;
        this.streetAddress = streetAddress;
        this.landmark = landmark;
        this.area = area;
        this.mobileNo = mobileNo;
        this.landlineNo = landlineNo;
        this.alternateNo = alternateNo;
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * The address getters are read when this is called, so any edits made before the call are
     * included. The area must be non-null because its id is read directly. Zip code, mobile number
     * and email are not among the parameters added here, while id, landline and alternate number
     * go through addOptionalParam.
     */
    public static APIRequestBuilder getAddressRequestBuilder(String url, Address address) {
        return new APIRequestBuilder(url, App.getCurrentUser().getApiKey())
                .addOptionalParam("id", address.getId())
                .addParam("name", address.getName())
                .addParam("street_address", address.getStreetAddress())
                .addParam("landmark", address.getLandmark())
                .addParam("area_id", address.getArea().getId())
                .addOptionalParam("landline_no", address.getLandlineNo())
                .addOptionalParam("alternate_no", address.getAlternateNo());
    }

}
