/*
 * Shows each string in a HashSet of past searches as a row with text, a search icon and a clear
 * icon. Tapping the text or the search icon reports the row's position to an ItemClickCallback.
 * Tapping clear removes that entry from the in-memory set and redraws the whole list.
 */
package app.adapter;

import app.pref.PrefKey;

import androidx.collection.ArraySet;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.MyTextView_Poppins_Medium;
import app.lorvetra.bijiland.utils.App;

import java.util.HashSet;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Positions index this set's iteration order as given by toArray, so a position maps to the
     * same entry only while the set is unchanged.
     */
    public HashSet<String> history;
    public ItemClickCallback listener;

    /**
     * Overwritten on each bind with that row's text, so it holds whichever row was bound last.
     */
    public String currentItem;

    public SearchHistoryAdapter(HashSet<String> history, ItemClickCallback listener) {
        AdapterSetup.init();
        this.history = history;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        SearchHistoryViewHolder holder = (SearchHistoryViewHolder) _holder;
        // A new array is built from the set on every bind, and entry order follows the HashSet's
        // iteration order, not insertion order.
        currentItem = (String) history.toArray()[position];
        holder.historyText.setText(currentItem);

        holder.clearIcon.setOnClickListener(currentView -> removeHistoryItem(position, currentView));

        holder.historyText.setOnClickListener(view -> listener.onItemClick(position));

        holder.searchIcon.setOnClickListener(view -> listener.onItemClick(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
            LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recyclerview_search_history_item, parent, false);
        return new SearchHistoryViewHolder(view);
    }

    public void removeHistoryItem(int position, View currentView) {
        // Removes the entry only from the in-memory set; the stored preference set is logged but
        // not written here, so the two logged sizes can differ.
        history.remove(history.toArray()[position]);
        Log.d("testSearch", "Adapter: onClick: " + history.size());
        Log.d("testSearch", "Adapter: onClick: SP" +  App.preferences.getStringSet(PrefKey.SEARCH_HISTORY.name(), new ArraySet<>()).size());
        // A full refresh rebinds every row, which recomputes each position and listener after the
        // set shrinks.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (history.isEmpty()) {
            return 0;
        } else {
            return history.size();
        }
    }


    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        public final ImageView clearIcon;
        public final ImageView searchIcon;
        public final MyTextView_Poppins_Medium historyText;
        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            clearIcon = (ImageView) itemView.findViewById(R.id.imageView_clear_icon);
            searchIcon = (ImageView) itemView.findViewById(R.id.imageView_search_icon);
            historyText = (MyTextView_Poppins_Medium) itemView.findViewById(R.id.textView_history);
        }
    }
}
