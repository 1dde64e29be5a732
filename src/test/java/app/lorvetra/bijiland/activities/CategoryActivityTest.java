/*
 * Tests CategoryActivity against the categories JSON saved in preferences: category rows with
 * nested sub-category rows, image loading from the local server, the search URLs that clicks
 * start, a pull-to-refresh that fetches from the server again, and the handling of empty or broken
 * JSON. Each test seeds JSON_CATEGORIES before the activity is built.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CategoryActivityTest extends AppTestBase {

    private CategoryActivity open(String json) {
        // apply() updates the in-memory preferences at once, so the activity built on the next
        // line already sees the value.
        App.preferences.edit().putString("JSON_CATEGORIES", json).apply();
        return Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    /** The answer to get_categories that the splash saves. */
    private String savedCategories() throws Exception {
        // Wraps the server's current categories, whose img_link values point at the server's
        // origin, in the status and response shape, so images load from the local server.
        return "{\"status\":1,\"response\":{\"categories\":" + server.categories() + "}}";
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Returns null for a row that is not laid out.
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheCategoriesAndOpensTheirSearchPages() throws Exception {
        CategoryActivity categories = open(savedCategories());
        RecyclerView.ViewHolder first = row(categories.recyclerView, 0);
        assertEquals("پوشاک", ((TextView) first.itemView.findViewById(R.id.textView_category_title)).getText().toString());
        RecyclerView subList = first.itemView.findViewById(R.id.recycler_view_sub);
        RecyclerView.ViewHolder sub = row(subList, 0);
        assertEquals("کفش", ((TextView) sub.itemView.findViewById(R.id.textView_sub_category_title)).getText().toString());
        ImageView image = sub.itemView.findViewById(R.id.image_sub_category);
        // Waits until Picasso has fetched the sub-category image from the server.
        waitFor(() -> image.getDrawable() != null);

        first.itemView.findViewById(R.id.textView_see_all).performClick();
        // The URLs carry the ids from the data file: mainID=7 for the first category, and subID=12
        // with mainID=7 for its first sub-category.
        assertEquals("https://www.shop.example/search.php?mainID=7", nextStarted(categories).getStringExtra("URL"));
        sub.itemView.performClick();
        assertEquals("https://www.shop.example/search.php?subID=12&mainID=7", nextStarted(categories).getStringExtra("URL"));
    }

    @Test
    public void aRefreshShowsTheServersCurrentCategories() throws Exception {
        CategoryActivity categories = open(savedCategories());
        // Rewrites the file the server reads, so only the refresh, not the saved JSON, can bring
        // in "New".
        Files.write(categoriesFile, "[{\"id\": 5, \"name\": \"New\", \"sub_categories\": []}]".getBytes("UTF-8"));
        // The listener is private with no public trigger, so reflection reads mListener and calls
        // onRefresh directly; setRefreshing(true) does not call the listener, so it only mimics
        // the spinner of a user's pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        categories.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(categories.swipeRefreshLayout)).onRefresh();

        // Waits for both the new list and the spinner to stop, so the checks below see the
        // finished refresh.
        waitFor(() -> categories.categories.size() == 1 && !categories.swipeRefreshLayout.isRefreshing());
        assertEquals("New", categories.categories.get(0).name);
        assertEquals(1, categories.recyclerView.getAdapter().getItemCount());
        // The refreshed answer is also saved back to preferences.
        assertTrue(App.preferences.getString("JSON_CATEGORIES", "").contains("New"));
    }

    @Test
    public void missingOrMalformedCategoriesLeaveAnEmptyList() throws Exception {
        // Empty JSON shows that toast and starts the splash screen.
        CategoryActivity categories = open("");
        assertTrue(ShadowToast.showedToast("لطفا دوباره امتحان کنید"));
        assertEquals(ActivitySplash.class.getName(), nextStarted(categories).getComponent().getClassName());

        // Truncated JSON keeps this screen, with an empty list and some toast.
        categories = open("{\"response\": ");
        assertEquals(0, categories.recyclerView.getAdapter().getItemCount());
        assertFalse(ShadowToast.getTextOfLatestToast().toString().isEmpty());
    }
}
