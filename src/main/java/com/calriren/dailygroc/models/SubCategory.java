/*
 * Holds one subcategory parsed from the server's JSON, with its id, title, image URL, nested
 * category list and a selection flag that can change. parse turns each object of a JSON array into
 * an instance and hands the nested "categories" array to Category.parse. Every parsed instance
 * starts unselected; callers change the flag later through setIsSelected.
 */
package com.calriren.dailygroc.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory {
    private final String id;
    private boolean isSelected;
    private final String imageUrl;
    private final String title;
    private List<Category> categoryList;

    public SubCategory(String id, String title, String imageUrl, List<Category> categories, boolean isSelected){
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.categoryList = categories;
        this.isSelected = isSelected;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public String getId(){
        return id;
    }


    /**
     * The list is sized to the array length up front. Any object missing "id", "title",
     * "image_url" or "categories" makes its get call throw JSONException, which aborts the whole
     * parse instead of skipping that item.
     */
    public static List<SubCategory> parse(JSONArray jaSubs) throws JSONException {
        final List<SubCategory> subCategories = new ArrayList<>(jaSubs.length());

        for(int n=0; n<jaSubs.length(); n++){
            final JSONObject joSubCategory = jaSubs.getJSONObject(n);
            final String id = joSubCategory.getString("id");
            final String title = joSubCategory.getString("title");
            final String imageUrl = joSubCategory.getString("image_url");
            final List<Category> categories = Category.parse(joSubCategory.getJSONArray("categories"));

            subCategories.add(new SubCategory(id, title, imageUrl, categories,false));
        }

        return subCategories;
    }
public String getImageUrl(){
    return imageUrl;
}

    public String getTitle(){
        return title;
    }

    public List<Category> getCategoryList(){
        return categoryList;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
