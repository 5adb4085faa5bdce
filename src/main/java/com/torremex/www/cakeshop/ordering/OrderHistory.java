/*
 * Shows the signed-in user's orders as a paged list that loads from cache first, then the network,
 * with pull-to-refresh, rating and reorder. onCreate asks DataBaseAdapter for the cached page 1.
 * GetCache_db shows any cached rows and then calls getHistoryData, which fetches page 1, replaces
 * the list and caches the body again. loadMore appends later pages to the same items object, gated
 * by currentPage and relatedLoading. Reorder runs as a chain of callbacks: fetch the order's
 * items, clear the basket (code 100), write the items (code 17), then open checkout.
 */
package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.cakeshop.BaseActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.database.ApiHelper;
import com.torremex.www.cakeshop.database.DataBaseAble;
import com.torremex.www.cakeshop.database.DataBaseAdapter;
import com.torremex.www.cakeshop.items.DataResponse;
import com.torremex.www.cakeshop.items.OrderHistoryItems;
import com.torremex.www.cakeshop.items.ReorderModel;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.Connectivity;
import com.torremex.www.cakeshop.utils.CustomExceptionHandler;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;
import com.torremex.www.cakeshop.utils.UiConstants;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DataBaseAble lets DataBaseAdapter call back into the *_db methods with the request code it was
 * given. OnCustomListClicked delivers row button taps as positions, which index
 * items.getUserOrderModel().
 */
