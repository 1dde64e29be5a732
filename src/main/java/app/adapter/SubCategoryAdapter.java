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

import c.d.a.b0;
import c.d.a.n;
import c.d.a.t;
import c.d.a.u;
import c.d.a.w;
import c.d.a.y;

import com.squareup.picasso.PicassoProvider;

import java.util.List;

/**
 * The context argument is not stored.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter {
    public List<SubCategory> subCategories;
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

        // Lazily create the shared image loader instance
        if (u.p == null) {
            // The outer check skips the lock once u.p exists. The inner check, under the lock,
            // makes sure racing threads create only one instance.
            synchronized (u.class) {
                if (u.p == null) {
                    if (PicassoProvider.d == null) {
                        // Binding fails here if PicassoProvider.d has not been set by the time the
                        // first item binds.
                        throw new IllegalStateException("context == null");
                    }
                    Context providerContext = PicassoProvider.d;
                    if (providerContext == null) {
                        throw new IllegalArgumentException("Context must not be null.");
                    }
                    // Only the application context goes into the shared instance, so it holds no
                    // Activity.
                    Context applicationContext = providerContext.getApplicationContext();
                    t downloader = new t(applicationContext);
                    n cache = new n(applicationContext);
                    w service = new w();
                    u.f_2 transformer = u.f_2.a;
                    b0 stats = new b0(cache);
                    c.d.a.i dispatcher = new c.d.a.i(applicationContext, service, u.o, downloader, cache, stats);
                    u.p = new u(applicationContext, dispatcher, cache, null, transformer, null, stats, null, false, false);
                }
            }
        }
        // From here on u.p is non-null, and every item uses the same instance.
        u picasso = u.p;
        String imageUrl = subCategory.imageUrl;
        y request;
        // A null imageUrl is allowed and passes a null Uri.
        if (imageUrl == null) {
            request = new y(picasso, null, 0);
        } else {
            // A blank or whitespace-only imageUrl, such as "  ", throws instead of loading. This
            // breaks the bind.
            if (imageUrl.trim().length() == 0) {
                throw new IllegalArgumentException("Path must not be empty.");
            }
            request = new y(picasso, Uri.parse(imageUrl), 0);
        }
        request.a(holder.image, null);

        // The listener keeps this bind's position, and a fresh listener is set on every rebind.
        holder.itemView.setOnClickListener(new SubCategoryClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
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
