/*
 * Shows a list of product categories from a cached JSON string. A pull-to-refresh asks the server
 * for new data, the search bar opens the search screen, and the bottom navigation bar opens web
 * pages. The jsonCategories field is read from preferences when the instance is created. onCreate
 * finds the views, wires the listeners and then calls loadCategories, which parses that string
 * into categories and binds a fresh adapter. fetchCategories overwrites both the stored preference
 * and jsonCategories on success, then calls loadCategories again. That call needs recyclerView, so
 * it can only run after onCreate has found it.
 */
package app.lorvetra.bijiland.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lorvetra.bijiland.R;
import app.lorvetra.bijiland.utils.App;

import app.adapter.CategoryAdapter;
import app.timer.RefreshCountDownTimer;
import app.timer.SearchClickTimer;
import app.model.Category;
import app.model.SubCategory;
import app.text.CustomTypefaceSpan;

import lib.network.http.api.request.ApiRequest;
import lib.network.http.api.request.JsonResponseListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every loadCategories call, so holding an older reference will
     * not show later data.
     */
    public CategoryAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public BottomNavigationView bottomNavigationView;

    //globals
    public final List<Category> categories = new ArrayList<>();
    /**
     * Read when the activity instance is created; a refresh replaces it with the server's answer.
     */
    public String jsonCategories = App.preferences.getString("JSON_CATEGORIES", "");
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Defaults to 0 when "BADGE_CART" was never stored, and 0 means no badge is shown.
        int cartItemsCount = App.preferences.getInt("BADGE_CART", 0);
        Log.d("test3", "CategoryActivity: onCreate: json: " + jsonCategories);
        recyclerView = findViewById(R.id.recycler_view_main);
        swipeRefreshLayout = findViewById(R.id.swipe);
        // Each pull runs fetchCategories and starts a RefreshCountDownTimer built from this
        // activity, 1000 and 100.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            fetchCategories();  /* refreshList function which perform Network call*/
            new RefreshCountDownTimer(CategoryActivity.this,1000,100).start();
            fetchCategories();
        });
        LinearLayout searchBar = findViewById(R.id.linear_search_view);
        searchBar.setOnClickListener(view -> {
            //start forground animate
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                searchBar.setForeground(getDrawable(R.drawable.search_onclick_hower_foreground));
                new SearchClickTimer(CategoryActivity.this, 100, 100, searchBar).start();
            }
            Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
            startActivity(intent);
        });
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // getOrCreateBadge makes the badge, so the following getBadge calls find it; a count of 0
        // instead removes any badge left on the cart item.
        if (cartItemsCount != 0) {
            bottomNavigationView.getOrCreateBadge(R.id.bnv_item_cart).setNumber(cartItemsCount);
            bottomNavigationView.getBadge(R.id.bnv_item_cart).setBackgroundColor(Color.parseColor("#ef394e"));
            bottomNavigationView.getBadge(R.id.bnv_item_cart).setVerticalOffset(20);
            bottomNavigationView.getBadge(R.id.bnv_item_cart).setHorizontalOffset(2);
        } else {
            bottomNavigationView.removeBadge(R.id.bnv_item_cart);
        }
        Menu m = bottomNavigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            // Every title becomes a SpannableString whose single CustomTypefaceSpan covers its
            // whole length with the asset font, and SPAN_INCLUSIVE_INCLUSIVE keeps text inserted
            // at either end inside the span.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/IRANYekanFarsiDigit.ttf");
            SpannableString spannableString = new SpannableString(mi.getTitle());
            spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (mi.equals(this.bottomNavigationView.getMenu().getItem(1))) {

            }
            mi.setTitle(spannableString);
        }
        // Home, cart and account map to fixed pages passed to MainWeb under the "URL" extra. Any
        // other item, such as the category item, hits default and returns true without starting
        // anything, so it stays selected on this screen.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {

            int itemId = menuItem.getItemId();
            Log.d("test2", "onNavigationItemSelected: "+menuItem.getTitle());
            String url;
            final Intent intent = new Intent(CategoryActivity.this, MainWeb.class);
            switch (itemId) {
                case R.id.bnv_item_home:
                    url = "https://www.shop.example/";
                    break;
                case R.id.bnv_item_cart:
                    url = "https://www.shop.example/cart.php";
                    break;
                case R.id.bnv_item_account:
                    url = "https://www.shop.example/profile.php";
                    break;
                default:
                    return true;
            }
            intent.putExtra("URL", url);
            startActivity(intent);
            return true;
        });
        // Icons are set by position, so the menu must list home, category, cart and account in
        // that order for the checked icon to land on the category item.
        bottomNavigationView.getMenu().getItem(0).setIcon(R.drawable.ic_home);
        //cause this activity is for show categories so we must set this here and not for example in home...
        bottomNavigationView.getMenu().getItem(1).setIcon(R.drawable.ic_category_checked).setChecked(true);
        bottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_shopping_cart);

        bottomNavigationView.getMenu().getItem(3).setIcon(R.drawable.ic_account);
        //for check json String not null
        if (jsonCategories == null || jsonCategories.isEmpty()) {
            // An empty string is the preference default, so a first run with nothing cached goes
            // back to ActivitySplash. The return skips loadCategories, so this instance never gets
            // an adapter.
            Toast.makeText(CategoryActivity.this, "لطفا دوباره امتحان کنید", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CategoryActivity.this, ActivitySplash.class);
            startActivity(intent);
            finish();
            return;

        }
        //start doing loading cat...
        loadCategories();
        //test get url cat
        try {
            // Fewer than four parsed categories makes get throw IndexOutOfBoundsException, which
            // is caught and its message shown in a toast instead of crashing onCreate.
            Log.d("test5", "onCreate: " + categories.get(0).url);
            Log.d("test5", "onCreate: " + categories.get(1).url);
            Log.d("test5", "onCreate: " + categories.get(2).url);
            Log.d("test5", "onCreate: " + categories.get(3).url);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            Toast.makeText(CategoryActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //load all categories to categories
    public void loadCategories() {

        //load json and loop and add to array categories
        categories.clear();
        // The expected shape is response.categories[], each with name, id and sub_categories[]
        // holding name, id and img_link. A missing key or wrong type throws JSONException, caught
        // below. Categories added before the failure stay in the list; for example, if the third
        // entry lacks "id", the first two are still shown.
        try {
            JSONObject j1 = new JSONObject(jsonCategories);
            JSONArray mainCategoryArray = j1.getJSONObject("response")
                    .getJSONArray("categories");
            Log.d("test3", "CategoryActivity: onCreate: " + "mainCategory size from json:" + mainCategoryArray.length());
            for (int i = 0; i < mainCategoryArray.length(); i++) {
                JSONObject mainCat = mainCategoryArray.getJSONObject(i);
                List<SubCategory> subCategories = new ArrayList<>();
                String mainCatName = mainCat.getString("name");
                int mainCatId = mainCat.getInt("id");

                // getJSONArray throws when "sub_categories" is absent, so a category with no
                // subcategories needs an empty array to be accepted.
                JSONArray subCatArray = mainCat.getJSONArray("sub_categories");
                for (int j = 0; j < subCatArray.length(); j++) {
                    JSONObject subCat = subCatArray.getJSONObject(j);
                    String subCatName = subCat.getString("name");
                    int subCatId = subCat.getInt("id");
                    String subCatImgLink = subCat.getString("img_link");
                    subCategories.add(new SubCategory(subCatName, subCatId, subCatImgLink));
                    Log.d("test3", "CategoryActivity: onCreate:" + i + "sub" + j + ": " + subCatName);
                }
                Log.d("test3", "onCreate:" + i + ": " + subCategories.size());

                //adding
                categories.add(new Category(mainCatName, mainCatId, subCategories));
                // categories.get(i) is the entry just added, because the list was cleared first
                // and each iteration adds exactly one.
                Log.d("test3", "onCreate:" + i + ": " + categories.get(i).subCategories.size());
            }}
        catch(JSONException e){
            Log.d("test3", "CategoryActivity: onCreate: " + "JSONException: " + e.getMessage() + "\n" + e.toString());
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the RecyclerView then shows whatever was parsed,
        // possibly nothing.
        adapter = new CategoryAdapter(CategoryActivity.this, categories);
        layoutManager = new LinearLayoutManager(CategoryActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Sends the "get_categories" request. A status of 1 stores the whole raw response under
     * "JSON_CATEGORIES" and in jsonCategories, and shows it through loadCategories, which expects
     * it to hold response.categories. Any other status only shows a toast.
     */
    public final void fetchCategories() {
        String url = "https://www.shop.example/controlPanel/app/app.php";

        HashMap<String, String> params = new HashMap<>();
        // The server picks the action from the "request" parameter; here it is the category list.
        params.put("request", "get_categories");
        ApiRequest apiRequest = new ApiRequest(CategoryActivity.this, url, new JsonResponseListener() {
            @Override
            public void dataReceiver(String response) throws JSONException {
                Log.d("test3", "getCategories: dataReceiver: " + response);
                JSONObject jObj = new JSONObject(response);
                // A missing or non-numeric "status" throws JSONException, which propagates out of
                // dataReceiver.
                int status = jObj.getInt("status");
                if (status == 1) {
                    // apply writes in the background, and because the field initializer reads
                    // "JSON_CATEGORIES", a later instance of this activity starts from this
                    // response.
                    App.preferences.edit().putString("JSON_CATEGORIES", response).apply();
                    // The field must be updated before loadCategories, which parses jsonCategories
                    // rather than the response argument.
                    jsonCategories = response;
                    loadCategories();
                } else {
                    Toast.makeText(CategoryActivity.this, "مشکل در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();
                    Log.d("test", "getCategories: dataReceiver: status!= " + 1);
                }
            }

            @Override
            public void cookieReceiver(String message) {
            }
        });
        apiRequest.send(params, (it) -> {

        });
    }

}
