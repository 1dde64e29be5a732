/*
 * Binds a list of Category objects to vertical rows. Each row shows a title, a "see all" link and
 * its own horizontal RecyclerView of sub-categories. For every bound row it builds a fresh
 * SubCategoryAdapter and layout manager, while all nested lists share one RecycledViewPool held by
 * this adapter. Clicks on a sub-item go through SubItemClickHandler and clicks on "see all" go
 * through SeeAllClickListener; both read context from this adapter to start MainWeb.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.MyTextView_Poppins_Medium;

import app.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    
    /**
     * onBindViewHolder reads this list by position and getItemCount reports its size, so every
     * bound position stays within its bounds.
     */
    public List<Category> categories;
    public Context context;
    /**
     * Shared by every nested list, so sub-category item views that scroll out of one row can be
     * reused in another.
     */
    public RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    public CategoryAdapter(Context context, List<Category> categories) {
        AdapterSetup.init();
        this.context = context;
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) _holder;
        Category category = categories.get(position);
        String title = category.name;
        holder.titleView.setText(title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Lets the nested list prefetch all of its items when the row is about to scroll in; a
        // category with 5 sub-categories asks for 5.
        layoutManager.setInitialPrefetchItemCount(category.subCategories.size());
        SubCategoryAdapter adapter =
                new SubCategoryAdapter(
                        category.subCategories, context, new SubItemClickHandler(this, category));
        holder.subRecyclerView.setLayoutManager(layoutManager);
        holder.subRecyclerView.setAdapter(adapter);
        holder.subRecyclerView.setRecycledViewPool(viewPool);
        holder.seeAllView.setOnClickListener(new SeeAllClickListener(this, category));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_main_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final RecyclerView subRecyclerView;
        public final MyTextView_Poppins_Medium titleView, seeAllView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            subRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_sub);
            titleView = (MyTextView_Poppins_Medium) itemView.findViewById(R.id.textView_category_title);
            seeAllView = (MyTextView_Poppins_Medium) itemView.findViewById(R.id.textView_see_all);
        }
    }
}
