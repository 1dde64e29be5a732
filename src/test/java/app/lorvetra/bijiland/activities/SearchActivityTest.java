/*
 * Tests SearchActivity. A submitted query opens the shop's app-search page with the query
 * URL-encoded, and a blank query starts nothing. Queries go into a history that a later instance
 * shows, where items can be cleared or searched again. The history is kept in preferences under
 * PrefKey.SEARCH_HISTORY, so it carries over between instances.
 */
package app.lorvetra.bijiland.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;
import app.pref.PrefKey;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchActivityTest extends AppTestBase {

    /**
     * Types the query, fires the keyboard's search action and returns the started screen's URL;
     * nextStarted takes that start off the queue, so the next submit sees only its own.
     */
    private static String submit(SearchActivity search, String query) throws Exception {
        EditText field = search.findViewById(R.id.editText_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return nextStarted(search).getStringExtra("URL");
    }

    @Test
    public void aSearchOpensTheShopsSearchPageAndIsRemembered() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("https://www.shop.example/app-search.php?search=shoes", submit(search, "shoes"));
        // A space is encoded as %20, not as +.
        assertEquals("https://www.shop.example/app-search.php?search=red%20bag", submit(search, "red bag"));

        EditText field = search.findViewById(R.id.editText_search);
        // A query of only spaces counts as empty, so no screen starts.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).peekNextStartedActivity());

        // A new instance reads the saved history as a set, so order is not checked and each query
        // appears once.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(new HashSet<>(Arrays.asList("shoes", "red bag")), search.history);
        RecyclerView list = search.findViewById(R.id.recycler_view_history);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aClearedItemStaysGoneAfterLeaving() throws Exception {
        // Seeded under the same key that the activity uses.
        App.preferences.edit().putStringSet(PrefKey.SEARCH_HISTORY.name(), new HashSet<>(Arrays.asList("shoes", "bag"))).apply();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_history);
        // The set gives no fixed row order, so the test searches the first two rows for "shoes".
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(R.id.textView_history)).getText().toString().equals("shoes")) {
                row.itemView.findViewById(R.id.imageView_clear_icon).performClick();
                break;
            }
        }
        // The full teardown lets any saving done on pause, stop or destroy finish before the next
        // instance reads the history.
        controller.pause().stop().destroy();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(new HashSet<>(Arrays.asList("bag")), search.history);
        RecyclerView.ViewHolder row = ((RecyclerView) search.findViewById(R.id.recycler_view_history)).findViewHolderForAdapterPosition(0);
        // The search icon on a history row runs that search again.
        row.itemView.findViewById(R.id.imageView_search_icon).performClick();
        assertEquals("https://www.shop.example/app-search.php?search=bag", nextStarted(search).getStringExtra("URL"));
    }
}
