/*
 * Shows the sub-categories of one parent category in a grid and opens the next screen when one is
 * tapped. newInstance packs the parent category id and brand into the arguments, onCreate reads
 * them back, and onAttach keeps the host Activity, which onCreateView then needs for colors,
 * strings and connectivity checks. getData fetches page 1 and then either fills the grid through
 * setAdapterList or shows an animated empty or no-internet panel; the no-internet panel's button
 * calls getData again. loadMore appends later pages to the same list, using currentPage and
 * relatedLoading, and a delayed runnable hides the spinner if a page is slow.
 */
package com.torremex.www.cakeshop.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.CategoriesItems;
import com.torremex.www.cakeshop.ordering.ItemsListActivity;
import com.torremex.www.cakeshop.ordering.SubCatigory;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.Connectivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the parent category id; onCreate reads it back
     * into id.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Parent category id, sent as parentCategoryId in every sub-category request, for the first
     * page and for later pages alike.
     */
    private int id;
    /**
     * The brand id and name are not used for requests; they are passed to the adapter and copied
     * into both kinds of Intent in the click listener.
     */
    private int selectedBrandId;
    private String selectedBrandName;
    private ProgressBar progressBar;
    private GridView gridView;
    private SubCategoriesAdapter adapter;
    private Activity activity;
    /**
     * items is the list the grid shows: getData replaces it with page 1, and loadMore appends each
     * later page's entries to its category list. newleyItems holds only the latest page response.
     */
    private CategoriesItems items, newleyItems;
    /**
     * The first load always asks for page 1. loadMore raises this before each request, so its
     * first call asks for page 2, and lowers it again when that page does not arrive.
     */
    private int currentPage = 1;
    /**
     * Set while a next-page request is in flight. It stays set after an empty page, so loadMore
     * does nothing until page 1 is loaded again.
     */
    private boolean relatedLoading;
    /**
     * Bound to the looper of the thread that creates the fragment; loadMore posts the spinner
     * timeout through it, and each response or failure removes it.
     */
    private Handler handler = new Handler();
    /**
     * Views of the status panel, all bound in onCreateView. The empty-list panel and the
     * no-internet panel share them and differ only in the image, the texts and the retry button.
     */
    private ImageView NetworkImage;
    private RelativeLayout circle;
    private View NetworkLayout;
    private TextView stateText, stateDescText;
    private Button sendButton;


    /**
     * The values go into the argument Bundle rather than into fields, because arguments are
     * restored when the fragment is recreated. The keys here must match the ones onCreate reads.
     */
    public static SubFragment newInstance(int parentCategoryId, String Brand, int BrandId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, parentCategoryId);
        args.putString("selectedBrandName", Brand);
        args.putInt("selectedBrandId", BrandId);

        SubFragment fragment = new SubFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getInt(ARG_PAGE);
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getInt("selectedBrandId");

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_page, container, false);
        // Everything in this block reads activity, which onAttach sets before the view is created.
        if (isAdded()) {
            gridView = view.findViewById(R.id.gridview);
            progressBar = view.findViewById(R.id.progressBar);
            // MULTIPLY blends the spinner's drawable with the primary dark color instead of
            // replacing it outright.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

            //////////////////////////////////// No internet /////////////////////////////////////////
            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);

            // Without a connection no request is made, and the panel's retry button becomes the
            // only way to load the data later.
            if (!Connectivity.isConnected(activity)) {
                setUpNetworkLayout();
            } else {
                getData();
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the category list in items, which is the same list
                    // object the adapter shows, so positions still match after loadMore appends.
                    // An entry with sub-categories opens another level in SubCatigory, and any
                    // other entry opens ItemsListActivity. Both get the same four extras, with the
                    // id converted to a String.
                    if (items.getCategoryModel().get(position).getHasSubCategory()) {
                        Intent intent = new Intent(activity, SubCatigory.class);
                        intent.putExtra("Title", items.getCategoryModel().get(position).getName());
                        intent.putExtra("id", "" + items.getCategoryModel().get(position).getId());
                        intent.putExtra("selectedBrandId", selectedBrandId);
                        intent.putExtra("selectedBrandName", selectedBrandName);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ItemsListActivity.class);
                        intent.putExtra("Title", items.getCategoryModel().get(position).getName());
                        intent.putExtra("id", "" + items.getCategoryModel().get(position).getId());
                        intent.putExtra("selectedBrandId", selectedBrandId);
                        intent.putExtra("selectedBrandName", selectedBrandName);
                        startActivity(intent);
                    }
                }
            });
        }
        return view;
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // A recreated view loads page 1 again, so paging starts over after it.
        currentPage = 1;
        relatedLoading = false;
        if (Connectivity.isConnected(activity)) {
            // Asks for page 1 explicitly rather than currentPage, although the two agree at this
            // point.
            Call<CategoriesItems> call = RetrofitClient.getInstance(activity).getAPIWorker().getSubCategories(id, 1);
            call.enqueue(new Callback<CategoriesItems>() {
                             @Override
                             public void onResponse(@NonNull Call<CategoriesItems> call, @NonNull Response<CategoriesItems> response) {
                                 progressBar.setVisibility(View.GONE);
                                 // A response without a body, such as an HTTP error status, only
                                 // hides the spinner: neither the grid nor a panel changes.
                                 if (response.body() != null) {
                                     items = response.body();
                                     if (items != null) {
                                         // At least one entry fills the grid; a null or empty list
                                         // shows the empty-items panel instead.
                                         if (items.getCategoryModel() != null && items.getCategoryModel().size() >= 1) {
                                             setAdapterList();
                                         } else {
                                             setUpEmptyItemsLayout();
                                         }
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<CategoriesItems> call, @NonNull Throwable t) {
                                 // Every transport failure is shown as the no-internet panel,
                                 // whatever its cause.
                                 progressBar.setVisibility(View.GONE);
                                 setUpNetworkLayout();
                             }
                         }
            );
        } else {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    private void setUpEmptyItemsLayout() {
        // Uses the same panel as setUpNetworkLayout, with the no-items image and texts but without
        // the retry button. The parts fade in one after another: the circle at 250 ms, the image
        // at 500 ms and both texts together at 750 ms.
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_item);
        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);

            }
        }, 500);
        stateText.postDelayed(new Runnable() {
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);
        stateDescText.postDelayed(new Runnable() {
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
    }

    private void setUpNetworkLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        // The timing matches the empty panel, and the retry button follows at 1000 ms.
        NetworkImage.setBackgroundResource(R.drawable.no_internet);
        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);

        NetworkImage.postDelayed(new Runnable() {
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);
        stateText.postDelayed(new Runnable() {
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);
        stateDescText.postDelayed(new Runnable() {
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
        sendButton.postDelayed(new Runnable() {
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000);
        // Setting the listener again replaces the earlier one, so repeated failures do not stack
        // retries.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parts go back to INVISIBLE so that the next panel call can fade each of them
                // in again from the start.
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getData();
            }
        });
    }

    /**
     * The adapter is created once per view. Later calls hand the same list to restart() so the
     * grid refreshes in place, and the grid keeps its scroll position.
     */
    private void setAdapterList() {
        if (gridView.getAdapter() == null) {
            adapter = new SubCategoriesAdapter(activity, R.layout.sub_categories_items, items.getCategoryModel(), SubFragment.this, selectedBrandName, selectedBrandId);
            gridView.setAdapter(adapter);
        } else {
            adapter.restart(items.getCategoryModel());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set only when the context is an Activity, and the other methods of this
        // class read it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Example: after page 1 has loaded, the first call raises currentPage to 2 and requests page
     * 2. If that fails or has no body, currentPage drops back to 1 and the flag clears, so the
     * next call requests page 2 again.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        currentPage++;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // After 7000 ms the runnable hides the spinner even if the request is still running.
            // The request itself is not cancelled, and a response that arrives later is still
            // handled.
            handler.postDelayed(runnable, 7000);
            Call<CategoriesItems> call = RetrofitClient.getInstance(activity).getAPIWorker().getSubCategories(id, currentPage);
            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    // This response ends the wait, so the pending timeout is dropped.
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        newleyItems = response.body();
                        if (newleyItems != null) {
                            if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                                relatedLoading = false;
                                // New entries go onto the list object the adapter already holds,
                                // and setAdapterList then refreshes the grid through restart.
                                items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                setAdapterList();

                            } else {
                                // currentPage is left at the number of the empty page.
                                relatedLoading = true;
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        relatedLoading = false;
                        // Lowering the page makes the next loadMore ask for this same page again.
                        currentPage--;
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    currentPage--;
                }
            });
        } else {
            // Offline, no request is made, so both values are undone at once and the spinner never
            // shows.
            relatedLoading = false;
            currentPage--;
        }
    }

    /**
     * Only hides the spinner and changes no paging state, so a late response still appends
     * normally.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

}
