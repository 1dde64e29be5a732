/*
 * Holds a category's name, main id and sub-categories, and derives its search url from the main id
 * at construction.
 */
package app.model;

import app.util.TextHelper;

import java.util.List;

public class Category {
    public String name;
    public String url;
    public List<SubCategory> subCategories;
    public int mainId;

    public Category(String name, int mainId, List<SubCategory> subCategories) {
        this.name = name;
        this.mainId = mainId;
        this.subCategories = subCategories;
        // The url is computed once here, so later changes to mainId leave it unchanged.
        this.url = TextHelper.concatInt("https://www.shop.example/search.php?mainID=",mainId);
    }
}
