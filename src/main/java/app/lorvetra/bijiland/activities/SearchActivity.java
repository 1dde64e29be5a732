/*
 * Keeps the saved search queries in a set, lists them, and searches from either the keyboard
 * action or a tap on a row. Each search trims the query, adds it to the set, saves the set and
 * opens MainWeb at the shop's search URL with the query encoded. onPause saves the set again.
 */
package app.lorvetra.bijiland.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemClickCallback;
import app.adapter.SearchHistoryAdapter;
import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;
import app.pref.PrefKey;

import java.util.HashSet;

/**
 * A search field over the saved search history; a search opens the shop's search page.
 */
public class SearchActivity extends AppCompatActivity implements ItemClickCallback {
    public HashSet<String> history;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The set from getStringSet is copied into a new HashSet, so that later adds never change
        // the preferences' own instance; an empty ArraySet is used when nothing is saved yet.
        history = new HashSet<>(App.preferences.getStringSet(PrefKey.SEARCH_HISTORY.name(), new ArraySet<>()));

        RecyclerView recyclerView = findViewById(R.id.recycler_view_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SearchHistoryAdapter(history, this));

        EditText searchText = findViewById(R.id.editText_search);
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            // Returning true consumes every editor action, whatever its actionId.
            return true;
        });
    }

    @Override
    public void onItemClick(int position) {
        // The position is looked up in the set's array order, which is rebuilt on each tap.
        search((String) history.toArray()[position]);
    }

    public void search(String query) {
        query = query.trim();
        // Blank or whitespace-only input is neither saved nor searched.
        if (query.isEmpty()) {
            return;
        }
        history.add(query);
        saveHistory();
        Intent intent = new Intent(this, MainWeb.class);
        // Uri.encode escapes the query, so "red shoes" is sent as "red%20shoes".
        intent.putExtra("URL", "https://www.shop.example/app-search.php?search=" + Uri.encode(query));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveHistory();
    }

    public void saveHistory() {
        // A fresh copy is stored, so the preferences never hold the live field that later searches
        // change.
        App.preferences.edit().putStringSet(PrefKey.SEARCH_HISTORY.name(), new HashSet<>(history)).apply();
    }
}
