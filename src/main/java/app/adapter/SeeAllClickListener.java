/*
 * Opens MainWeb for a whole category, passing the category's url as the "URL" extra and using the
 * adapter's context to start it.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import app.lorvetra.bijiland.activities.MainWeb;

import app.model.Category;

public class SeeAllClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final Category category;

    public SeeAllClickListener(CategoryAdapter adapter, Category category) {
        this.adapter = adapter;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(adapter.context, MainWeb.class);
        i.putExtra("URL", category.url);
        adapter.context.startActivity(i);
    }
}
