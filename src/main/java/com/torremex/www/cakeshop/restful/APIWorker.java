/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface; as SubFragment shows,
 * RetrofitClient supplies the implementation through getAPIWorker(). Each method only describes a
 * request: a path relative to the client's base URL, query parameters from @Query, per-call
 * headers from @Header, fixed headers from @Headers and a caller-built RequestBody from @Body.
 * Nothing is sent until the returned Call is enqueued or executed, and the response is converted
 * into the declared model type. Paged lists take a pageNumber, which SubFragment counts from 1.
 */
package com.torremex.www.cakeshop.restful;

import com.torremex.www.cakeshop.branches.BranchesDetailsItems;
import com.torremex.www.cakeshop.branches.BranchesListItems;
import com.torremex.www.cakeshop.items.AddToBasketNetworkItems;
import com.torremex.www.cakeshop.items.AddressItems;
import com.torremex.www.cakeshop.items.ApplicationVersion;
import com.torremex.www.cakeshop.items.AreaItems;
import com.torremex.www.cakeshop.items.BranchesLocation;
import com.torremex.www.cakeshop.items.BrandDetails;
import com.torremex.www.cakeshop.items.BrandsItems;
import com.torremex.www.cakeshop.items.CategoriesItems;
import com.torremex.www.cakeshop.items.CheckValidationCode;
import com.torremex.www.cakeshop.items.CityItems;
import com.torremex.www.cakeshop.items.ContactUsItems;
import com.torremex.www.cakeshop.items.CountriesItems;
import com.torremex.www.cakeshop.items.DataResponse;
import com.torremex.www.cakeshop.items.DefaultResponse;
import com.torremex.www.cakeshop.items.MyPointsItems;
import com.torremex.www.cakeshop.items.NotificationItems;
import com.torremex.www.cakeshop.items.OrderDetailItems;
import com.torremex.www.cakeshop.items.OrderHistoryItems;
import com.torremex.www.cakeshop.items.PointSchemaItems;
import com.torremex.www.cakeshop.items.ProductsItems;
import com.torremex.www.cakeshop.items.ProfileItems;
import com.torremex.www.cakeshop.items.PromoCodeModel;
import com.torremex.www.cakeshop.items.RedemptionRewardsModel;
import com.torremex.www.cakeshop.items.ReorderModel;
import com.torremex.www.cakeshop.items.RewardItems;
import com.torremex.www.cakeshop.items.SliderItems;
import com.torremex.www.cakeshop.items.UnreadNotificationModel;
import com.torremex.www.cakeshop.items.UserDataModel;
import com.torremex.www.cakeshop.items.UserLoyaltyItems;
import com.torremex.www.cakeshop.ordering.OrderSetupItems;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface APIWorker {

    /**
     * The three fixed headers are sent only with this call, together with the session token the
     * caller passes as a header.
     */
    @Headers({"UserType: 1", "UserDevicePlatform: 2", "NewMobileVersion: 11"})
    @GET("Security/Login")
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String SessionToken);

    /**
     * The int is sent as the resourceGroup query parameter; which groups exist is decided by the
     * server.
     */
    @GET("Common/GetSystemResource")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") int resourceGroup);

    //////////////////////////////////////////Sliders//////////////////////////////////////////////
    @GET("Product/GetSliderItems")
    Call<SliderItems> getSliderItems();

    //////////////////////////////////////////Brands//////////////////////////////////////////////
    @GET("Brand/GetBrandDetails")
    Call<BrandDetails> getBrandDetails(@Query("brandId") int brandId);

    /**
     * Like every paged endpoint here, this returns one page per call, and callers ask for the next
     * page themselves.
     */
    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(@Query("merchantId") int merchantId,
                                @Query("pageNumber") int pageNumber);

    @GET("Product/GetMostPopularItems")
    Call<ProductsItems> getGetMostPopularItems(@Query("brandId") int brandId,
                                               @Query("pageNumber") int pageNumber);

    @GET("Product/GetDailyDishItems")
    Call<ProductsItems> getDailyDishItems(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    //////////////////////////////////////////Branches//////////////////////////////////////////////
    @GET("Branch/GetBranches")
    Call<BranchesListItems> getBranchesByBrandId(@Query("merchantId") int merchantId,
                                                 @Query("pageNumber") int pageNumber);

    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") int branchId);

    /**
     * The coordinates go into the query string as decimal numbers, not in a body.
     */
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") double latitude,
                                              @Query("longitude") double longitude);

    /**
     * Takes the same parameters as getClosestBranches but uses a different path.
     */
    @GET("Branch/GetRestaurantClosestBranches")
    Call<BranchesLocation> getRestaurantClosestBranches(@Query("latitude") double latitude,
                                                        @Query("longitude") double longitude);

    //////////////////////////////////////////Products And Categories//////////////////////////////////////////////
    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId,
                                             @Query("pageNumber") int pageNumber);

    /**
     * Used by SubFragment for both the first and the later pages; the Java name parentCategoryId
     * is also the query name.
     */
    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") int parentCategoryId,
                                           @Query("pageNumber") int pageNumber);

    @GET("Product/GetCategoryItemsByCity")
    Call<ProductsItems> getCategoryItemsByCity(@Query("categoryId") int categoryId,
                                               @Query("pageNumber") int pageNumber);

    /**
     * These fixed header values are constants, so every call sends the same ones, whatever the
     * user's settings are.
     */
    @GET("Product/GetAlsoPeopleAddedItems")
    @Headers({"UserDevicePlatform: 2", "UserCity: 1", "NewMobileVersion: 11"})
    Call<ProductsItems> getAlsoPeopleAddedItems(@Query("brandId") int brandId,
                                                @Query("pageNumber") int pageNumber);

    @GET("Product/GetProductFullDetails")
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") int productId);

    /// Promo codes
    @GET("Order/CheckPromotionCode")
    Call<PromoCodeModel> getPromoValidity(@Query("promotionCode") String promotionCode,
                                          @Query("orderAmount") double orderAmount);

    /// Contact
    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries();

    /**
     * The caller builds the RequestBody, and its media type becomes the request's content type.
     */
    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(@Body RequestBody parameters);

    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(@Body RequestBody parameters);

    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo();

    ///////////////////// Order
    @GET("Order/GetOrderSetupData")
    Call<OrderSetupItems> getOrderSetupData();

    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(@Query("countryId") int countryId);

    /**
     * This PUT carries only a query parameter and no body.
     */
    @PUT("Profile/AddReferralCode")
    Call<DefaultResponse> putReferralCode(@Query("referralId") String referralId);

    @PUT("Profile/UpdateLanguage")
    Call<DefaultResponse> updateLanguage(@Query("languageId") int languageId);

    @GET("Common/GetAreasByCityId")
    Call<AreaItems> getAreasByCityId(@Query("cityId") int cityId);

    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") int cityId);

    @POST("Profile/TransferCustomerBalance")
    Call<DataResponse> postTransferPoints(@Body RequestBody parameters);

    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> postVerifyMobileNumber(@Body RequestBody parameters);

    /**
     * The temporary token goes in a per-call header; Retrofit leaves the header out when the value
     * is null.
     */
    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendSMS(@Header("TempSessionToken") String TempSessionToken);

    /**
     * This POST sends the code as a query parameter and the temporary token as a header, with no
     * body.
     */
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String verificationCode,
                                                @Header("TempSessionToken") String TempSessionToken);

    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewAddress(@Body RequestBody parameters);

    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses();

    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(@Query("id") int id);

    @POST("Order/AddOrder")
    Call<DefaultResponse> addOrderWithOptions(@Body RequestBody parameters);

    /**
     * The Java parameter is id, but the query name sent is branchId.
     */
    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") int id);

    @POST("Branch/CheckInResturantCustomer")
    Call<DefaultResponse> postCheckInResturantCustomer(@Body RequestBody parameters);

    ///////////////////// Order History
    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getOrderHistory(@Query("pageNumber") int PageNumber);

    @POST("Order/RateOrder")
    Call<DataResponse> rateOrder(@Body RequestBody parameters);

    @GET("Order/GetReorderDetails")
    Call<ReorderModel> reOrder(@Query("id") int id);

    ///////////////////// Rewards History
    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int PageNumber);

    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int PageNumber);

    ///////////////////// Barcode
    @GET("Profile/GetBarcodeUserData")
    Call<UserDataModel> getBarcodeUserData();

    //////////////////////// Notifications
    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int pageNumber);

    @GET("Notification/GetNumberofUnreadNotification")
    Call<UnreadNotificationModel> getUnreadNotificationNumber();

    /**
     * All notification ids travel as one string; no joining or formatting happens here, so the
     * caller must supply them in the form the server expects.
     */
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateNotificationStatus(@Query("notificationIds") String notificationIds);

    //////////////////////// Profile
    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData();

    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(@Body RequestBody parameters);

    //////////////////////// Tier
    @GET("Profile/GetProfileCurrentTier")
    Call<DataResponse> getProfileCurrentTier();

    ////////////////////////Error Log
    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> postException(@Body RequestBody parameters);

    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues();

    /**
     * Same path as getCitiesByCountry, but this one adds the countryId query.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") int countryId);

    /**
     * Calls the same path with no query at all, so the server's default applies.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountry();


    /**
     * Both numbers are sent as query parameters, and the server's reply is read as an
     * ApplicationVersion.
     */
    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") int applicationId,
                                                   @Query("currentVersionNumber") int currentVersionNumber);

    @GET("Profile/GetUserCode")
    Call<DataResponse> getUserCode();

    ///////// Redemption Rewards
    @GET("Reward/GetRedemptionRewards")
    Call<RedemptionRewardsModel> getRedemptionRewards();

    /**
     * The reward id is sent in the query string of a POST that has no body.
     */
    @POST("Reward/RedeemReward")
    Call<DefaultResponse> redeemReward(@Query("id") int id);

    /**
     * The token goes as the query parameter named updateNotificationToken, not as a header or
     * body.
     */
    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(@Query("updateNotificationToken")String token);

    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData();

    /**
     * The Java parameter id is sent as brandId, and results are paged like the other branch list.
     */
    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesListItems> getBranchesThatHasOrdering(@Query("brandId") int id, @Query("pageNumber") int pageNumber);


}
