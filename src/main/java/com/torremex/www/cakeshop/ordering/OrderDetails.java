/*
 * Shows one placed order as a list of its items, with a header holding the order number, creation
 * date, time and status, and a footer of totals; the user can also rate or reorder it. onCreate
 * reads the order id from the intent and builds the views, then sends the order-details request;
 * its response fills the adapter, the footer and the header, in that order. Reorder is a chain of
 * steps: a confirm dialog, a reorder request, emptying the stored basket, then writing the fetched
 * items. Each basket write reports back through SetApp_db by its status code, and the second one
 * opens checkout. One shared handler and runnable hide the progress bar 7 seconds after a request
 * starts, if no response has come by then.
 */
package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.database.ApiHelper;
import com.torremex.www.cakeshop.database.DataBaseAble;
import com.torremex.www.cakeshop.database.DataBaseAdapter;
import com.torremex.www.cakeshop.items.DataResponse;
import com.torremex.www.cakeshop.items.OrderDetailItems;
import com.torremex.www.cakeshop.items.ReorderModel;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.CustomExceptionHandler;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;
import com.torremex.www.cakeshop.utils.UiConstants;
import com.torremex.www.cakeshop.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DataBaseAble to receive the results of basket writes; of its four callbacks only
 * SetApp_db has a body here.
 */
public class OrderDetails extends AppCompatActivity implements DataBaseAble {
    private Toolbar toolbar;
    private ListView listview;
    /**
     * Set in onCreate before initUI runs, because initUI passes what it refers to into the
     * uncaught-exception handler.
     */
    private WeakReference<Context> weakContext;
    private ProgressBar progressBar;
    /**
     * Created while the activity is being built on the main thread, so runnables posted to it run
     * there and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Assigned from the order-details response. The footer, the header and the rate and reorder
     * click handlers all read it, and these are set up only after it arrives.
     */
    private OrderDetailItems items;
    private OrderDetailsAdapter adapter;
    // Hides the progress bar if a request takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Order id read from the intent extra "Id". The details request uses it and the header shows
     * it.
     */
    private int id;
    private TextView OrderIdTxt, DateTxt, DeliveryDateTxt, orderStatusTxt;
    private LinearLayout ViewOrderLayout, RateOrderLayout, ReOrderLayout;
    private ImageView image;
    private TextView subTotal, grandTotal, delivery, tax, taxTotal, orderTotal;
    private LinearLayout addNewAddress;
    private MaterialMenuDrawable materialMenu;
    private LinearLayout RateUsContainer;
    private TextView rateUsDesc;
    private EditText FeedBackEdit;
    private RatingBar ratingBar;
    /**
     * Set from items.getId() when the reorder row is tapped, then read when the user confirms the
     * reorder dialog.
     */
    private int ReorderOrderId;
    private ImageView bigImage;
    private RelativeLayout bigRelative;
    /**
     * Holds the reorder response until the status-100 callback turns its data into basket entries.
     */
    private ReorderModel reorderModel;
    /**
     * Status code that tags the basket-emptying write. SetApp_db compares against it to tell that
     * write apart from the item write, which is tagged 17.
     */
    private int deleteFromDataBase = 100;
    private ApiHelper apiHelper;
    private CardView SpinnerCardView, promoCodeCardView, InstuctionsCardView;
    private EditText instructionsEditText;
    private LinearLayout AlsoAddedLayout;
    private TextView promoLabel, promoText, promoTotal;
    private LinearLayout promoLinear;
    private AppCompatCheckBox redeemCheckBox;
    private TextView userBalanceTextView, balanceLabelTextView;
    private RelativeLayout userBalanceRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weakContext = new WeakReference<Context>(this);
        // The id must be read before the request below, and initUI must run first because the
        // response callback writes into the views it looks up.
        getIntentData();
        initUI();
        apiHelper = new ApiHelper(this);
        // The details request is sent only when the connectivity check passes.
        if (Dialogs.isConnectedDialog(OrderDetails.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // The 7000 ms timeout only hides the progress bar. The request keeps running, and a
            // late response is still applied.
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(OrderDetails.this).getAPIWorker().getOrderDetails(id).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                    // The timeout is removed so it can't fire after the response has been handled.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {

                        items = response.body();
                        // An order that has no items leaves the list, header and footer unfilled.
                        if (items != null && items.getOrderItems() != null && items.getOrderItems().size() > 0) {
                            setAdapterList();
                            setFooterDetails();
                            setHeaderDetails();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OrderDetailItems> call, Throwable t) {
                    // The pending timeout is not removed here, so it is the timeout runnable that
                    // later hides the progress bar.
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });

        }

