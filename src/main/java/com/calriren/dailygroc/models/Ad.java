/*
 * Turns JSON ad entries into Ad objects, each either a link banner or a category banner. The
 * constructor reads "type": for "link" it keeps the link and image URL, and for any other type it
 * parses the nested "category" object through Category.parse and keeps the image URL. The static
 * parse builds one Ad per array element.
 */
package com.calriren.dailygroc.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad {
    private static final String TYPE_LINK = "link";
    private static final String TYPE_CATEGORY = "category";
    private String type, link, imageUrl;
    private Category category;

    /**
     * Any type other than exactly "link" takes the category branch. An unknown type therefore
     * still requires a "category" object and throws JSONException without one.
     */
    public Ad(JSONObject ad) throws JSONException {
        String type = ad.getString("type");
        if (type.equals(TYPE_LINK)) {
            init(type,
                    ad.getString("link"),
                    ad.getString("image_url"), null);
        } else {
            Category category = (Category) Category.parse(ad.getJSONObject(Category.KEY));
            init(type,
                    null,
                    ad.getString("image_url"),
                    category);
        }
    }

    private void init(String type, String link, String imageUrl, Category category) {
        this.type = type;
        this.link = link;
        this.imageUrl = imageUrl;
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Elements keep their array order, and one malformed element throws so that no list is
     * returned.
     */
    public static List<Ad> parse(JSONArray jsonArray) throws JSONException {

        List<Ad> ads = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            ads.add(new Ad(jsonArray.getJSONObject(i)));
        }

        return ads;

    }
}
