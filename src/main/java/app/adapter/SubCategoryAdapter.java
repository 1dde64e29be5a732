/*
 * Binds a list of SubCategory objects to horizontal tiles that show a name and an image loaded
 * through Picasso's shared instance. Each tile gets a SubCategoryClickListener carrying its
 * bind-time position. That listener forwards clicks to the ItemClickCallback given at
 * construction; inside CategoryAdapter, that callback is a SubItemClickHandler.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.customView.MyTextView_Poppins_Medium;

import app.model.SubCategory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter {
    public List<SubCategory> subCategories;
    /**
     * SubCategoryClickListener reads this field at click time rather than capturing it at bind
     * time.
     */
    public ItemClickCallback listener;

    public SubCategoryAdapter(
            List<SubCategory> subCategories,
            Context context,
            ItemClickCallback listener) {
        AdapterSetup.init();
        this.listener = listener;
        this.subCategories = subCategories;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        SubCategoryViewHolder holder = (SubCategoryViewHolder) _holder;
        SubCategory subCategory = subCategories.get(position);
        holder.titleView.setText(subCategory.name);

        // Picasso creates its shared instance on first use, from PicassoProvider's context, and
        // throws "context == null" if the provider has not been created by then.
        Picasso picasso = Picasso.get();
        String imageUrl = subCategory.imageUrl;
        RequestCreator request;
        // A null URL is passed on to Picasso as a null Uri rather than rejected, while a blank one
        // fails below.
        if (imageUrl == null) {
            request = picasso.load((Uri) null);
        } else {
            // A URL made only of whitespace, such as three spaces, trims to length 0 and throws
            // before Picasso is asked to load it; the exception escapes from onBindViewHolder.
            if (imageUrl.trim().length() == 0) {
                throw new IllegalArgumentException("Path must not be empty.");
            }
            request = picasso.load(Uri.parse(imageUrl));
        }
        // The request targets the holder's ImageView with no Callback, so rebinding a recycled
        // tile sends a new request to the same view.
        request.into(holder.image, null);

        holder.itemView.setOnClickListener(new SubCategoryClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_sub_category_item, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return subCategories.size();
    }

    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final MyTextView_Poppins_Medium titleView;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_sub_category);
            titleView = (MyTextView_Poppins_Medium) itemView.findViewById(R.id.textView_sub_category_title);
        }
    }
}
