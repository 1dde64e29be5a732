/*
 * Opens MainWeb for a clicked sub-category, building its URL from the sub-category's own url plus
 * the parent category's main id.
 */
package app.adapter;

import android.content.Intent;

import app.lorvetra.bijiland.activities.MainWeb;

import app.model.Category;

public class SubItemClickHandler implements ItemClickCallback {
    public final CategoryAdapter adapter;
    public final Category category;

    public SubItemClickHandler(CategoryAdapter adapter, Category category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onItemClick(int position) {
        // Appends with "&" because the sub url already carries a query; subID 12 under mainId 7
        // gives search.php?subID=12&mainID=7.
        String url = category.subCategories.get(position).url + "&mainID=" + category.mainId;
        Intent i = new Intent(adapter.context, MainWeb.class);
        i.putExtra("URL", url);
        adapter.context.startActivity(i);
    }

}