        // Tapping the full-screen overlay hides both the overlay and its enlarged image.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Not used by this screen; only SetApp_db acts on its result.
     */
    @Override
    public void SetCache_db(String action, int status) {

    }

    @Override
    public void GetApp_db(String key, String data, int status) {

    }

    /**
     * The two basket writes report back here, told apart by their status codes: 100 follows the
     * emptying of the basket, which happens only once the reorder items are fetched, so they are
     * written now, and 17 follows the write of the reordered items, which then opens checkout.
     */
    @Override
    public void SetApp_db(String action, int status) {
        if (status == deleteFromDataBase) {
            JSONArray basketItem = new JSONArray();
            // Builds one basket entry for each fetched item, kept in the order of the response.
            for (int i = 0; i < reorderModel.getData().size(); i++) {
                basketItem.put(addItemsToBasket(reorderModel.getData().get(i)));
            }
            addToBasket(basketItem);
        } else if (status == 17) {
            startActivity(new Intent(OrderDetails.this, CheckOutOrder.class));
        }
    }

    @Override
    public void GetCache_db(String key, String data, int status) {

    }


    private void getIntentData() {
        // The launching intent must carry extras. By Bundle's rules, a missing "Id" key reads as
        // 0.
        id = getIntent().getExtras().getInt("Id");
    }


    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This sets the default handler for every thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(weakContext.get(), OrderDetails.class, "OrderDetails"));
        // The layout must be set before initControls, because initControls looks up views inside
        // it.
        setContentView(R.layout.activity_order_details);
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        // Only "ar" turns on right-to-left for the menu icon and only "en" turns it off; any other
        // value, or null, leaves the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // Shown as a back arrow, and tapping it calls finish() to close the screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.OrderStatus_st));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header and footer are added here, before setAdapterList sets the adapter. The header
        // reuses the order_history_items row layout, and its fields are looked up inside that
        // inflated view, not in the activity.
        View footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_footer, null, false);
        listview.addFooterView(footerView);
        View headerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(headerView);

        OrderIdTxt = headerView.findViewById(R.id.OrderIdTxt);
        DateTxt = headerView.findViewById(R.id.DateTxt);
        DeliveryDateTxt = headerView.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = headerView.findViewById(R.id.orderStatusTxt);
        ViewOrderLayout = headerView.findViewById(R.id.ViewOrderLayout);
        RateOrderLayout = headerView.findViewById(R.id.RateOrderLayout);
        ReOrderLayout = headerView.findViewById(R.id.ReOrderLayout);
        image = headerView.findViewById(R.id.image);

        subTotal = footerView.findViewById(R.id.subTotal);
        grandTotal = footerView.findViewById(R.id.grandTotal);
        delivery = footerView.findViewById(R.id.delivery);
        tax = footerView.findViewById(R.id.tax);
        taxTotal = footerView.findViewById(R.id.taxTotal);
        orderTotal = footerView.findViewById(R.id.orderTotal);
        addNewAddress = footerView.findViewById(R.id.addNewAddress);
        SpinnerCardView = footerView.findViewById(R.id.SpinnerCardView);
        InstuctionsCardView = footerView.findViewById(R.id.InstuctionsCardView);
        instructionsEditText = footerView.findViewById(R.id.instructionsEditText);
        AlsoAddedLayout = footerView.findViewById(R.id.AlsoAddedLayout);
        promoCodeCardView = footerView.findViewById(R.id.promoCodeCardView);
        promoLabel = footerView.findViewById(R.id.promoLabel);
        promoText = footerView.findViewById(R.id.promoText);
        promoTotal = footerView.findViewById(R.id.promoTotal);
        promoLinear = footerView.findViewById(R.id.promoLinear);
        redeemCheckBox = footerView.findViewById(R.id.redeemCheckBox);
        userBalanceTextView = footerView.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footerView.findViewById(R.id.balanceLabelTextView);
        userBalanceRelativeLayout = footerView.findViewById(R.id.userBalanceRelativeLayout);


        // Hides the promo-code, spinner, instructions and also-added sections of the shared footer
        // layout, so this footer shows totals only.
        promoCodeCardView.setVisibility(View.GONE);
        SpinnerCardView.setVisibility(View.GONE);
        InstuctionsCardView.setVisibility(View.GONE);
        AlsoAddedLayout.setVisibility(View.GONE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner's indeterminate drawable with black.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
    }

    private void setFooterDetails() {
        // The tax rate arrives as a fraction: 0.15 shows as (15%). The int cast truncates, so
        // 0.075 gives 7.5 and shows as (7%).
        int taxPercent = (int) (items.getTax() * 100);
        this.tax.setText("(" + taxPercent + "%)");
        this.delivery.setText(items.getCurrencyAbbreviation() + " " + this.items.getDeliveryFees());

        // Any non-zero discount, negative ones included, takes the discount path.
        if (items.getDiscountAmount().doubleValue() != 0.0) {
            calculateItemsPriceAfterDiscount();
        } else {
            calculateItemsPrice();
        }

        // The redeem checkbox is always hidden on this screen.
        redeemCheckBox.setVisibility(View.GONE);

        // When redemption is used, this overwrites the grand total set by either calculation
        // above. For example, a subtotal of 50, a discount of 10 and a redemption of 5 show 35.
        if (items.getRedemptionAmount() > 0.0) {
            userBalanceRelativeLayout.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(items.getCurrencyAbbreviation() + " " + items.getRedemptionAmount());
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));
            double totalAmountAfterRedemption = UtilityHelper.round(items.getSubTotalAmount(), 2) - items.getDiscountAmount()
                    - items.getRedemptionAmount();
            grandTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(totalAmountAfterRedemption, 2));
        }

        else {
            userBalanceRelativeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Fills the footer when a discount applies. It makes the discount row visible with its amount,
     * then shows the subtotal, the discounted total and the grand total. Tax and the order total
     * are shown as the server sent them, not recomputed from these figures.
     */
    private void calculateItemsPriceAfterDiscount() {

        promoLabel.setText(getResources().getString(R.string.Discount_st));
        promoText.setText(items.getCurrencyAbbreviation() + " " + items.getDiscountAmount());
        promoLinear.setVisibility(View.VISIBLE);
        double subTotalAmount = UtilityHelper.round(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalAmount);

        // The grand total below reuses subTotalAmount. A subtotal of 50 with a discount of 10
        // shows 40 in both places. When the discount is at least the subtotal, both show 0.0.
        if (subTotalAmount <= items.getDiscountAmount()) {
            subTotalAmount = 0.0;
            promoTotal.setText(items.getCurrencyAbbreviation() + " 0.0");
        } else {
            subTotalAmount = subTotalAmount - items.getDiscountAmount();
            promoTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(subTotalAmount, 2));

        }
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(subTotalAmount, 2));
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getTaxAmount(), 2));

        // The order total is the server's total amount rounded to 2 places. It is not the sum of
        // the rows above.
        double total = UtilityHelper.round(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + total);

    }


    /**
     * Footer for an order with no discount: the grand total equals the rounded subtotal, and the
     * promo row's visibility is left unchanged.
     */
    private void calculateItemsPrice() {

        double subTotalAmount = UtilityHelper.round(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalAmount);
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalAmount);
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getTaxAmount(), 2));

        double total = UtilityHelper.round(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + total);

    }

    /**
     * The order number shown is the id from the intent, while the rate and reorder actions use
     * items.getId() from the response.
     */
    private void setHeaderDetails() {
        OrderIdTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + id);
        DateTxt.setText(getResources().getString(R.string.CreationDate_st) + " " + setCorrectDate(items.getCreationDate()));
        DeliveryDateTxt.setText(getResources().getString(R.string.CreationTime_st) + " " + setCorrectTimeZone(items.getCreationDate()));
        showStatus(this, items.getStatus(), items.getIsRated(), image, orderStatusTxt, RateOrderLayout);
        RateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating request takes the order id as a string.
                showOrderDialog(items.getId() + "");
            }
        });

        ReOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReorderOrderId = items.getId();
                Reorder();
            }
        });

    }

    /**
     * Shows an order's status text and icon, here in the header and in each order history row.
     * The rate option is hidden first, so that only a closed (status 6), unrated order shows it. A
     * status outside 1 to 6 leaves the image and status text unchanged.
     */
    static void showStatus(Context context, int status, boolean isRated, ImageView image, TextView orderStatusTxt, View RateOrderLayout) {
        RateOrderLayout.setVisibility(View.GONE);
        switch (status) {
            case 1:
                // Picasso loads each status drawable into the shared image view, replacing
                // whatever that view showed before.
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(context.getString(R.string.PendingForReview_st));
                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(image);
                orderStatusTxt.setText(context.getString(R.string.Approved_st));
                break;
            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderInKitchen_st));
                break;
            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderReadyForDelivery_st));
                break;
            case 5:
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderIsCanceled_st));
                break;
            case 6:
                if (!isRated)
                    RateOrderLayout.setVisibility(View.VISIBLE);

                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderIsClosed_st));
                break;
        }
    }

    /**
     * The first call creates the adapter and attaches it. Later calls pass the new items and order
     * to the same adapter through restart.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(OrderDetails.this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getOrderItems(), items);
        }

    }

    /**
     * Replaces the T between date and time with a space so the text fits the "yyyy-MM-dd kk:mm:ss"
     * pattern, where kk is the hour from 1 to 24. It parses in the device's zone and locale, then
     * passes the millis as a string to convertDate for "yyyy-MMM-dd". A string that can't be
     * parsed shows the current date.
     */
    static String setCorrectDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        long millis = 0;
        String dateInString = "";
        // A null date gives an empty string.
        if (date != null) {
            String spacedDate = date.replace("T", " ");
            try {
                millis = sdf.parse(spacedDate.trim()).getTime();
            } catch (ParseException ex) {
                millis = System.currentTimeMillis();
            }
            dateInString = UtilityHelper.convertDate(String.valueOf(millis), "yyyy-MMM-dd");
        }
        return dateInString;
    }

    /**
     * Parses the same way as setCorrectDate, adds the zone offset and formats the result as "h:mm
     * a". A string that can't be parsed shows the current time, with no offset added.
     */
    static String setCorrectTimeZone(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        long millis = 0;
        String dateInString = "";
        if (date != null) {
            String spacedDate = date.replace("T", " ");
            try {
                millis = sdf.parse(spacedDate.trim()).getTime();
                // The offset is taken for the current moment, not for the order date. A +5:30 zone
                // adds 5 hours 30 minutes.
                long offsetInMillis = tz.getOffset(now.getTime());
                millis += offsetInMillis;
            } catch (ParseException ex) {
                millis = System.currentTimeMillis();
            }
            dateInString = UtilityHelper.convertDate(String.valueOf(millis), "h:mm a");
        }
        return dateInString;
    }

    /**
     * Opens a rating dialog that can't be cancelled by tapping outside. Send posts the rating for
     * OrderId; cancel just closes the dialog. The phone vibrates for 750 ms as the dialog appears.
     */
    public void showOrderDialog(final String OrderId) {
        MaterialDialog DialogMessage = new MaterialDialog.Builder(this)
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
                    public void onPositive(MaterialDialog dialog) {
                        // setRateUsEntity returns null if building the JSON throws.
                        RequestBody entity = setRateUsEntity(OrderId);
                        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().rateOrder(entity)
                                .enqueue(new Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                        // Retrofit calls onResponse for any HTTP status; an error
                                        // status is shown as a failure, and only a saved rating
                                        // marks the order rated and hides the option.
                                        if (!response.isSuccessful()) {
                                            onFailure(call, null);
                                            return;
                                        }
                                        UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                        // Marks only the in-memory order as rated.
                                        items.setIsRated(true);
                                        RateOrderLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFailure(Call<DataResponse> call, Throwable t) {
                                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                    }
                                });


                    }
                })
                .build();

        // The background colour and the enter and exit animation are set on the dialog window
        // before it is shown.
        DialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        DialogMessage.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        DialogMessage.show();

        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(750);

        // The rating bar and feedback field are stored in fields here because setRateUsEntity
        // reads them when Send is pressed. This runs on the main thread right after show(), before
        // the user can tap Send.
        final View customView = DialogMessage.getCustomView();
        if (customView != null) {
            FeedBackEdit = customView.findViewById(R.id.FeedBackEdit);
            ratingBar = customView.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);
            RateUsContainer = customView.findViewById(R.id.RateUsContainer);
            rateUsDesc = customView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping outside the text field clears its focus and hides the keyboard. If no view
            // has focus, a new unattached View supplies the token for hideSoftInputFromWindow.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(OrderDetails.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }


    /**
     * Builds the rating JSON with every value as a string: the order id, the rating as a float
     * string (4 stars gives "4.0") and the trimmed feedback text. It returns null if a JSON put
     * throws.
     */
    private RequestBody setRateUsEntity(String OrderId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("OrderId", OrderId);
            jsonObject.put("RateValue", ratingBar.getRating() + "");
            jsonObject.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());


            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
        }
        return null;

    }

    /**
     * Asks the user to confirm. OK closes the dialog and fetches the order's items for reordering;
     * cancel only closes the dialog.
     */
    private void Reorder() {
        new MaterialDialog.Builder(OrderDetails.this)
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
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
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
     * Second step of reorder, once its items are fetched. The stored basket is replaced by an
     * empty "BasketItems" array and the basket count is reset to 0; the status-100 callback then
     * writes the items, so a fetch that can't be had leaves the basket as it was.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber", 0, this);
        try {
            JSONObject keyObject = new JSONObject();
            JSONArray valArray = new JSONArray();
            keyObject.put("BasketItems", valArray);
            new DataBaseAdapter().SetApp("Basket", keyObject.toString(),
                    deleteFromDataBase, this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException e) {
        }
    }

    /**
     * Uses the same connection check and 7 second progress timeout as the details request. Only a
     * non-null body moves on to emptying the basket, so an empty response ends the chain with the
     * basket untouched.
     */
    private void getReorderData(int reOrderId) {
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);

            RetrofitClient.getInstance(this).getAPIWorker().reOrder(reOrderId).enqueue(new Callback<ReorderModel>() {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        reorderModel = response.body();
                        deleteOrderFromDataBase();
                    }
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Maps one fetched item to a basket entry, storing every value as a string; string
     * concatenation turns a null label or name into "null". ItemUniqueId repeats the item id, the
     * brand fields are fixed for every item, and each entry has no options and empty instructions.
     */
    private JSONObject addItemsToBasket(ReorderModel.Datum item) {
        JSONObject itemObject = new JSONObject();
        JSONArray itemsOptions = new JSONArray();

        try {

            itemObject.put("ItemId", "" + item.getId());
            itemObject.put("ItemLabel", "" + item.getLabel());
            itemObject.put("ItemName", "" + item.getName());
            itemObject.put("ItemCategoryId", "" + item.getCategoryId());
            itemObject.put("ItemURL", "" + item.getUrl());
            itemObject.put("ItemPrice", "" + item.getPrice());
            itemObject.put("ItemPriceId", "" + item.getPriceId());
            itemObject.put("ItemPriceUnit", "" + item.getCurrencyAbbreviation());
            itemObject.put("ItemBrandId", "1");
            itemObject.put("ItemBrandName", "tamam");
            itemObject.put("HasOptions", "false");
            itemObject.put("ItemInstructions", "");
            itemObject.put("ItemQuantity", "" + item.getQuantity());
            itemObject.put("ItemUniqueId", "" + item.getId());


            double price = item.getPrice();
            int quantity = item.getQuantity();
            // Line total is unit price times quantity: 12.5 times 3 is stored as "37.5".
            double itemTotalPrice = price * quantity;
            itemObject.put("ItemTotalPrice", String.valueOf(itemTotalPrice));
            itemObject.put("itemOptions", itemsOptions);


        } catch (JSONException e) {
        }
        return itemObject;
    }

    /**
     * Writes the whole array under "BasketItems", in place of the basket that was just emptied.
     * The status code 17 makes SetApp_db open checkout next.
     */
    private void addToBasket(JSONArray basketItems) {
        JSONObject keyObject = new JSONObject();
        try {
            keyObject.put("BasketItems", basketItems);
        } catch (JSONException e) {

        }
        new DataBaseAdapter().SetApp("Basket", keyObject.toString(),
                17, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to the views inflated on this
     * screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
