package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A business category of a nearby tab, as the server lists it
 * (&lt;categories&gt;&lt;category&gt;&lt;id/&gt;&lt;name/&gt;&lt;imageUrl/&gt;).
 */
public class Category {

    private String id = "";
    private String name = "";
    private String imageUrl = "";

    public static List<Category> getCategoriesFromXml(String xml) {
        Map tags = new HashMap();
        tags.put("id", "id");
        tags.put("name", "name");
        tags.put("imageUrl", "imageUrl");
        List<Category> categories = new ArrayList<>();
        for (Object itemObject : XMLWrapper.parseXml(xml, "/categories/category", tags)) {
            Map item = (Map) itemObject;
            Category category = new Category();
            category.id = (String) item.get("id");
            category.name = (String) item.get("name");
            category.imageUrl = (String) item.get("imageUrl");
            categories.add(category);
        }
        return categories;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}
