/*
 * Runs the checkout screen for the locally stored basket. It fetches order setup data (default
 * delivery fee, tax, user balance), then reads the basket from the local database, sorts and lists
 * it, and computes every figure in calculateEverything. A footer under the list holds the totals,
 * an address spinner filled from the server, a promo field checked by the server, a balance
 * redemption box, special instructions and a paged horizontal list of extra products. Checkout
 * validates basket and address, posts the order as JSON, empties the local basket on success and
 * offers a way back to the main screen. Network waits share one loading dialog and one delayed
 * timeout runnable.
 */
package com.torremex.www.cakeshop.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.cakeshop.BaseBlackActivity;
import com.torremex.www.cakeshop.CompleteProfile;
import com.torremex.www.cakeshop.ImageActivity;
import com.torremex.www.cakeshop.Master;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.AddMoreAdapter;
import com.torremex.www.cakeshop.addToBasket.AddToBasketActivity;
import com.torremex.www.cakeshop.addToBasket.AddToBasketPager;
import com.torremex.www.cakeshop.database.ApiHelper;
import com.torremex.www.cakeshop.database.DataBaseAble;
import com.torremex.www.cakeshop.database.DataBaseAdapter;
import com.torremex.www.cakeshop.items.AddressItems;
import com.torremex.www.cakeshop.items.Basket;
import com.torremex.www.cakeshop.items.DefaultResponse;
import com.torremex.www.cakeshop.items.ProductsItems;
import com.torremex.www.cakeshop.items.PromoCodeModel;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.CustomExceptionHandler;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;
import com.torremex.www.cakeshop.utils.ItemClickSupport;
import com.torremex.www.cakeshop.utils.UiConstants.Colors;
import com.torremex.www.cakeshop.utils.UtilityHelper;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the DataBaseAble callback for its own basket reads and writes, and as the OrderAdapter
 * listener for delete and image taps on list rows.
 */
public class CheckOutOrder extends BaseBlackActivity implements DataBaseAble, OrderAdapter.OnCustomListClicked {

    /**
     * Shared by the checkout request and promo validation; the timeout runnable dismisses
     * whichever dialog was assigned last. It is not set back to null after a dismissal.
     */
    private MaterialDialog loading;
    private ApiHelper apiHelper;
    private Context context;
    private Handler handler = new Handler();
    /**
     * Posted for ten seconds whenever a loading dialog is shown, and removed by each reply path.
     * If it fires, the dialog closes and a toast shows, but the request keeps running and a late
     * reply is still handled. With no dialog ever created it closes the screen instead.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CheckOutOrder.this, "Something went wrong please try again later");
            } else {
                finish();
            }
        }
    };
    private RecyclerView FooterRecyclerView;
    /**
     * Holds only the last page fetched by load-more; its products are appended to addMoreItems.
     */
    private ProductsItems newelyItems;
    /**
     * Paging variables
     */
    private int current_page = 1;
    /**
     * Created once over the product list of addMoreItems itself, so appending to that list and
     * notifying is enough to show new pages.
     */
    private AddMoreAdapter moreAdapter;
    private ProductsItems addMoreItems;
    /**
     * Gate for paging the footer list. It is cleared before a page request so further scrolling
     * cannot send a duplicate, and set again only when a page returns products. An empty page or a
     * failed request leaves it false, which ends paging for the life of the screen.
     */
    private boolean LoadMoreAdMore = true;
    private LinearLayoutManager layoutManager;
    private ProgressBar FooterProgressBar;
    private ListView listviewCheckOut;
    private ProgressBar progressBar;
    private DataBaseAdapter db;
    private TextView emptyText;
    /**
     * Request code for the write that empties the basket. SetApp_db reloads only for code 10, so
     * this write triggers no reload.
     */
    private int deleteFromDataBase = 100;
    private LinearLayout bottomLayout;
    private OrderAdapter adapter;
    private Button checkOutMainButton, cancelMainButton;


