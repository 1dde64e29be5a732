/*
 * Holds a sub-category's name and image URL; its id is not stored and only builds the search url,
 * so id 12 ends in subID=12.
 */
package app.model;

import app.util.TextHelper;

public class SubCategory {
    public String name;
    public String url;
    public String imageUrl;

    public SubCategory(String name, int id, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.url = TextHelper.concatInt("https://www.shop.example/search.php?subID=", id);
    }
}