public class OrderHistory extends BaseActivity implements DataBaseAble, SwipeRefreshLayout.OnRefreshListener, OrderHistoryAdapter.OnCustomListClicked {
    /**
     * Stays null until the first non-empty list; setAdapterList either builds it or restarts it.
     */
    private OrderHistoryAdapter adapter;
    /**
     * Number of the last page requested; it starts at 1 because getHistoryData always loads page
     * 1.
     */
    private int currentPage = 1;
    /**
     * True while a later page is in flight, or after an empty page has ended paging.
     */
    private boolean relatedLoading;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Every request posts runnable with a 7000 ms delay as a fallback that hides the progress bar.
     * A response or a failure removes it and hides the bar itself.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private ListView listview;
    /**
     * The orders on screen; click positions and the rating update index into its list, so it must
     * match the rows shown.
     */
    private OrderHistoryItems items;
    private Type listType;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Holds only the latest page fetched by loadMore before its orders are appended to items.
     */
    private OrderHistoryItems newleyItems;
    /**
     * Set when the reorder fetch returns and read by SetApp_db once the basket has been cleared.
     */
    private ReorderModel reorderModel;
    /**
     * Kept in a field because the confirm dialog's OK callback runs after onClickReorder has
     * returned.
     */
    private int ReorderOrderId;
    /**
     * These rate-dialog views are looked up again each time showOrderDialog runs; setRateUsEntity
     * reads the most recent ones.
     */
    private EditText FeedBackEdit;
    private RatingBar ratingBar;
    private LinearLayout RateUsContainer;
    private TextView rateUsDesc;
    /**
     * Request code that marks the basket-clear write, so SetApp_db can tell it from the final
     * write, code 17.
     */
    private int deleteFromDataBase = 100;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,OrderHistory.class,"OrderHistory"));
        setContentView(R.layout.activity_order_history);
        apiHelper = new ApiHelper(getApplicationContext());
        // Must run before the next line uses progressBar and before any cache callback touches the
        // views.
        initControls();

        //refresh progress
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OrderHistory_st,null);
        // Only "ar" and "en" change the arrow's direction; a null or other language keeps the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Request code 0; the result comes back through GetCache_db, which fetches page 1 from the
        // network whether or not the cache held anything.
        new DataBaseAdapter().GetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1", 0, this,apiHelper.App,apiHelper.Cache);

    }

    /**
     * Loads page 1 only; later pages come from loadMore. If the connectivity check fails, no
     * request is made and the refresh indicator is left as it is.
     */
    public void getHistoryData() {
       if(Dialogs.isConnectedDialog(this,true)) {
           swipeContainer.setRefreshing(true);
           progressBar.setVisibility(View.VISIBLE);
           handler.postDelayed(runnable, 7000);
           RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderHistory(1).enqueue(new Callback<OrderHistoryItems>() {
               @Override
               public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                   handler.removeCallbacks(runnable);
                   progressBar.setVisibility(View.GONE);
                   swipeContainer.setRefreshing(false);
                   // A null body, such as an HTTP error reply, leaves the list and the cache
                   // unchanged and shows no toast.
                   if (response.body() != null) {
                       items = response.body();
                       if(items != null) {
                           // When page 1 comes back empty, the empty text is shown and rows
                           // shown from the cache are dropped, as items no longer holds them.
                           if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0){
                               emptyText.setVisibility(View.GONE);
                               setAdapterList();
                           }else {
                               emptyText.setVisibility(View.VISIBLE);
                               // Dropping the adapter means the next non-empty load builds a new
                               // one instead of restarting a detached one.
                               adapter = null;
                               listview.setAdapter(null);
                           }

                           //set cache
                           // The whole page-1 body is cached, even an empty list. GetCache_db
                           // parses it back into the same type on the next launch.
                           new DataBaseAdapter().SetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1",new Gson().toJson(response.body()),0,null,apiHelper.App,apiHelper.Cache);
                       }
                   }

               }

               @Override
               public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                   handler.removeCallbacks(runnable);
                   progressBar.setVisibility(View.GONE);
                   swipeContainer.setRefreshing(false);
                   Toast.makeText(OrderHistory.this,getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
               }
           });
       }
    }

    /**
     * The first call builds the adapter around the current list of orders; later calls hand it the
     * list again through restart. Callers check that items and its list are non-null and non-empty
     * first.
     */
    private void setAdapterList() {
        if(adapter == null){
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items, items.getUserOrderModel(),this);
            listview.setAdapter(adapter);
        }
        else
             adapter.restart(items.getUserOrderModel());
       // Sets the row listener again even though the constructor already received this activity.
       adapter.setListener(this);
    }


    /**
     * The views come from activity_order_history. Registering the listener makes a pull gesture
     * call onRefresh.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);

        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this);

    }

    /**
     * Appends the next page to items. Unlike getHistoryData, it checks connectivity silently and
     * shows no dialog when offline.
     */
    public void loadMore() {
        // relatedLoading is false again after a page returns at least one order, or after a page
        // that could not be had (offline, failed, no body), which is asked again next time. An
        // empty page leaves it true and stops further paging. Example: pages 2 and 3 have rows and
        // page 4 is empty, so currentPage ends at 4 and loadMore returns at once from then on.
        if (relatedLoading) return;
        relatedLoading = true;
        // The page number advances before the connectivity check; an offline attempt takes it
        // back.
        currentPage++;

        if(Connectivity.isConnected(this)){
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable,7000);
            swipeContainer.setRefreshing(true);
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getOrderHistory(currentPage).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {

                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                        newleyItems = response.body();
                        if(newleyItems != null) {
                            // New orders go to the end of the existing list. The adapter is then
                            // refreshed, so positions already shown keep pointing at the same
                            // orders.
                            if (newleyItems.getUserOrderModel() != null && newleyItems.getUserOrderModel().size() >= 1) {
                                relatedLoading = false;
                                items.getUserOrderModel().addAll(newleyItems.getUserOrderModel());

                                if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                    setAdapterList();
                                }
                            }
                            else
                                relatedLoading = true;

                        }
                    } else {
                        // Undoing the increment makes the next call ask for the same page again.
                        relatedLoading = false;
                        currentPage--;
                    }

                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // A failure rolls back the same way as a missing body, but no toast is shown
                    // here.
                    relatedLoading = false;
                    currentPage--;
                }
            });
        } else {
            relatedLoading = false;
            currentPage--;
        }
    }

    @Override
    public void onRefresh() {
        // When offline, only the spinner the gesture started is stopped; the list and the paging
        // state stay as they were.
        if (Connectivity.isConnected(this)) {
            // Refresh restarts paging from page 1, also after paging had ended. getHistoryData
            // then replaces the appended pages.
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();
        } else {
            swipeContainer.setRefreshing(false);
        }
    }

    /*********
     ********** SetApp_db
     *********/

    @Override
    public void SetApp_db(String APIName, int requestCode) {
        // Reorder chain step three: the old order's items were fetched and the basket has been
        // cleared, so write them. Code 17 is step four: the items are in the basket, so open
        // checkout.
        if(requestCode == deleteFromDataBase)
        {
            // Builds one basket entry per returned item, in the order the server listed them.
            JSONArray value = new JSONArray();
            for (int i = 0; i < reorderModel.getData().size(); i++)
                value.put(addItemsToBasket(reorderModel.getData().get(i)));

            //add to basket all items and navigate to checkOut
            addToBasket(value);
        }else if(requestCode == 17){
            // Checkout opens only after the basket write has reported back, so it sees the
            // reordered items.
            Intent i = new Intent(OrderHistory.this, CheckOutOrder.class);
            startActivity(i);
        }

    }

    /*********
     ********** GetApp_db
     *********/

    @Override
    public void GetApp_db(String APIName, String APIResult, int requestCode) {

    }

    /*********
     ********** SetCache_db
     *********/

    @Override
    public void SetCache_db(String APIName, int requestCode) {

    }

    /*********
     ********** GetCache_db
     *********/

    @Override
    public void GetCache_db(String APIName, String APIResult, int requestCode) {

        // A null result means there is no cache entry yet. Either way a network fetch follows.
        if(APIResult != null)
        {
            // Parses the same OrderHistoryItems type that getHistoryData serialised with Gson.
            listType = new TypeToken<OrderHistoryItems>() {}.getType();
            items = new Gson().fromJson(APIResult,listType);
            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                emptyText.setVisibility(View.GONE);
                setAdapterList();
            }else
                emptyText.setVisibility(View.VISIBLE);
            // The cached rows stay visible until page 1 from the network replaces them.
            getHistoryData();
        }
        else
        {
            getHistoryData();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends layout inflation in this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }



    @Override
    public void OnClickViewOrder(int position) {
        Intent intent = new Intent(this,OrderDetails.class);
        // Passes the order's id under the key "Id"; OrderHistory itself does not read the result.
        intent.putExtra("Id",items.getUserOrderModel().get(position).getId());
        startActivity(intent);
    }

    @Override
    public void OnClickRateOrder(int position) {
        // The position is kept so that, after a successful send, this row can be marked as rated.
        showOrderDialog(items.getUserOrderModel().get(position).getId()+"",position);
    }

    @Override
    public void onClickReorder(int position) {
        ReorderOrderId = items.getUserOrderModel().get(position).getId();
        Reorder();
    }

    /**
     * Confirm dialog for reorder. OK fetches the order's items first; only then is the basket
     * cleared and refilled, so the reordered items replace its contents rather than join them, and
     * a fetch that can't be had leaves the basket as it was.
     */
    private void Reorder() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        getReorderData(ReorderOrderId);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets the stored basket count to 0 and writes an empty BasketItems array under the "Basket"
     * key, which empties the basket before the reorder items are added.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber",0,this);
        JSONObject field = new JSONObject();
        try {
            JSONArray emptyArray = new JSONArray();
            field.put("BasketItems",emptyArray);
            // The result comes back through SetApp_db with code 100, which writes the fetched items.
            new DataBaseAdapter().SetApp("Basket", field.toString(),deleteFromDataBase,this,apiHelper.App,apiHelper.Cache);
        } catch (JSONException e) {
        }

    }

    /**
     * A null body, for example an HTTP error, ends the chain without a toast and leaves the basket
     * untouched.
     */
    private void getReorderData(int OrderId) {
        if(Dialogs.isConnectedDialog(this,true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(this).getAPIWorker().reOrder(OrderId).enqueue(new Callback<ReorderModel>() {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    if (response.body() != null) {
                        reorderModel = response.body();
                        // Step two: clear the basket; SetApp_db then writes the items.
                        deleteOrderFromDataBase();
                    }
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    Toast.makeText(OrderHistory.this,getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Turns one reorder line into the basket entry format, storing every value as a string. The
     * brand and HasOptions are fixed and the options array is empty. ItemUniqueId reuses the item
     * id.
     */
    private JSONObject addItemsToBasket(ReorderModel.Datum datum) {

        JSONObject field = new JSONObject();
        JSONArray value = new JSONArray();
        try {
            field.put("ItemId", datum.getId() + "");
            field.put("ItemLabel", datum.getLabel() + "");
            field.put("ItemName", datum.getName() + "");
            field.put("ItemCategoryId", datum.getCategoryId() + "");
            field.put("ItemURL", datum.getUrl() + "");
            field.put("ItemPrice", datum.getPrice() + "");
            field.put("ItemPriceId", datum.getPriceId() + "");
            field.put("ItemPriceUnit", datum.getCurrencyAbbreviation() + "");
            field.put("ItemBrandId", "1");
            field.put("ItemBrandName", "theCakeShop");
            field.put("HasOptions", "false");
            // Writes an empty string when the instructions are missing; org.json's put with a null
            // value would remove the key instead.
            if(datum.getInstructions() != null)
                 field.put("ItemInstructions", datum.getInstructions());
            else
                field.put("ItemInstructions", "" );

            field.put("ItemQuantity", datum.getQuantity() + "");
            field.put("ItemUniqueId", datum.getId() + "");

            // The multiplication happens before the string concatenation, so price 10 and quantity
            // 2 are stored as the total 20 and not as "102".
            field.put("ItemTotalPrice", datum.getPrice() * datum.getQuantity() + "");
            field.put("itemOptions", value);

        } catch (JSONException e) {
        }

        return field;
    }

    /**
     * Wraps the entries as BasketItems and saves them with code 17, which makes SetApp_db open
     * checkout.
     */
    private void addToBasket(JSONArray value) {

        JSONObject field = new JSONObject();
        try {
            field.put("BasketItems",value);
        } catch (JSONException e) {
        }
        // Overwrites the whole Basket value, which deleteOrderFromDataBase had just emptied.
        new DataBaseAdapter().SetApp("Basket",field.toString(),17,this,apiHelper.App,apiHelper.Cache);
    }

    /**
     * The dialog cannot be cancelled, so only Send or Cancel closes it. Send posts the rating, and
     * on success marks the row at the given position as rated.
     */
    public void showOrderDialog(final String Id,final int position) {
        MaterialDialog alertDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        // The body is built when Send is pressed, from the rating and feedback
                        // views assigned after show().
                        RequestBody body = setRateUsEntity(Id);

                        RetrofitClient.getInstance(OrderHistory.this).getAPIWorker().rateOrder(body)
                                .enqueue(new Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                        // Retrofit calls onResponse for any HTTP reply, including
                                        // error codes, which are shown as a failure. Otherwise the
                                        // row is marked rated locally, without reloading the list.
                                        if (!response.isSuccessful()) {
                                            onFailure(call, null);
                                            return;
                                        }
                                        UtilityHelper.showToast(OrderHistory.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                        // Uses the position captured when the dialog opened; a
                                        // refresh in between could shift which order that index
                                        // points to.
                                        items.getUserOrderModel().get(position).setIsRated(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onFailure(Call<DataResponse> call, Throwable t) {
                                        Toast.makeText(OrderHistory.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }).build();
        // The window exists once build() returns, so its background and animation are set before
        // show().
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.show();
        // The custom view's children are looked up after show(), and the fields are updated for
        // this dialog.
        View view = alertDialog.getCustomView();
        if (view != null) {
            FeedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);

            RateUsContainer = view.findViewById(R.id.RateUsContainer);
            rateUsDesc = view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));

            // Tapping the container clears the feedback field's focus and hides the keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView == null) {
                        // A new View has no window token; it only keeps the call below from
                        // failing on a null view when nothing has focus.
                        focusedView = new View(OrderHistory.this);
                    }
                    //hide keyboard
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            });

        }
    }

    /**
     * Reads the latest rating and feedback views; for example, four stars become "4.0" and the
     * feedback is trimmed. A JSONException returns null as the body.
     */
    private RequestBody setRateUsEntity(String OrderId) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderId", OrderId);
            jsonObject.put("RateValue", "" + ratingBar.getRating());
            jsonObject.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }

    }


}