    private Type listType;
    /**
     * The parsed basket, sorted by brand id; null until the first database read returns.
     */
    private Basket items;
    private ImageView basket;
    private TextView subTotal, grandTotal, delivery, tax, taxTotal, orderTotal;
    private TextView addressTxt;
    private LinearLayout addressLayout;
    private EditText instructionsEditText;
    //Promo Code Variables
    private Button promoButton;
    /**
     * Server setup data: default delivery fee, tax fraction and user balance. The basket is read
     * only after this arrives, so whenever items is non-null this is non-null too.
     */
    private OrderSetupItems orderSetupItems;
    private CardView promoCodeCardView;
    private ImageView promoImage;
    private EditText promoEditText;
    private TextView promoLabel, promoText, promoTotal, ErrorPromoText;
    private LinearLayout promoLinear;
    private View ErrorPromoView;
    /**
     * Last succeeded validation reply, whatever its status; null before any code is checked and
     * again after deletePromoCode.
     */
    private PromoCodeModel promoItems;
    private RelativeLayout userBalanceRelativeLayout;
    private TextView userBalanceTextView;
    private AppCompatCheckBox redeemCheckBox;
    //Address
    private MaterialSpinner addressSpinner;
    private LinearLayout addNewAddress;
    /**
     * Null until getUserAddress gets a reply body; while null, onResume asks for the addresses
     * again.
     */
    private AddressItems addressItems;
    private ArrayAdapter<String> addressAdapter;
    /**
     * Fee added to the order total: the setup default until an address is picked, then that
     * address's own fee.
     */
    private double deliveryResponse;
    ArrayList<Integer> brandsIds = new ArrayList<>();
    private ArrayList<String> addressNames = new ArrayList<>();
    /**
     * An empty string means no address is chosen; ValidateCheckOut and calculateEverything both
     * test for that.
     */
    private String addressId = "";
    //User Balance
    private double userBalance = 0;
    /**
     * Basket sum before discount, balance, tax and delivery, as last computed by
     * calculateEverything; the checkout button compares it with a promo's minimum order amount.
     */
    private double subTotalPrice = 0;
    /**
     * Request code that links the address form's result back to onActivityResult.
     */
    private int addNewAddressFlag = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run first: it sets the layout, creates apiHelper and finds the views that the later
        // steps use.
        initUI();
        db = new DataBaseAdapter();
        /**
         * CHECK IF CONNECTION EXIST
         */
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, true)) {
            // Setup data starts the chain that loads the basket. The click handlers in setEvents
            // are attached only on this connected path.
            getSetupData();
            setEvents();
        }
    }

    /**
     *-  GETTING Add More Items BY CATEGORY ID AND CURRENT PAGE
     */
    private void getAddMore() {
        // show loading
        FooterProgressBar.setVisibility(View.VISIBLE);
        // init retrofit
        Call<ProductsItems> call = RetrofitClient.getInstance(context).getAPIWorker().getAlsoPeopleAddedItems(1, 1);
        // Always asks for page 1, with a fixed first argument of 1; later pages come from
        // getLoadMreAddMore, which advances current_page.
        call.enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                // Removing the shared runnable here also cancels a loading timeout that checkout
                // or promo validation may have posted.
                handler.removeCallbacks(runnable);
                FooterProgressBar.setVisibility(View.GONE);
                // The footer list is built only when the reply has at least one product; an empty
                // reply still becomes addMoreItems, so it is not requested again.
                if (response.body() != null) {
                    addMoreItems = response.body();
                    if (addMoreItems != null) {
                        if (addMoreItems.getProductItems() != null) {
                            if (addMoreItems.getProductItems().size() > 0) {
                                setAddMoreAdapterList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                // On failure addMoreItems stays null, so the next basket load in GetApp_db
                // requests the products again.
                handler.removeCallbacks(runnable);
                FooterProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     *-  GETTING LOAD MORE Add More Items BY CATEGORY ID AND CURRENT PAGE
     */
    private void getLoadMreAddMore() {
        // The page advances before the request and is not rolled back on failure, so the scroll
        // listener asks for pages 2, 3 and on.
        ++current_page;
        FooterProgressBar.setVisibility(View.VISIBLE);
        // init retrofit
        Call<ProductsItems> call = RetrofitClient.getInstance(context).getAPIWorker().getAlsoPeopleAddedItems(1, current_page);
        call.enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                handler.removeCallbacks(runnable);
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    newelyItems = response.body();
                    // A page with products is appended to the list the adapter already shows and
                    // paging is turned back on; an empty page ends paging.
                    if (newelyItems.getProductItems() != null && newelyItems.getProductItems().size() >= 1) {
                        LoadMoreAdMore = true;
                        addMoreItems.getProductItems().addAll(newelyItems.getProductItems());
                        setAddMoreAdapterList();
                    } else {
                        LoadMoreAdMore = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                // Failure leaves LoadMoreAdMore false, as the scroll listener set it, so no
                // further pages are requested.
                FooterProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     *-  SET ADAPTER ADD MORE
     */
    private void setAddMoreAdapterList() {
        FooterProgressBar.setVisibility(View.GONE);
        // The first call wires the horizontal list and its scroll listener; later calls only
        // refresh, since the adapter holds the very list that load-more appends to.
        if (moreAdapter == null) {
            moreAdapter = new AddMoreAdapter(addMoreItems.getProductItems(), CheckOutOrder.this);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            FooterRecyclerView.setLayoutManager(layoutManager);
            FooterRecyclerView.setItemAnimator(new DefaultItemAnimator());
            FooterRecyclerView.setAdapter(moreAdapter);
            FooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Fires when the last item comes into view, e.g. with 10 products once
                    // position 9 shows. Clearing the flag before the request stops later scroll
                    // events from sending a second one while it is in flight.
                    if (layoutManager.findLastVisibleItemPosition() == moreAdapter.getItemCount() - 1) {
                        if (LoadMoreAdMore) {
                            LoadMoreAdMore = false;
                            getLoadMreAddMore();
                        }
                    }
                }
            });
        } else {
            moreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * SET ON CLICK EVENTS
     */
    private void setEvents() {
        //Check Out Button
        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                 * IF ORDERING FEATURES TURNED OFF, DISPLAY DIALOG CONTATNS THE DESCRIPTION
                 */
                if (!GlobalConstants.canOrder) {
                    // The global canOrder switch blocks checkout entirely and shows its
                    // description instead; the return skips the promo checks and validation below.
                    new MaterialDialog.Builder(CheckOutOrder.this)
                            .title(R.string.app_name)
                            .content(GlobalConstants.canOrderDesc)
                            .contentColor(Colors.colorBlack)
                            .titleColor(Colors.colorBlack)
                            .positiveColor(Colors.colorBlack)
                            .positiveText(R.string.oK_st)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }
                /*
                 * IF ORDERING FEATURES TURNED ON, CHECK IF USER SUBMIT PROMO CODE THEN CHECK IF  ...
                 */
                if (promoEditText.getText().toString().length() > 0 && promoItems == null) {
                    // Text typed in the promo field but never checked by the server stops checkout
                    // until the code is submitted.
                    promoNotSubmittedDialog();
                } else if (promoItems != null && promoItems.getPromotionCodeStatus() == 4) {
                    /*
                     * CHECK IF PROMO CODE IS EXIST & ACCEPTED (STATUS 4) IF MINIMOM ORDER AMOUNT NOT = ZERO AND > SUB TOTAL SHOW DIALOG
                     * ELSE CONTINUE THE ORDER; A REFUSED CODE IS NOT SENT, SO IT HOLDS NOTHING BACK
                    */
                    if (promoItems.getMinimumOrderAmount() != 0 && promoItems.getMinimumOrderAmount() > subTotalPrice) {
                        // Example: a minimum of 50 with a subtotal of 40 shows the dialog; a
                        // subtotal of 60, or a minimum of 0, goes on to checkout. subTotalPrice is
                        // the pre-discount sum.
                        minimumOrderAmountDialog();
                    } else {
                        countinueToCheckOut();
                    }
                } else {
                    // Also reached when the promo field is empty, or when it holds a code whose
                    // reply was not status 4.
                    countinueToCheckOut();
                }

            }
        });

        //CANCEL HOLE ORDER
        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
                        .contentColor(Colors.colorBlack)
                        .titleColor(Colors.colorBlack)
                        .positiveColor(Colors.colorBlack)
                        .negativeColor(Colors.colorBlack)
                        .positiveText(R.string.oK_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // The stored basket and its count are cleared before the screen
                                // closes.
                                deleteOrderFromDataBase();
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        //ADD NEW ADDRESS
        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result returns to onActivityResult under addNewAddressFlag, where a
                // successful add reloads the address list.
                startActivityForResult(new Intent(CheckOutOrder.this, AddNewAddress.class), addNewAddressFlag);
            }
        });

        listviewCheckOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Positions at or past the basket size belong to the footer view, which must not
                // open an item screen.
                if (items != null && i < items.getBasketItems().size()) {
                    Intent intent = new Intent(CheckOutOrder.this, AddToBasketActivity.class);
                    intent.putExtra("Title", items.getBasketItems().get(i).getItemName());
                    // Item ids are stored as strings and passed to the item screen as an int.
                    intent.putExtra("id", Integer.parseInt(items.getBasketItems().get(i).getItemId()));
                    intent.putExtra("UrlImage", items.getBasketItems().get(i).getItemURL());
                    intent.putExtra("HasOnlineOrdering", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Empties the basket by writing an object with an empty BasketItems array, and zeroes the
     * stored basket count. The write uses code 100, which SetApp_db ignores, so the list on screen
     * is not reloaded; callers close the screen or show the success dialog right after.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber", 0, getApplicationContext());
        try {
            JSONObject json = new JSONObject();
            json.put("BasketItems", new JSONArray());
            db.SetApp("Basket", json.toString(), deleteFromDataBase, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException e) {
        }
    }

    /**
     * Every field is sent as a string, including booleans and ids. Returns null when building the
     * JSON throws.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject mainJsonObject = new JSONObject();
        try {
            JSONArray arrayOfItems = new JSONArray();
            JSONArray mainJsonItemOptionarray = new JSONArray();
            // One entry per basket line, in the brand-sorted order of items. Concatenating with an
            // empty string turns a null getter value into the text null.
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                JSONObject CartObj = new JSONObject();
                CartObj.put("CategoryId", "" + items.getBasketItems().get(i).getItemCategoryId());
                // BrandId is the constant 1 on every line, whatever brand id the item carries.
                CartObj.put("BrandId", "1");
                CartObj.put("ItemID", "" + items.getBasketItems().get(i).getItemId());
                CartObj.put("Quantity", "" + items.getBasketItems().get(i).getItemQuantity());
                CartObj.put("PriceId", "" + items.getBasketItems().get(i).getItemPriceId());
                CartObj.put("SpecialInstructions", "" + items.getBasketItems().get(i).getItemInstructions());

                JSONArray OrderItemOptionarray = new JSONArray();
                JSONObject jsonObjectOrderItemOptions = new JSONObject();
                // One option entry is written per stored option. When getHasOptions is not the
                // string true, each entry carries empty strings instead of ids; a line with no
                // options gets an empty OrderItemOptions array.
                for (int j = 0; j < items.getBasketItems().get(i).getItemOptions().size(); j++) {
                    jsonObjectOrderItemOptions = new JSONObject();
                    if (items.getBasketItems().get(i).getHasOptions().equals("true")) {
                        // OptionId takes the option's parent id and ProductOptionItemId its own
                        // id; each chosen option counts once.
                        jsonObjectOrderItemOptions.put("OptionId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionParentId());
                        jsonObjectOrderItemOptions.put("ProductOptionItemId", "" + items.getBasketItems().get(i).getItemOptions().get(j).getOptionId());
                        jsonObjectOrderItemOptions.put("Quantity", "1");
                        OrderItemOptionarray.put(jsonObjectOrderItemOptions);
                    } else {
                        jsonObjectOrderItemOptions.put("OptionId", "");
                        jsonObjectOrderItemOptions.put("ProductOptionItemId", "");
                        jsonObjectOrderItemOptions.put("Quantity", "");
                        OrderItemOptionarray.put(jsonObjectOrderItemOptions);
                    }
                }
                CartObj.put("OrderItemOptions", OrderItemOptionarray);
                arrayOfItems.put(CartObj);
            }
            mainJsonObject.put("OrderItems", arrayOfItems);
            // addressId is non-empty here, because ValidateCheckOut passes before this body is
            // built.
            mainJsonObject.put("ShippingAddressId", "" + addressId);
            // Instructions come from the footer field, filled through its input dialog.
            mainJsonObject.put("SpecialInstructions", "" + instructionsEditText.getText().toString());
            // Payment type and delivery method are fixed at 1.
            mainJsonObject.put("PaymentsType", "1");
            mainJsonObject.put("OrderDeliveryMethod", "1");
            mainJsonObject.put("ShippingAddressId", "" + addressId);
            // Only the choice to deduct is sent; the balance amount itself is not part of the
            // body.
            if (redeemCheckBox.isChecked()) {
                mainJsonObject.put("DeductFromBalance", "true");
            } else {
                mainJsonObject.put("DeductFromBalance", "false");
            }
            // The same accepted-code test that calculateEverything uses decides whether any promo
            // field is sent.
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4) {
                // Type 0 - percentage discount, Type 1 - fixed amount
                mainJsonObject.put("PromotionType", "" + promoItems.getPromotionType());
                mainJsonObject.put("PromotionCode", "" + promoEditText.getText().toString().trim());
                if (promoItems.getPromotionType() == 0) {
                    // A percentage goes out as a fraction, so a value of 15 becomes 0.15. A fixed
                    // amount goes out unchanged, e.g. 5.0; any other type sends no DiscountAmount.
                    mainJsonObject.put("DiscountAmount", "" + UtilityHelper.round(promoItems.getValue() / 100.0, 2));
                } else if (promoItems.getPromotionType() == 1) {
                    mainJsonObject.put("DiscountAmount", "" + promoItems.getValue());
                }
            }
            // The whole object is posted as a UTF-8 JSON body.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(JSON, mainJsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks run in order: connectivity, a non-empty basket, at least one saved address, then a
     * selected address. Only the first failing check shows a dialog. Addresses that getUserAddress
     * has not loaded (still running or failed) count as none.
     */
    private boolean ValidateCheckOut() {
        boolean validate = false;
        if (!Dialogs.isConnectedDialog(CheckOutOrder.this, false)) {
            // Offline returns at once, so none of the later dialogs show.
            return false;
        } else {
            validate = true;
            /**
             * CHECK IF ITEMS = NULL OR SIZE < 1
             */
            if (items.getBasketItems() == null) {
                noItemsDialog();
                validate = false;
            } else if (items.getBasketItems().size() < 1) {
                noItemsDialog();
                validate = false;
            } else {
                /**
                 * CHECK IF ADDRESS = NULL OR SIZE < 1
                 */
                if (addressItems == null || addressItems.getAddresses() == null) {
                    noAddressDialog();
                    validate = false;
                } else if (addressItems.getAddresses().size() < 1) {
                    noAddressDialog();
                    validate = false;
                } else {
                    /**
                     * ONLY IF ADDRESS IS EMPTY VALIDATE = FALSE
                     */
                    if (addressId.matches("")) {
                        // matches("") is true only for the empty string, which the spinner
                        // listener sets for the hint row or when nothing is selected.
                        AddressIdIsEmpty();
                        validate = false;
                    }
                }
            }
        }
        return validate;
    }

    /**
     * IF EMPTY BASKET
     */
    private void noItemsDialog() {
        // Only informs; dismissing leads nowhere else.
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * IF NO ADDRESS IS SELECTED
     */
    private void AddressIdIsEmpty() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Scrolling to the position equal to the basket size reaches the footer,
                        // where the address spinner sits, before shaking it.
                        listviewCheckOut.smoothScrollToPosition(items.getBasketItems().size());
                        YoYo.with(Techniques.Shake).playOn(addressSpinner);
                    }
                }).show();

    }

    /**
     * ADDRESS LIST = NULL
     */
    private void noAddressDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(getResources().getString(R.string.EmptyAddressDesc_st))
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // performClick runs the add-address listener from setEvents, opening the
                        // form for a result.
                        addNewAddress.performClick();
                    }
                }).show();

    }


    /**
     * Builds everything before data arrives: layout, helpers, toolbar, the list footer with its
     * totals, address, promo and instruction views, and their listeners. The list and totals are
     * filled later by GetApp_db.
     */
    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only for this screen; it is given CompleteProfile.class and a screen tag.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(CheckOutOrder.this, CompleteProfile.class, "CheckOutOrder"));
        // setContentView must come before initControls, whose lookups need this layout.
        setContentView(R.layout.activity_check_out_order);
        apiHelper = new ApiHelper(getApplicationContext());
        /**
         * Init varaibles
         */
        initControls();
        // The spinner shows until GetApp_db hides it, whether or not a basket is found.
        progressBar.setVisibility(View.VISIBLE);

        /**
         * Init tool bar and set colors
         */
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Order_st, null);
        // toolbar is assigned in initControls, so that call has to come before this listener is
        // set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        basket.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) CheckOutOrder.this
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The totals, address, promo, balance and extra-product views all
        // live in this footer, so they are looked up through footerView rather than the activity.
        View footerView = inflater.inflate(R.layout.order_footer, null, false);

        // Added before setAdapterList sets any adapter; as a footer it scrolls with the items and
        // sits at the list position equal to the basket size.
        listviewCheckOut.addFooterView(footerView);

        FooterRecyclerView = footerView.findViewById(R.id.FooterRecyclerView);
        FooterProgressBar = footerView.findViewById(R.id.FooterProgressBar);

        /**
         * Initializing balance and totals references
         */
        redeemCheckBox = footerView.findViewById(R.id.redeemCheckBox);
        userBalanceRelativeLayout = footerView.findViewById(R.id.userBalanceRelativeLayout);
        userBalanceTextView = footerView.findViewById(R.id.userBalanceTextView);
        subTotal = footerView.findViewById(R.id.subTotal);
        grandTotal = footerView.findViewById(R.id.grandTotal);
        delivery = footerView.findViewById(R.id.delivery);
        tax = footerView.findViewById(R.id.tax);
        taxTotal = footerView.findViewById(R.id.taxTotal);
        orderTotal = footerView.findViewById(R.id.orderTotal);
        /**
         * Initializing Address and Address Name References
         */
        addNewAddress = footerView.findViewById(R.id.addNewAddress);
        addressSpinner = footerView.findViewById(R.id.addressSpinner);
        addressTxt = footerView.findViewById(R.id.addressTxt);
        addressLayout = footerView.findViewById(R.id.addressLayout);

        /**
         * Initializing special instructions reference
         */
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);


        /**
         * Initializing Promo Code References
         */
        promoCodeCardView = footerView.findViewById(R.id.promoCodeCardView);
        promoImage = footerView.findViewById(R.id.promoImage);
        promoEditText = footerView.findViewById(R.id.promoEditText);
        promoButton = footerView.findViewById(R.id.promoButton);
        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
        ErrorPromoView = footerView.findViewById(R.id.ErrorPromoView);
        ErrorPromoText = footerView.findViewById(R.id.ErrorPromoText);

        promoCodeCardView.setVisibility(View.VISIBLE);
        /**
         * Set Up Promo Code View & its Listners
         */
        setUpPromoCode();

        /**
         * Setting Default Color to edit text that contains special instructions
         */

        UtilityHelper.tintWidget(instructionsEditText, Colors.colorBlack);

        /**
         * Init Adds More To Order
         */
        ItemClickSupport.addTo(FooterRecyclerView).
                setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The pager gets the whole loaded extra-product list as JSON, pages from
                        // load-more included, plus the tapped index.
                        Intent intent = new Intent(CheckOutOrder.this, AddToBasketPager.class);
                        intent.putExtra("itemsObject", new Gson().toJson(addMoreItems));
                        intent.putExtra("position", position);
                        // The category label is picked by the user language setting.
                        intent.putExtra("CategoryName", GlobalConstants.UserLanguage.equals("ar")? "طلبات جانبية مميزة" : "Signature Sides");
                        startActivity(intent);
                    }
                });
        /*
         * Init user's balance listener
         */
        redeemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box only changes the displayed totals here; its state is read again
                // when the order body is built.
                calculateEverything();
            }
        });
        /*
         * Listener On Promo EditText
         */
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field opens an input dialog that accepts 2 to 20 characters.
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterPromoCode_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.Submit_st)
                        .widgetColor(Colors.colorBlack)
                        .positiveColor(Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(Colors.colorBlack)
                        .inputRangeRes(2, 20, R.color.colorAccent)
                        .input(R.string.PromoCode_st, 0, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Setting the text fires the TextWatcher, which enables the
                                // button, and the code is then checked at once without a second
                                // tap.
                                promoEditText.setText(input);
                                promoButtonClick();
                            }
                        }).show();
            }
        });

        //Special instructionsEditText Listner to pop up
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st)
                        .widgetColor(Colors.colorBlack)
                        .positiveColor(Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(Colors.colorBlack)
                        .input(R.string.SpecialRequestCheckOut_st, 0, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // The entered text is read back when the order body is built.
                                instructionsEditText.setText(input);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * INIT UI VARIABLES
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        // TRANSCRIPT_MODE_NORMAL scrolls to the bottom on data changes only when the last item is
        // already in view.
        listviewCheckOut.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().
                getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     *-  ADAPTER METHOD
     */
    private void setAdapterList() {
        // The adapter is created once; later basket reloads hand it the new list. The listener and
        // totals are refreshed on every call.
        if (adapter == null) {
            adapter = new OrderAdapter(this, R.layout.order_items, items.getBasketItems());
            listviewCheckOut.setAdapter(adapter);
        } else {
            adapter.restart(items.getBasketItems());
        }
        adapter.setListener(this);
        // Totals depend on items, so they are recomputed each time the list changes.
        calculateEverything();
    }

    /**
     * Receives basket reads made with this activity as callback: after setup data arrives, on
     * later resumes, and after each deletion write with code 10. A null Data is shown as an empty
     * basket.
     */
    @Override
    public void GetApp_db(String Table, String Data, int Code) {
        if (Data != null) {
            /**
             *-  VIEWS VISIBILITY
             */
            listviewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
            /**
             *-  SET LIST ORDER ITEMS TO ADAPTER LIST AND FROM LOCAL DATA BASE
             */
            listType = new TypeToken<Basket>() {
            }.getType();
            // Each read parses a fresh Basket and replaces items.
            items = new Gson().fromJson(Data, listType);
            // Sorting by brand id, ignoring case, keeps lines of one brand together; row positions
            // from the adapter refer to this sorted order.
            Collections.sort(items.getBasketItems(), new Comparator<Basket.BasketItem>() {
                @Override
                public int compare(Basket.BasketItem p1, Basket.BasketItem p2) {
                    return p1.getItemBrandId().compareToIgnoreCase(p2.getItemBrandId());
                }
            });
            setAdapterList();
            // An empty basket still gets the adapter and totals first, then the list and bottom
            // bar are hidden behind the empty text.
            if (items.getBasketItems() == null || items.getBasketItems().size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listviewCheckOut.setVisibility(View.GONE);
            }
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                // Extra products are requested once per screen; a failed request leaves
                // addMoreItems null, so the next basket load tries again.
                if (addMoreItems == null || addMoreItems.getProductItems() == null) {
                    getAddMore();
                }
            }
        } else {
            /**
             *-  VIEWS VISIBILITY
             */
            listviewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void SetApp_db(String Table, int Code) {
        // Code 10 comes from deleteFromBasket; reading again after that write refreshes the list
        // and totals. Code 100, from emptying the basket, triggers nothing.
        if (Code == 10) {
            db.GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
        }
    }

    /**
     * First request of the screen. The basket is read only after it succeeds, since
     * calculateEverything needs its tax, balance and default fee; a null body or a failure closes
     * the screen.
     */
    private void getSetupData() {
        Call<OrderSetupItems> orderSetupItemsCall = RetrofitClient.getInstance(context).getAPIWorker().getOrderSetupData();
        orderSetupItemsCall.enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                if (response.body() != null) {
                    orderSetupItems = response.body();
                    // The setup fee serves as the delivery fee until an address is chosen.
                    deliveryResponse = orderSetupItems.getDeliveryFees();
                    if (orderSetupItems != null) {
                        db.GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Addresses are requested again on each resume while none have been received, e.g. after a
        // failed request.
        if (addressItems == null) {
            getUserAddress(false);
        }
        // On later resumes the basket is re-read so any change to the stored basket shows; on the
        // first resume setup data is still pending and getSetupData does the read.
        if (orderSetupItems != null) {
            new DataBaseAdapter().GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
        }
    }

    /**
     * GETTING ALL  ADDRESS
     */
    private void getUserAddress(boolean addnew) {
        Call<AddressItems> addressItemsCall = RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().getUserAddresses();
        addressItemsCall.enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                if (response.body() != null) {
                    addressItems = response.body();
                    // A body with isSucceeded false is still kept, so addressItems is no longer
                    // null and onResume stops retrying, but the spinner is not filled.
                    if (addressItems != null && addressItems.getIsSucceeded()) {
                        setAddressAdapterList();
                        if (addnew) {
                            // After an address is added, raw spinner position 1 is selected, which
                            // the listener maps to the first address of the reply.
                            addressSpinner.setSelection(1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {
            }
        });
    }

    /**
     * ADDRESS ADAPTER
     */
    private void setAddressAdapterList() {
        /**
         * Set up address names
         */
        if (addressItems.getAddresses() != null) {
            // The names are rebuilt in place, in the same order as the addresses, so a spinner row
            // maps straight to an address.
            if (addressNames != null) {
                addressNames.clear();
            }
            final int addressSize = addressItems.getAddresses().size();
            for (int i = 0; i < addressSize; i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            // A new adapter replaces the old one on every reload, along with the selection
            // listener below.
            addressAdapter = setSpinner(this, addressAdapter, addressNames, addressSpinner);
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // -1 is treated as the hint row: the choice is cleared and the delivery fee
                    // falls back to the setup default.
                    if (position == -1) {
                        addressId = "";
                        addressTxt.setText("");
                        /**
                         * Reset Delivery Fees
                         */
                        if (orderSetupItems != null)
                            deliveryResponse = orderSetupItems.getDeliveryFees();

                        /**
                         * Recalculate
                         */
                        calculateEverything();
                    } else {
                        if (addressItems.getAddresses() != null) {
                            // Addresses are indexed with the raw selected position minus one, e.g.
                            // raw position 2 picks the second address, index 1. That address's own
                            // delivery fee replaces the default.
                            addressId = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getId() + "";
                            addressTxt.setText(addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getCityName() +
                                    " , " + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress());
                            deliveryResponse = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getDeliveryFees();
                            /**
                             * Recalculate
                             */
                            calculateEverything();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Same reset as the hint row.
                    addressId = "";
                    addressTxt.setText("");
                    /**
                     * Reset Delivery Fees
                     */
                    if (orderSetupItems != null)
                        deliveryResponse = orderSetupItems.getDeliveryFees();

                    /**
                     * Recalculate
                     */
                    calculateEverything();
                }
            });
        }
    }

    /**
     * INIT ADDRESS SPINNER
     */
    private ArrayAdapter<String> setSpinner(Activity context, ArrayAdapter<String> adapter, ArrayList<String> countries, MaterialSpinner spinner) {
        // The adapter argument is only overwritten; callers must keep the returned adapter.
        adapter = new ArrayAdapter<String>(context, R.layout.spinner_item2, countries);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Clears any error shown on the spinner.
        spinner.setError(null);
        return adapter;
    }

    /**
     * postion indexes the sorted list the adapter shows. The stored JSON keeps its own order, so
     * the item's unique id is what links a row to its stored entry.
     */
    @Override
    public void OnClickDeleteFromBasket(final int postion) {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .negativeColor(Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteFromBasket(items.getBasketItems().get(postion).getItemUniqueId());
                    }
                }).show();
    }

    @Override
    public void OnClickProductImage(View v, int position) {
        Intent intent = new Intent(CheckOutOrder.this, ImageActivity.class);
        intent.putExtra("Title", items.getBasketItems().get(position).getItemName());
        intent.putExtra("ImageURL", items.getBasketItems().get(position).getItemURL());
        intent.putExtra("FromCheckOut", true);
        // From Lollipop on, the tapped view is passed as a shared element named image for the
        // transition; older versions start the screen plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(
                    intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(CheckOutOrder.this, v, "image").toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Reads the raw stored basket through a separate listener, drops entries whose ItemUniqueId
     * equals Id, and writes the rest back with code 10. That write reports to this activity, whose
     * SetApp_db re-reads the basket and so refreshes the list and totals.
     */
    private void deleteFromBasket(final String Id) {
        final JSONObject json = new JSONObject();
        db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String Table, String Data, int Code) {
                if (Data != null) {
                    if (Code == 0) {
                        JSONArray jsonarray = null;
                        try {
                            JSONObject obj = new JSONObject(Data);
                            jsonarray = obj.getJSONArray("BasketItems");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // equals compares the stored value with the String Id, so a match
                                // needs the stored id to be a string.
                                if (jsonobject.get("ItemUniqueId").equals(Id)) {
                                    jsonarray = RemoveJSONArray(jsonarray, i);
                                }
                            }
                            json.put("BasketItems", jsonarray);
                            // The stored count drops by one per call, whether one entry matched or
                            // none.
                            int currentCount = UtilityHelper.getIntPref("BasketNumber", CheckOutOrder.this);
                            UtilityHelper.putIntPref("BasketNumber", (currentCount - 1), CheckOutOrder.this);
                            db.SetApp("Basket", json.toString(), 10, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                        } catch (JSONException e) {
                        }

                    }
                }
            }

            // Only the read callback matters here; the write reports to the activity itself.
            @Override
            public void SetApp_db(String Table, int Code) {
            }

            @Override
            public void GetCache_db(String CacheTable, String Data, int Code) {
            }

            @Override
            public void SetCache_db(String Table, int Code) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Returns a new array without the element at pos and leaves the input as it is. For [a, b, c]
     * and pos 1 the result is [a, c]; a pos outside the range yields a full copy.
     */
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos) {
                    Njarray.put(jarray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }

    /**
     * CONTINUE TO CHECK OUT
     */
    private void countinueToCheckOut() {
        // Nothing is sent unless validation passes; each failing check shows its own dialog.
        if (ValidateCheckOut()) {
            /**
             * SHOW LOADING DIALOG
             */
            loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
            loading.show();
            // Ten-second timeout shared with promo validation; each reply path below removes it.
            handler.postDelayed(runnable, 10000);

            /**
             *-  GET ORDER DATA
             */
            RequestBody orderObject = setCheckOutEntity();
            // Built after validation, so addressId is set and the basket has at least one line.
            Call<DefaultResponse> addOrder = RetrofitClient.getInstance(context).getAPIWorker().addOrderWithOptions(orderObject);
            addOrder.enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, final Response<DefaultResponse> response) {
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // The local basket is emptied as soon as the server accepts, before
                            // the success dialog shows.
                            deleteOrderFromDataBase();
                            handler.removeCallbacks(runnable);
                            // The loading dialog stays 1.5 seconds more, then gives way to a
                            // success dialog that cannot be cancelled, so the screen is left only
                            // through one of its two buttons.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loading != null) loading.dismiss();
                                    new FancyGifDialog.Builder(CheckOutOrder.this)
                                            .setTitle(getResources().getString(R.string.PendingForReview_st))
                                            .setMessage(getResources().getString(R.string.TanksForOrder_st))
                                            .setNegativeBtnText(getResources().getString(R.string.Home_st))
                                            .setPositiveBtnBackground("#cf0a2c")
                                            .setPositiveBtnText(getResources().getString(R.string.OrderHistory_st))
                                            .setNegativeBtnBackground("#585555")
                                            .setGifResource(R.drawable.maqloba_order)
                                            .isCancellable(false)
                                            .OnPositiveClicked(new FancyGifDialogListener() {
                                                @Override
                                                public void OnClick() {
                                                    // Both buttons return to Master with
                                                    // REORDER_TO_FRONT and CLEAR_TOP and close this
                                                    // screen; only this one adds the CheckOutOrder
                                                    // extra.
                                                    Intent intent = new Intent(CheckOutOrder.this, Master.class);
                                                    intent.putExtra("CheckOutOrder", "CheckOutOrder");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .OnNegativeClicked(new FancyGifDialogListener() {
                                                @Override
                                                public void OnClick() {
                                                    Intent intent = new Intent(CheckOutOrder.this, Master.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                            .build();
                                }
                            }, 1500);
                        } else {
                            // A reply with isSucceeded false keeps the basket, so checkout can be
                            // tried again.
                            Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);
                            if (loading != null) loading.dismiss();
                        }
                    } else {
                        Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        handler.removeCallbacks(runnable);
                        if (loading != null) loading.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    // On failure the basket is kept as well; only a toast reports it.
                    handler.removeCallbacks(runnable);
                    Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    if (loading != null) loading.dismiss();
                }
            });

        }
    }


    /**
     * SET UP PROMO CODE
     */
    private void setUpPromoCode() {
        /*
         * Set Button Not enabled, if promo edit text is empty. Is Enable, else.
         */
        promoButton.setEnabled(false);
        // The button starts disabled and faded, as the field is empty.
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    promoButton.setEnabled(true);
                    // mutate gives the button its own drawable state, so the alpha change does not
                    // reach other views sharing that background.
                    promoButton.getBackground().mutate().setAlpha(255);
                } else {
                    // Setting empty text elsewhere, as deletePromoCode and status 5 do, passes
                    // through here too, hiding the icon and leaving the button disabled.
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);
                }
            }
        });
        /*
         * If promo button is pressed, show loading dialog and request for promo validation through promoButtonClick() method.
         */
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapped for deletePromoCode while a code is accepted, and restored by
                // deletePromoCode.
                promoButtonClick();
            }
        });

    }

    /**
     * IF PROMO CODE BUTTON CLICK
     */
    private void promoButtonClick() {
        // Runs only online and with text; both controls stay disabled while the request is out, so
        // the code cannot change mid-check.
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, false) && promoEditText.getText().toString().length() > 0) {
            promoButton.setEnabled(false);
            promoEditText.setEnabled(false);
            ErrorPromoText.setVisibility(View.GONE);
            ErrorPromoView.setVisibility(View.GONE);
            /**
             * SHOW LOADING DIALOG
             */
            loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
            loading.show();
            handler.postDelayed(runnable, 10000);

            /**
             *-  GET PROMO DATA
             */
            Call<PromoCodeModel> getPromoValidity = RetrofitClient.getInstance(context).getAPIWorker().getPromoValidity(promoEditText.getText().toString().trim(), 0.0);
            getPromoValidity.enqueue(new Callback<PromoCodeModel>() {
                @Override
                public void onResponse(Call<PromoCodeModel> call, Response<PromoCodeModel> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) loading.dismiss();
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // Only a succeeded reply replaces promoItems; a failed one leaves the
                            // previous value.
                            promoItems = response.body();
                            // Status values as the shown messages use them: 1 already used, 0
                            // expired, 2 and 3 invalid, 4 accepted, 5 below the minimum order
                            // amount. promoItems keeps the response whatever the status. Only
                            // status 4 is treated as an applied code in the totals, the checkout
                            // check and the order that is built.
                            switch (promoItems.getPromotionCodeStatus()) {
                                // A status not handled by any case leaves the button and field
                                // disabled, as set before the request.
                                case 1:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoUsed_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 0:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoExpired_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 4:
                                    promoButton.setEnabled(true);
                                    // While accepted, the field stays disabled and the button
                                    // becomes a cancel control that calls deletePromoCode.
                                    promoButton.setText(getResources().getString(R.string.cancel_st));
                                    promoButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deletePromoCode();
                                        }
                                    });
                                    promoImage.setBackgroundResource(R.drawable.true_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    // Totals change only for types 0 and 1, the two types
                                    // calculateEverything handles.
                                    if (promoItems.getPromotionType() == 0 || promoItems.getPromotionType() == 1) {
                                        calculateEverything();
                                    }
                                    break;
                                case 2:
                                case 3:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 5:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    // Emptying the field fires the TextWatcher, which disables the
                                    // button again after the enable above. promoItems keeps this
                                    // status-5 reply, so the checkout check for typed but
                                    // unsubmitted text no longer applies.
                                    promoEditText.setText("");
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.GONE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    // The dialog reads the minimum from this reply and the
                                    // currency from the first basket line.
                                    minimumOrderAmountDialog();
                                    break;
                            }
                        } else {
                            // isSucceeded false: the code is shown as not valid and both controls
                            // are re-enabled.
                            ErrorPromoText.setVisibility(View.VISIBLE);
                            ErrorPromoView.setVisibility(View.VISIBLE);
                            ErrorPromoText.setText(getResources().getString(R.string.PromoNotTrue_st));
                            promoButton.setEnabled(true);
                            promoEditText.setEnabled(true);
                            promoImage.setBackgroundResource(R.drawable.false_icon);
                            promoImage.setVisibility(View.VISIBLE);
                            promoButton.getBackground().setAlpha(255);
                            promoLinear.setVisibility(View.GONE);
                            promoEditText.getBackground().setAlpha(255);
                        }
                    } else {
                        // No body: controls are re-enabled and only a toast reports it, with no
                        // error line under the field.
                        promoButton.setEnabled(true);
                        promoEditText.setEnabled(true);
                        UtilityHelper.showToast(CheckOutOrder.this, "ServerError 1");
                    }
                }

                @Override
                public void onFailure(Call<PromoCodeModel> call, Throwable t) {
                    // Same recovery on failure, with a different toast.
                    handler.removeCallbacks(runnable);
                    if (loading != null) loading.dismiss();
                    promoButton.setEnabled(true);
                    promoEditText.setEnabled(true);
                    UtilityHelper.showToast(CheckOutOrder.this, "ServerError 2");
                }
            });
        }

    }

    /**
     * DELETE PROMO CODE
     */
    private void deletePromoCode() {
        // Undoes an accepted code: the button label and listener go back to validation, the field
        // is cleared and re-enabled, and totals are recomputed with no discount. The cleared text
        // leaves the button disabled until a new code is typed.
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        promoButton.getBackground().setAlpha(255);
        promoEditText.getBackground().setAlpha(255);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
        // Cleared before calculateEverything runs, so it sees no code.
        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        calculateEverything();
    }

    /**
     * IF USER DIDN't submit PROMO CODE CLICK
     */
    private void promoNotSubmittedDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.PromoCodeNotSubmitted_st))
                .content(getResources().getString(R.string.PromoCodeNotSubmittedDesc_st))
                .contentGravity(GravityEnum.CENTER)
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // The shake points at the button that submits the typed code.
                        YoYo.with(Techniques.Shake).playOn(promoButton);
                    }
                }).show();
    }

    /**
     * IF SUB TOTAL IS < PROMO CODE MIMIMUM
     */
    private void minimumOrderAmountDialog() {
        // Reached from the checkout button and from status 5; amounts use the first basket line's
        // currency unit.
        String content = getResources().getString(R.string.MinimumOrderAmountDesc_st) + " " + items.getBasketItems().get(0).getItemPriceUnit() + " " + promoItems.getMinimumOrderAmount();
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.MinimumOrderAmount_st))
                .content(content)
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * CALCULATE EVRYTHING
     */
    private void calculateEverything() {
        // Reset first, so an empty or unloaded basket leaves subTotalPrice at 0 for the checkout
        // minimum check.
        subTotalPrice = 0.0;
        /**
         * CALCULATE SUBTOTAL , GRAND TOTAL AND ORDER TOTAL
         */
        // items is null until setup data and the basket have loaded; an address chosen before
        // that changes no totals yet.
        if (items != null && items.getBasketItems() != null && items.getBasketItems().size() > 0) {
            /**
             * USER BALANCE RESULT
             */
            if (orderSetupItems.getUserBalance() > 0) {
                // A positive balance shows the redeem box and stores the amount deducted when it
                // is ticked.
                redeemCheckBox.setVisibility(View.VISIBLE);
                userBalanceRelativeLayout.setVisibility(View.VISIBLE);
                userBalance = orderSetupItems.getUserBalance();
                userBalanceTextView.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + userBalance);
            } else {
                redeemCheckBox.setVisibility(View.GONE);
                userBalanceRelativeLayout.setVisibility(View.GONE);
            }
            // Sums each line's stored total, a numeric string; e.g. 12.50 and 7.50 give 20.0.
            double totalPrice = 0;
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                // A line of a product with no price is stored without a total and adds nothing.
                if (items.getBasketItems().get(i).getItemTotalPrice() != null) {
                    totalPrice += Double.parseDouble(items.getBasketItems().get(i).getItemTotalPrice());
                }
            }
            totalPrice = UtilityHelper.round(totalPrice, 2);
            subTotalPrice = totalPrice;
            // All amounts on screen use the currency unit of the first line.
            subTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalPrice);
            // Only an accepted code (status 4) is applied, as in the order that is sent.
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4) {
                if (promoItems.getPromotionType() != null) {
                    promoLinear.setVisibility(View.VISIBLE);
                    if (promoItems.getPromotionType() == 0) {
                        promoLabel.setText(getResources().getString(R.string.Discount_st) + "(" + promoItems.getValue().intValue() + "%)");
                        // Example: 10% of 20.0 gives a discount of 2.0 and a promo total of 18.0.
                        double total = UtilityHelper.round(promoItems.getValue() / 100.0 * totalPrice, 2);
                        promoText.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + total);
                        totalPrice = totalPrice - total;
                        promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalPrice, 2));
                    } else if (promoItems.getPromotionType() == 1) {
                        promoLabel.setText(getResources().getString(R.string.Discount_st));
                        promoText.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + promoItems.getValue());
                        // A fixed amount at or above the sum brings it to 0 rather than below;
                        // e.g. 25 off 20.0 gives 0.0.
                        if (totalPrice <= promoItems.getValue()) {
                            totalPrice = 0;
                            promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalPrice);
                        } else {
                            totalPrice = totalPrice - promoItems.getValue();
                            promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalPrice, 2));
                        }
                    }
                }
            }
            /**
             * SUBSTRACT USER BALANCE FROM TOTAL PRICE IF USER ENABLE IN CHECKBOX
             */
            if (redeemCheckBox.isChecked()) {
                // The balance comes off after the discount and floors at 0; e.g. 18.0 less a
                // balance of 5.0 leaves 13.0.
                totalPrice -= userBalance;
                if (totalPrice < 0) totalPrice = 0;
            }
            /**
             * {SHOW GRAND TOTAL WITHOUT ADDING TAX AND DELIVERY FEES}
             */
            grandTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalPrice, 2));

            /**
             * TAX
             */
            double taxPrecentage = orderSetupItems.getTax();
            // The setup tax is a fraction; the label multiplies it by 100 and drops any decimal
            // part, e.g. 0.15 shows (15%).
            tax.setText("(" + (int) (taxPrecentage * 100) + "%)");
            taxTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(taxPrecentage * totalPrice, 2));
            // Tax applies to the amount after discount and balance: 13.0 at 0.15 adds 1.95, giving
            // 14.95.
            totalPrice = totalPrice + (taxPrecentage * totalPrice);

            /**
             * {SHOW DELIVERY FEES, OR A HINT WHEN NO ADDRESS IS SELECTED}
             */
            if (addressId.matches("")) {
                // With no address the delivery line shows a hint, while the total below still adds
                // deliveryResponse, which holds the setup default fee.
                delivery.setText(getResources().getString(R.string.selectArea_st));
                delivery.setTextColor(getResources().getColor(R.color.redColor));
            } else if (deliveryResponse == 0) {
                // A fee of exactly 0 is shown as free.
                delivery.setText(getResources().getString(R.string.Free_st));
                delivery.setTextColor(getResources().getColor(R.color.redColor));
            } else {
                delivery.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + deliveryResponse);
                delivery.setTextColor(getResources().getColor(R.color.gray));
            }

            /**
             * ORDER TOTAL INCLUDING TAX AND DELIVERY FEES
             */
            totalPrice = totalPrice + deliveryResponse;
            totalPrice = UtilityHelper.round(totalPrice, 2);
            // Example continued: 14.95 plus a fee of 3.0 gives an order total of 17.95.
            orderTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalPrice);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the address form reloads; true makes the reload select the first
        // address.
        if (requestCode == addNewAddressFlag && resultCode == Activity.RESULT_OK) {
            getUserAddress(true);
        }
    }

    /**
     * This screen works only through the GetApp and SetApp callbacks; the two cache callbacks do
     * nothing.
     */
    @Override
    public void GetCache_db(String CacheTable, String Data, int Code) {

    }

    @Override
    public void SetCache_db(String Table, int Code) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated in this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
