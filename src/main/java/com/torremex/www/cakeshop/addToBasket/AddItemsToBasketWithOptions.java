/*
 * Shows one product's details, option groups and price, and saves the chosen configuration into a
 * locally stored basket. The product id comes in through newInstance arguments, and getDataItems
 * fetches full details over Retrofit. The response is kept in addToBasketNetworkItems, and footer,
 * header and option list are built from it. Option clicks change the isSelected flags on those
 * shared objects, and setPriceTotal recomputes the displayed price from them. Adding to the basket
 * reads the "Basket" JSON through DataBaseAdapter, merges the new entry, writes it back, and the
 * write callback SetApp_db updates the host activity's basket counter.
 */
package com.torremex.www.cakeshop.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.cakeshop.ImageActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.database.ApiHelper;
import com.torremex.www.cakeshop.database.DataBaseAble;
import com.torremex.www.cakeshop.database.DataBaseAdapter;
import com.torremex.www.cakeshop.items.AddToBasketNetworkItems;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.stepertouch.OnStepCallback;
import com.torremex.www.cakeshop.stepertouch.StepperTouch;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;
import com.torremex.www.cakeshop.utils.UiConstants;
import com.torremex.www.cakeshop.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own DataBaseAble only to receive the save callback after a basket write; basket
 * reads use anonymous callbacks inside getOlderQuantity and addToBasket.
 */
public class AddItemsToBasketWithOptions extends Fragment implements DataBaseAble, View.OnClickListener , ExpandableListView.OnGroupClickListener , ExpandableListView.OnChildClickListener {
    /**
     * The title, id and image start as the newInstance arguments, and addHeaderView overwrites
     * them with the server's values once details load.
     */
    private String selectedTitle;
    private int selectedId;
    private String selectedImageURL;
    private boolean HasOnlineOrdering;
    private String selectedBrandName;
    private String selectedBrandId;
    private TextView title;
    private TextView price;
    /**
     * Price id and currency unit come from the first price entry only; they stay null when the
     * product has no price entries.
     */
    private String selectedPriceId;
    private String selectedPriceUnit;
    private TextView description;
    private String categoryId;
    private String selectedDescription;
    private EditText instructionsEditText;
    private Activity activity;
    private LinearLayout addToCartButton;
    private StepperTouch stepperTouch;
    /**
     * Null until the first successful response, so click handlers check it before use; the option
     * objects inside it also hold the live selection state.
     */
    private AddToBasketNetworkItems addToBasketNetworkItems;
    private ImageView productImage;
    private LinearLayout quantityLayout;
    private ApiHelper apiHelper;
    private ExpandableListView listViewOptions;
    private AddItemsToBasketWithOptionsAdapter addItemsToBasketAdapter;
    private TextView priceFooter;
    private ProgressBar progressBar;
    /**
     * Together with runnable, hides the spinner after a timeout if neither network callback has
     * run by then.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Quantity and instructions read back from a stored basket entry, kept as strings because they
     * come straight from the stored JSON.
     */
    private String dialogQuantity = "1";
    private String dialogInstructions = "";
    /**
     * Base price plus the selected single-choice option prices, computed once when the option list
     * is first shown.
     */
    double totalInitPrice =0.0;
    /**
     * Boxed so null can mean the product has no price; every price calculation and display is
     * skipped in that case.
     */
    private Double selectedPrice;
    /**
     * Latest recomputed total; it is rebuilt from zero on each call to setPriceTotal.
     */
    private double priceTotal =0.0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity){
            this.activity = (Activity) context;
        }

    }

    /**
     * Packs the product fields into a Bundle under the keys onCreate reads, so the fragment can be
     * recreated from its arguments.
     */
    public static AddItemsToBasketWithOptions newInstance(String title,
                                    int id, String imageURL, boolean HasOnlineOrdering, String brandName, String brandId) {

        Bundle arguments = new Bundle();
        arguments.putString("selectedTitle", title);
        arguments.putInt("selectedId", id);
        arguments.putString("selectedImageURL", imageURL);
        arguments.putBoolean("HasOnlineOrdering", HasOnlineOrdering);
        arguments.putString("selectedBrandName", brandName);
        arguments.putString("selectedBrandId", brandId);


        AddItemsToBasketWithOptions fragment = new AddItemsToBasketWithOptions();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedTitle = getArguments().getString("selectedTitle");
        selectedId = getArguments().getInt("selectedId");
        selectedImageURL = getArguments().getString("selectedImageURL");
        HasOnlineOrdering = getArguments().getBoolean("HasOnlineOrdering");
        selectedBrandName = getArguments().getString("selectedBrandName");
        selectedBrandId = getArguments().getString("selectedBrandId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_details_fragment, container, false);
        if(isAdded()) {
            initUI(view);

            getDataItems();

            addToCartButton.setOnClickListener(this);
            listViewOptions.setOnGroupClickListener(this);
            listViewOptions.setOnChildClickListener(this);

        }
        return view;
    }

    /**
     * Binds the views that exist before data loads; the header and footer views are inflated
     * separately once the response arrives.
     */
    private void initUI(View v) {
        listViewOptions = v.findViewById(R.id.listViewOptions);
        progressBar = v.findViewById(R.id.progressBar);
        addToCartButton = v.findViewById(R.id.addToCartButton);
        priceFooter = v.findViewById(R.id.priceFooter);

        // Multiplies the spinner's drawable by black so it shows in the app's color scheme.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);



        // Provides the App and Cache stores that every DataBaseAdapter call below receives.
        apiHelper = new ApiHelper(getContext());
    }


    /**
     * Fetches product details only when Dialogs.isConnectedDialog reports a connection; otherwise
     * nothing is loaded and the list stays empty.
     */
    private void getDataItems() {
        if(Dialogs.isConnectedDialog(activity , true)) {
            progressBar.setVisibility(View.VISIBLE);

            // The 7000 ms fallback hides the spinner if the request hangs; both callbacks cancel
            // it.
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(activity).getAPIWorker().getProductFullDetails(selectedId)
                    .enqueue(new Callback<AddToBasketNetworkItems>() {
                        @Override
                        public void onResponse(Call<AddToBasketNetworkItems> call, Response<AddToBasketNetworkItems> response) {
                            // Cancels the timeout first so it cannot fire after the response has
                            // already been handled.
                            handler.removeCallbacks(runnable);

                            progressBar.setVisibility(View.GONE);

                            if(response.body() != null){
                               addToBasketNetworkItems = response.body();

                                if(addToBasketNetworkItems != null){

                                    // The footer must be added before the header, because
                                    // addHeaderView enables and shows instructionsEditText, which
                                    // only addFooterView assigns.
                                    addFooterView();

                                    addHeaderView();

                                    // Products with options get the expandable option list;
                                    // products without options get a quantity stepper prefilled
                                    // from the stored basket.
                                    if (addToBasketNetworkItems.getHasOptions()) {
                                       setAdapterList();
                                    } else {
                                        // The cast selects the ExpandableListAdapter overload of
                                        // setAdapter; with a null adapter the list shows only its
                                        // header and footer.
                                        listViewOptions.setAdapter((BaseExpandableListAdapter) null);
                                        // Restores the quantity and instructions saved earlier for
                                        // this item, since a product without options has a single
                                        // basket entry per item id.
                                        getOlderQuantity("" + selectedId);
                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddToBasketNetworkItems> call, Throwable t) {
                            // On a network failure only a toast is shown and the spinner hidden;
                            // the screen keeps no header, footer or price.
                            UtilityHelper.showToast(activity,"Failed to load Data");

                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Inflates the product header, copies the server fields into the selection fields and sets
     * what is visible according to ordering and option state.
     */
    private void addHeaderView(){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.add_items_header, null, false);
        listViewOptions.addHeaderView(headerView);

        selectedTitle = addToBasketNetworkItems.getName();
        selectedId =addToBasketNetworkItems.getId();
        categoryId =addToBasketNetworkItems.getCategoryId()+"";
        // Assumes the product has at least one image; only the first image URL is used.
        selectedImageURL = addToBasketNetworkItems.getProductItemImageModel().get(0).getUrl()+"";
        selectedDescription =addToBasketNetworkItems.getDescription();

        // Only the first price entry is used; with none, selectedPrice stays null and the price
        // view is hidden below.
        if(addToBasketNetworkItems.getProductItemPriceModel() != null){
            if (addToBasketNetworkItems.getProductItemPriceModel().size() > 0){
                selectedPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getPrice();
                 selectedPriceId =addToBasketNetworkItems.getProductItemPriceModel().get(0).getId()+"";
                 selectedPriceUnit =addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName()+"";
            }
        }

        title = headerView.findViewById(R.id.title);
        price = headerView.findViewById(R.id.price);
        description = headerView.findViewById(R.id.description);
        productImage = headerView.findViewById(R.id.productImage);
        quantityLayout = headerView.findViewById(R.id.quantityLayout);
        stepperTouch = headerView.findViewById(R.id.stepperTouch);
        // The quantity is limited to 1–100 and starts at 1; getOlderQuantity may later replace the
        // value with a stored quantity.
        stepperTouch.enableSideTap(true);
        stepperTouch.stepper.setMin(1);
        stepperTouch.stepper.setValue(1);
        stepperTouch.stepper.setMax(100);

        // Without online ordering the add button, instructions and quantity are all hidden, so the
        // screen only displays the product.
        if (HasOnlineOrdering) {
            instructionsEditText.setEnabled(true);
            addToCartButton.setVisibility(View.VISIBLE);
            Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.heart_pulse);
            addToCartButton.startAnimation(pulse);
            // Products with options hide the stepper because each configured add is stored with
            // quantity 1 and its own unique id.
            if(addToBasketNetworkItems.getHasOptions()){
                quantityLayout.setVisibility(View.GONE);
            }else {
                quantityLayout.setVisibility(View.VISIBLE);
            }
            instructionsEditText.setVisibility(View.VISIBLE);
        } else {
            instructionsEditText.setEnabled(false);
            addToCartButton.setVisibility(View.GONE);
            instructionsEditText.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
        }

        title.setText(addToBasketNetworkItems.getName()+"");
        // The header price and footer price show the same text, "unit value", which later code
        // parses back by removing the unit.
        if(selectedPrice != null){
            price.setVisibility(View.VISIBLE);

            price.setText(selectedPriceUnit+" "+selectedPrice);
            priceFooter.setText(selectedPriceUnit+" "+selectedPrice);
        }else {
            price.setVisibility(View.GONE);
        }

        // The description is also hidden when the text is the literal word "null"; the text is set
        // in both branches.
        if(selectedDescription != null && !selectedDescription.equals("null")){
            description.setVisibility(View.VISIBLE);
            description.setText(selectedDescription + " ");
        }else {
            description.setVisibility(View.GONE);
            description.setText(selectedDescription + " ");
        }

        // A width of 0 with a height of 600 lets Picasso scale the width so the aspect ratio is
        // kept.
        Picasso.get().load(selectedImageURL).placeholder(R.drawable.long_place_holder).resize(0, 600).into(productImage);


        // Each stepper change recomputes the price; for products without options this gives
        // quantity times unit price.
        stepperTouch.stepper.addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {
                setPriceTotal();
            }
        });

        productImage.setOnClickListener(this);
    }

    /**
     * Adds the footer that holds the instructions field, which addItemToBasket reads when building
     * the entry.
     */
    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.add_items_footer, null, false);
        listViewOptions.addFooterView(footerView);

        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);
        UtilityHelper.tintWidget(instructionsEditText,UiConstants.Colors.colorBlack);

    }


    private void setAdapterList() {
        // The adapter is created for each loaded product (a recreated view loads it again) and
        // shares the same option objects that the click handlers change, so notifyDataSetChanged
        // shows the new selection.
        addItemsToBasketAdapter = new AddItemsToBasketWithOptionsAdapter(activity, addToBasketNetworkItems);
        listViewOptions.setAdapter(addItemsToBasketAdapter);

        int groupCount =  addItemsToBasketAdapter.getGroupCount();

        // Every group starts expanded; after this, group header clicks toggle them through
        // onGroupClick.
        for (int i=0; i<groupCount; i++) {
            listViewOptions.expandGroup(i);
        }

        // Runs after the adapter is set, so the header price already shows the base price that
        // this replaces with the option-adjusted total.
        calculateInitialPrice();

    }

    /**
     * Adds the prices of already selected single-choice (type 2) options to the base price;
     * checkbox (type 1) selections are not counted here, unlike in setPriceTotal. For example,
     * base 10.0 with a preselected option of 2.5 shows "unit 12.5".
     */
    private void calculateInitialPrice() {

        if(selectedPrice != null){

            totalInitPrice = selectedPrice;

            for(int i = 0; i<addToBasketNetworkItems.getProductItemOptions().size(); i++){
                if(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionType() == 2){
                    for(int j = 0; j<addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++){
                        if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                            totalInitPrice += addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice();
                        }
                    }
                }
            }


            price.setText(selectedPriceUnit+" "+totalInitPrice);
            priceFooter.setText(selectedPriceUnit+" "+totalInitPrice);
        }
    }


    /**
     * Builds one basket entry as a JSON object of strings, plus an array of the selected options,
     * then hands it to addToBasket for merging and saving.
     */
    private void addItemToBasket() {
        JSONObject itemJson = new JSONObject();
        JSONArray itemArray = new JSONArray();
        try {
            // Each value is appended to "" so it is stored as a string; a null field becomes the
            // text "null".
            itemJson.put("ItemId", selectedId + "");
            itemJson.put("ItemName", selectedTitle + "");
            itemJson.put("ItemCategoryId", categoryId + "");
            itemJson.put("ItemURL", selectedImageURL + "");
            itemJson.put("ItemPrice", selectedPrice + "");
            itemJson.put("ItemPriceId", selectedPriceId + "");
            itemJson.put("ItemPriceUnit", selectedPriceUnit + "");

            itemJson.put("ItemBrandId", selectedBrandId + "");
            itemJson.put("ItemBrandName", selectedBrandName + "");

            itemJson.put("HasOptions", addToBasketNetworkItems.getHasOptions() + "");
            itemJson.put("ItemInstructions", instructionsEditText.getText().toString().trim());

            // Option products get quantity 1 and a fresh unique id, so each configuration becomes
            // a separate entry; plain products reuse their item id, and addToBasket replaces the
            // older entry.
            if(addToBasketNetworkItems.getHasOptions()){
                itemJson.put("ItemQuantity",  "1");
                itemJson.put("ItemUniqueId", UtilityHelper.generateUniqueId());
            }else {
                itemJson.put("ItemQuantity", stepperTouch.stepper.getValue() + "");
                itemJson.put("ItemUniqueId", selectedId + "");
            }

            // ItemTotalPrice is the displayed price text with the unit removed. For example, "U
            // 12.5" becomes " 12.5", and Double.parseDouble ignores the leading space. With no unit
            // (no price entries), or if the text lacks it, the key is not written.
            if(selectedPriceUnit != null && price.getText().toString().contains(selectedPriceUnit)){
                itemJson.put("ItemTotalPrice", price.getText().toString().replace(selectedPriceUnit , ""));
            }


            // Stored as the string "true" or "false", which the limit check in addToBasket
            // compares against.
            itemJson.put("ItemIncludedInTotalPriceLimitation", addToBasketNetworkItems.getIncludedInTotalPriceLimitation() + "");

            // Selected items from every group, checkbox or radio, are listed with their parent
            // group id so the entry records the full configuration.
            for(int i = 0; i<addToBasketNetworkItems.getProductItemOptions().size(); i++){
                for(int j = 0; j<addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++){
                    JSONObject jsonObject = new JSONObject();
                    if (addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()) {
                        jsonObject.put("optionId", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getProductOptionItemId() + "");
                        jsonObject.put("optionPrice", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice() + "");
                        jsonObject.put("optionName", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getName() + "");
                        jsonObject.put("optionParentId", addToBasketNetworkItems.getProductItemOptions().get(i).getOptionId());
                        itemArray.put(jsonObject);
                    }
                }
            }

            itemJson.put("itemOptions", itemArray);

        } catch (JSONException e) {

        }

        // A JSONException while building leaves whatever keys were already written, and the entry
        // is saved anyway.
        addToBasket(itemJson);
    }

    /**
     * Returns false and shows a toast naming the first single-choice (type 2) group with no
     * selected item; checkbox groups and products without options always pass.
     */
    private boolean checkForOptionsRadioButtonsClicked(){
        if(addToBasketNetworkItems.getHasOptions()){
            for(int i = 0; i<addToBasketNetworkItems.getProductItemOptions().size(); i++){
                List<Boolean> isSelectedList = new ArrayList<>();
                if(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionType() == 2){
                    for(int j = 0; j<addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++){
                        isSelectedList.add(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected());
                    }

                    // A group passes when at least one of its items is selected.
                    if(!isSelectedList.contains(true)){
                        UtilityHelper.showToast(activity,activity.getResources().getString(R.string.SelectOption_st)+" "+addToBasketNetworkItems.getProductItemOptions().get(i).getOptionLable());
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addToCartButton:

                // Taps before the details have loaded are ignored.
                if(addToBasketNetworkItems != null){
                    if(GlobalConstants.canOrder){
                        if(checkForOptionsRadioButtonsClicked()){

                            // For limited items, the displayed total is parsed by removing the
                            // unit; addToBasket later checks the combined basket total as well.
                            if(addToBasketNetworkItems.getIncludedInTotalPriceLimitation()){

                                double itemTotal = 0;

                                if(price.getText().toString().contains(selectedPriceUnit)){
                                    itemTotal = Double.parseDouble(price.getText().toString().replace(selectedPriceUnit , ""));
                                }else {
                                    itemTotal = Double.parseDouble(price.getText().toString());
                                }

                                // Rejects a single item whose own total exceeds the order limit;
                                // for example, a limit of 50 and a shown total of 60 opens the
                                // limit dialog and nothing is saved.
                                if(itemTotal > addToBasketNetworkItems.getOrderTotalPriceLimitation()){
                                    Dialogs.limitedAmount(activity,addToBasketNetworkItems.getOrderTotalPriceLimitation(),addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());
                                }else {
                                    addItemToBasket();
                                }
                            }else {
                                addItemToBasket();
                            }




                        }
                    }else {
                        // When ordering is closed globally, the message from
                        // GlobalConstants.canOrderDesc is shown in a single-button dialog.
                        new MaterialDialog.Builder(activity)
                                .title(R.string.app_name)
                                .content(GlobalConstants.canOrderDesc)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.oK_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                break;
            case R.id.productImage:
                // Passes the title and image URL to ImageActivity, and FromCheckOut false tells it
                // the source screen.
                Intent intent = new Intent(activity, ImageActivity.class);
                intent.putExtra("Title", addToBasketNetworkItems.getName());
                intent.putExtra("ImageURL", selectedImageURL);
                intent.putExtra("FromCheckOut", false);
                // From Lollipop on, the product image is a shared element named "image" for the
                // transition; older versions start the activity plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            productImage, "image");
                    activity.startActivity(intent, options.toBundle());
                } else
                    activity.startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            listViewOptions.collapseGroup(groupPosition);
        } else {
            listViewOptions.expandGroup(groupPosition);
        }
        // Returning true consumes the click so the list's default group toggling does not run as
        // well.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        /**
         * if 1 means Checkbox else radio button
         * **/
        if(addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 1){
            // Checkbox groups simply toggle the tapped item and leave the other items in the group
            // unchanged.
            if(addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()){
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(false);

            }else {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(true);
            }
            addItemsToBasketAdapter.notifyDataSetChanged();
        }else if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 2){
            // Radio groups end with only the tapped item selected. If it was unselected, each pass
            // selects item i until the tapped one is reached and becomes selected; every other
            // item is then cleared. Tapping an already selected item clears the others and keeps
            // it.
            for(int i = 0; i<addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); i++){
                if(!addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()){
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setIsSelected(true);
                }
                if (i != childPosition)
                {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(i).setIsSelected(false);
                }
            }

        }
        // Refreshes the rows for both option types; checkbox groups were already refreshed above.
        addItemsToBasketAdapter.notifyDataSetChanged();

        // The price view must be updated after the flags change, because setPriceTotal reads them.
        setPriceTotal();

        // Returning false marks the child click as not consumed by this handler.
        return false;
    }

    /**
     * Recomputes the total from the current selection and writes it to both price views.
     */
    private void setPriceTotal() {
        if(selectedPrice != null){
            priceTotal = 0;

            // With options, the sum is base price plus every selected item of every group; for
            // example, base 10 with selected 2.5 and 1.0 gives 13.5.
            if(addToBasketNetworkItems.getHasOptions()){
                for(int i = 0; i<addToBasketNetworkItems.getProductItemOptions().size(); i++){
                    for(int j = 0; j<addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().size(); j++){
                        if(addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected()){
                            priceTotal += addToBasketNetworkItems.getProductItemOptions().get(i).getOptionItems().get(j).getPrice();
                        }
                    }
                }
                priceTotal += selectedPrice;
            }else {
                // Without options, the total is the stepper quantity times the unit price; for
                // example, 3 × 4.25 gives 12.75.
                priceTotal = stepperTouch.stepper.getValue() * selectedPrice;
            }

            // Rounded through UtilityHelper.round with 2, so the text parsed back later has the
            // same precision as what is shown.
            priceTotal = UtilityHelper.round(priceTotal , 2);

           price.setText(selectedPriceUnit +" "+ priceTotal);
            priceFooter.setText(selectedPriceUnit +" "+ priceTotal);
        }

    }

    /**
     * Reads the stored basket and, if it has an entry for this item id, copies its quantity and
     * instructions into the stepper and instructions field.
     */
    private void getOlderQuantity(final String id) {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
        // The 0 passed here is the _method value the callback receives back, which selects the
        // branch below.
        dataBaseAdapter.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String _key, String _result, int _method) {
                if (_result != null) {
                    switch (_method) {
                        case 0:
                            try {
                                JSONObject jsonObject = new JSONObject(_result);
                                JSONArray jsonArray = jsonObject.getJSONArray("BasketItems");
                                // Reset to 1 before the search, so with no matching entry the
                                // stepper shows 1.
                                dialogQuantity = "1";
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject object = jsonArray.getJSONObject(index);
                                    // ItemId is stored as a string by addItemToBasket, so it is
                                    // compared with the id as a string; if several entries match,
                                    // the last one wins.
                                    if (object.get("ItemId").equals(id + "")) {
                                        dialogQuantity = object.getString("ItemQuantity");
                                        dialogInstructions = object.getString("ItemInstructions");
                                    }
                                }

                                // A parse error before this line skips it, leaving the stepper at
                                // the value set in addHeaderView.
                                stepperTouch.stepper.setValue(Integer.parseInt(dialogQuantity));
                                instructionsEditText.setText(dialogInstructions + "");

                            } catch (JSONException e) {

                            }
                            break;
                    }
                } else {
                    // With no stored basket yet, the stepper is set back to 1.
                    dialogQuantity = "1";
                    stepperTouch.stepper.setValue(Integer.parseInt(dialogQuantity));
                }
            }

            @Override
            public void SetApp_db(String _key, int _method) {

            }

            @Override
            public void GetCache_db(String _key, String _result, int _method) {

            }

            @Override
            public void SetCache_db(String _key, int _method) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Merges the new entry into the stored basket and saves it, unless the combined total of
     * limited items would exceed the order limit.
     */
    private void addToBasket(final JSONObject jsonObjectItems) {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        try {
            // This single-entry basket is saved as is when nothing is stored yet.
            jsonArray.put(jsonObjectItems);
            jsonObject.put("BasketItems", jsonArray);
        } catch (JSONException e) {

        }

        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
        // Uses _method 0 both to request the read and to handle its result below.
        dataBaseAdapter.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String _key, String _result, int _method) {
                if (_result != null) {
                    switch (_method) {
                        case 0:
                            try {
                                JSONArray array = new JSONObject(_result).getJSONArray("BasketItems");

                                /*
                                without options, an existing entry for the same item is replaced
                                 */
                                if (!addToBasketNetworkItems.getHasOptions()) {
                                    for (int i = 0; i < array.length(); i++) {
                                        final JSONObject object = array.getJSONObject(i);
                                        if (object.get("ItemId").equals(jsonObjectItems.get("ItemId"))) {
                                            array = RemoveJSONArray(array, i);
                                        }
                                    }
                                }

                                // The combined total starts from this item's displayed price and
                                // adds the ItemTotalPrice of each stored entry flagged as limited.
                                double  jsonObjectItemsPrice = 0;

                                if(addToBasketNetworkItems.getIncludedInTotalPriceLimitation()){
                                    if(price.getText().toString().contains(selectedPriceUnit)){
                                        jsonObjectItemsPrice = Double.parseDouble(price.getText().toString().replace(selectedPriceUnit , ""));
                                    }else {
                                        jsonObjectItemsPrice = Double.parseDouble(price.getText().toString());
                                    }

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        // Flags are stored as strings (see addItemToBasket), so
                                        // this compares with the string "true" rather than a
                                        // boolean; reordered entries have no flag.
                                        if(object.optString("ItemIncludedInTotalPriceLimitation").equals("true")){ /* check if previous items = true*/
                                            jsonObjectItemsPrice = jsonObjectItemsPrice + Double.parseDouble(object.get("ItemTotalPrice").toString());
                                        }
                                    }

                                    // For example, limit 100, this item 30, and stored limited
                                    // entries 50 and 25 make 105, so the dialog is shown and the
                                    // early return leaves the stored basket unchanged.
                                    if(jsonObjectItemsPrice > addToBasketNetworkItems.getOrderTotalPriceLimitation()){
                                        Dialogs.limitedAmount(activity,addToBasketNetworkItems.getOrderTotalPriceLimitation(),addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());
                                        return;
                                    }

                                }


                                // The new entry is appended last, and the array replaces the
                                // single-entry one that was put into jsonObject earlier.
                                array.put(jsonObjectItems);
                                jsonObject.put("BasketItems", array);
                                DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
                                // Saving calls back to this fragment's SetApp_db, which refreshes
                                // the host's basket counter.
                                dataBaseAdapter.SetApp("Basket", jsonObject.toString(), 0, AddItemsToBasketWithOptions.this, apiHelper.App, apiHelper.Cache);


                            } catch (JSONException e) {
                            }
                            break;
                    }
                } else {
                    // With no stored basket, only the per-item limit from onClick has been applied
                    // before this first save.
                    try {
                        jsonObject.put("BasketItems", jsonArray);
                        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter();
                        dataBaseAdapter.SetApp("Basket", jsonObject.toString(), 0, AddItemsToBasketWithOptions.this, apiHelper.App, apiHelper.Cache);

                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void SetApp_db(String _key, int _method) {

            }

            @Override
            public void GetCache_db(String _key, String _result, int _method) {
            }

            @Override
            public void SetCache_db(String _key, int _method) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Returns a new array with every element except removePosition; an out-of-range position gives
     * an unchanged copy, and on an exception it returns the elements copied so far.
     */
    public static JSONArray RemoveJSONArray(JSONArray arr, int removePosition) {

        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < arr.length(); i++) {
                if (i != removePosition) {
                    jsonArray.put(arr.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    @Override
    public void GetApp_db(String _key, String _result, int _method) {

    }

    @Override
    public void SetApp_db(String _key, int _method) {
        if (activity instanceof AddToBasketActivity) {
            try {
                // The add button is disabled for one second after each save so quick repeated taps
                // cannot immediately add again.
                addToCartButton.setEnabled(false);
                ((AddToBasketActivity) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {

            }
        } else if (activity instanceof AddToBasketPager) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketPager) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void GetCache_db(String _key, String _result, int _method) {

    }

    @Override
    public void SetCache_db(String _key, int _method) {

    }


}
