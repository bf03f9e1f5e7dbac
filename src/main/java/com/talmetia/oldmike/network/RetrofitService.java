/*
 * Declares the app's server endpoints for Retrofit, which turns each method into a Call. The
 * annotation gives the HTTP method and a path relative to the client's base URL; @Path fills
 * placeholders, @Query appends URL parameters, and @Field entries form the body of methods marked
 * @FormUrlEncoded. All but the last method return the ApiResponse envelope, typed with a payload
 * when one is read and raw when only the status matters, so they fit MyRetrofitCallWrapper.
 * Several methods share one path and differ only in their fields.
 */
package com.talmetia.oldmike.network;

import com.talmetia.oldmike.model.Article;
import com.talmetia.oldmike.model.CategoriesResponse;
import com.talmetia.oldmike.model.CheckoutOption;
import com.talmetia.oldmike.model.DashboardData;
import com.talmetia.oldmike.model.GroupOrderResponse;
import com.talmetia.oldmike.model.HistoryResponsePage;
import com.talmetia.oldmike.model.Notification;
import com.talmetia.oldmike.model.OrderPlaceResponse;
import com.talmetia.oldmike.model.PayResponse;
import com.talmetia.oldmike.model.PreLoginFetch;
import com.talmetia.oldmike.model.PromoCodeUserResponse;
import com.talmetia.oldmike.model.PromocodesResponse;
import com.talmetia.oldmike.model.RLocation;
import com.talmetia.oldmike.model.RatesResponse;
import com.talmetia.oldmike.model.Restaurant;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.model.Vatresponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitService {

    /**
     * The static application-type header applies to this request only; the other login routes
     * declare none.
     */
    @FormUrlEncoded
    @Headers("application-type: customer")
    @POST("users/login")
    Call<ApiResponse<User>> login(@Field("email") String email, @Field("password") String password,
                                  @Field("device") String device, @Field("version") int version);

    /**
     * Guest registration is a GET, so device and version travel as query parameters, not a form
     * body.
     */
    @GET("users/register-guest")
    Call<ApiResponse<User>> loginAsGuest(@Query("device") String device, @Query("version") int version);

    @FormUrlEncoded
    @POST("users/facebook/login")
    Call<ApiResponse<User>> loginFb(@Field("facebook_token") String facebook_token,
                                    @Field("device") String device,
                                    @Field("version") int version);

    /**
     * privacy_policy is an int, which the form encoder writes as its decimal text.
     */
    @FormUrlEncoded
    @POST("users/register")
    Call<ApiResponse<User>> register(@Field("name") String name, @Field("email") String email,
                                     @Field("password") String password,
                                     @Field("password_confirm") String password_confirm,
                                     @Field("privacy_policy") int privacy_policy,
                                     @Field("version") int version,
                                     @Field("device") String device);

    @FormUrlEncoded
    @POST("users/change-password")
    Call<ApiResponse<User>> changePassword(@Field("user_id") long userId,
                                           @Field("old_password") String old_password, @Field("new_password") String new_password);

    @GET("categories/all")
    Call<ApiResponse<CategoriesResponse>> getCategories();

    @FormUrlEncoded
    @POST("promocodes/advertised")
    Call<ApiResponse<PromoCodeUserResponse>> getPromoCodesUser(@Field("user_id") Long user_id);

    /**
     * items carries the cart as one string serialised by the caller. The boxed customer_id and
     * shop_id are dropped from the form when null, while the int table_id is always sent.
     */
    @FormUrlEncoded
    @POST("orders/place")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<ApiResponse<OrderPlaceResponse>> placeOrder(@Field("type") String type,
                                                     @Field("customer_id") Long customerId,
                                                     @Field("items") String jsonArticles,
                                                     @Field("table_id") int tableId,
                                                     @Field("takeaway_time") String takeawayTime,
                                                     @Field("subtype") String subtype,
                                                     @Field("shop_id") Long shopId);

    /**
     * Typed overload of the pay endpoint; a null promo_code_id is left out of the form.
     */
    @FormUrlEncoded
    @POST("orders/pay")
    Call<ApiResponse<PayResponse>> orderPay(@Field("order_id") long orderId, @Field("promo_code_id") Long promo_code_id,
                                            @Field("source") String source,
                                            @Field("customer_id") long customer_id,
                                            @Field("payment_type") String payment_type);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("orders/preview-vats")
    Call<ApiResponse<Vatresponse>> vatsPreview(@Field("items") String articles);

    @GET("users/dashboard")
    Call<ApiResponse<DashboardData>> getDashboardInfo();

    @FormUrlEncoded
    @POST("products/show")
    Call<ApiResponse<Article>> getProduct(@Field("id") Long id);

    /**
     * Both category and page are path segments, e.g. category 7 and page 2 request
     * products/all/7/2.
     */
    @GET("products/all/{categoryId}/{page}")
    Call<ApiResponse<Article.ArticlePage>> getProducts(@Path("categoryId") long category,
                                                       @Path("page") int page);

    /**
     * Returns the bare envelope, so the caller sees only its status and text.
     */
    @GET("waiter/call")
    Call<ApiResponse> callWaiter(@Query("table_id") long tableId, @Query("shop_id") long shopId);

    @FormUrlEncoded
    @POST("rates/rating")
    Call<ApiResponse> placeRating(@Field("rate_ids") String rate_ids,
                                  @Field("ratings") String ratings,
                                  @Field("customer_id") long customer_id);

    @FormUrlEncoded
    @POST("rates/customer-ratings")
    Call<ApiResponse<RatesResponse>> getRates(@Field("customer_id") Long customer_id);

    /**
     * History is paged through the page query parameter.
     */
    @GET("orders/history")
    Call<ApiResponse<HistoryResponsePage>> getHistory(@Query("customer_id") long customerId, @Query("page") int page);

    /**
     * promo_code_id is a primitive long here, so unlike the typed pay call it is always sent.
     */
    @FormUrlEncoded
    @POST("promocodes/preview")
    Call<ApiResponse> promocodePreview(@Field("user_id") long user_id,
                                       @Field("items") String items,
                                       @Field("promo_code_id") long promo_code_id);

    @FormUrlEncoded
    @POST("promocodes/userspromocodes")
    Call<ApiResponse<PromocodesResponse>> getPromoCodes(@Field("user_id") Long user_id);

    /**
     * Same pay endpoint as the typed overload, with the form built from whatever keys the map
     * holds; Retrofit rejects null keys or values in it.
     */
    @FormUrlEncoded
    @POST("orders/pay")
    Call<ApiResponse> orderPay(@FieldMap Map<String, String> queryValue);

    @GET("settings/read")
    Call<ApiResponse<RLocation>> getLocation();

    /**
     * participant_id is always sent, and the language goes in a form field rather than a header.
     */
    @FormUrlEncoded
    @POST("push/register")
    Call<ApiResponse> registerToFcb(@Field("reg_id") String reg_id,
                                    @Field("participant_type") String participant_type,
                                    @Field("device") String device,
                                    @Field("default_language") String default_language,
                                    @Field("participant_id") long participant_id);
    /**
     * Paged by a page field in the form body, unlike the history endpoint, which pages by query.
     */
    @FormUrlEncoded
    @POST("push/history")
    Call<ApiResponse<Notification.NotificationPage>> getNotifications(@Field("id") long id,
                                                                      @Field("page") int page,
                                                                      @Field("type") String type,
                                                                      @Field("lang") String lang);

    /**
     * Mixes a path placeholder with a form field: the message id goes in the URL, the user id in
     * the body.
     */
    @FormUrlEncoded
    @POST("users/history-seen/{id}")
    Call<ApiResponse> seenSingleNotification(@Path("id") long pushMessageId,
                                             @Field("user_id") long userId);

    @FormUrlEncoded
    @POST("users/history-seen")
    Call<ApiResponse> seenNotifications(@Field("user_id") long user_id);

    @GET("users/privacy-policy")
    Call<ApiResponse<User>> getInfoAboutPrivacyPolicyForUser();

    /**
     * GET and POST share users/privacy-policy; the POST sends the int value to store.
     */
    @FormUrlEncoded
    @POST("users/privacy-policy")
    Call<ApiResponse<User>> setPrivacyPolicy(@Field("privacy_policy") int privacy_policy);

    @FormUrlEncoded
    @POST("users/password-reset")
    Call<ApiResponse<Object>> resetPassword(@Field("email") String email);

    /**
     * The path ends in a token segment, which AuthorizationInterceptor exempts from its 401
     * handling, so a rejected refresh comes back unchanged.
     */
    @FormUrlEncoded
    @POST("members/token")
    Call<ApiResponse<LoginResponse>> refreshToken(@Field("username") String username,
                                                  @Field("refresh_type") String refresh_type,
                                                  @Field("client_id") String client_id,
                                                  @Field("client_secret") String client_secret,
                                                  @Field("grant_type") String grant_type);


    @GET("members/{id}")
    Call<ApiResponse<User>> getMember(@Path("id") long memberId);

    @GET("prelogin/fetch")
    Call<ApiResponse<PreLoginFetch>> preLoginFetch(@Query("device") String device, @Query("version") int version);

    @FormUrlEncoded
    @POST("orders/availability-check")
    Call<ApiResponse> isOrderItemsAvailable(@Field("order_id") long orderId);

    @GET("orders/check")
    Call<ApiResponse<PayResponse>> checkPay(@Query("payment_request_token") String paymentRequestToken);

    @GET("restaurants/show")
    Call<ApiResponse<Restaurant>> showInfoAboutTheRestaurant();

    /**
     * Group ordering: create returns group data, while join and cancel name the group by
     * group_code and return only the envelope.
     */
    @FormUrlEncoded
    @POST("orders/create-group")
    Call<ApiResponse<GroupOrderResponse>> createGroup(@Field("customer_id") long customerId,
                                                      @Field("items") String jsonArticles,
                                                      @Field("shop_id") long shopId);

    @FormUrlEncoded
    @POST("orders/join-group")
    Call<ApiResponse> joinGroup(@Field("joiner_id") long joinerId,
                                @Field("items") String jsonArticles, @Field("group_code") String group_code,
                                @Field("shop_id") long shopId);

    @FormUrlEncoded
    @POST("orders/cancel-group")
    Call<ApiResponse> cancelGroupCode(@Field("owner_id") long ownerId,
                                      @Field("group_code") String group_code);

    @GET("orders/items")
    Call<ApiResponse<GroupOrderResponse>> getCart(@Query("id") long orderId);

    /**
     * orders/update serves several methods here. Each sends updateType plus its own fields, so
     * adding a variant means choosing the right field set.
     */
    @FormUrlEncoded
    @POST("orders/update")
    Call<ApiResponse<GroupOrderResponse>> sendArticleToCart2(@Field("id") long id, @Field("item") String jsonArticle,
                                                             @Field("updateType") String updateType);

    @GET("orders/checkout-options")
    Call<ApiResponse<CheckoutOption>> getCheckoutOptions(@Query("user_id") long user_id);

    /**
     * A null itemId is omitted from the form.
     */
    @FormUrlEncoded
    @POST("orders/update")
    Call<ApiResponse> delete(@Field("id") long id, @Field("item_id") Long itemId,
                             @Field("updateType") String updateType);

    @FormUrlEncoded
    @POST("orders/update")
    Call<ApiResponse> finishGroupOrder(@Field("id") long id, @Field("updateType") String updateType);

    @FormUrlEncoded
    @POST("orders/update")
    Call<ApiResponse> setTypeofOrder(@Field("id") long id, @Field("newValue") String newValue, @Field("table_id") int tableId,
                                     @Field("updateType") String updateType, @Field("subtype") String subtype);

    @FormUrlEncoded
    @POST("orders/update")
    Call<ApiResponse> sendArticleToCart(@Field("id") long id, @Field("item") String jsonArticle,
                                        @Field("updateType") String updateType);

    /**
     * An absolute URL replaces the base URL for this call only. The reply is read as a raw
     * ResponseBody, so the caller parses it itself; a null vaucherId is left out of the form.
     */
    @FormUrlEncoded
    @POST("https://payment.architrade.com/cgi-ssl/ticket_auth.cgi")
    Call<ResponseBody> orderDibsWithSavedCard(@Field("orderid") Long orderId,
                                              @Field("amount") int price,
                                              @Field("currency") String currency,
                                              @Field("fullreply") String fullreply,
                                              @Field("md5key") String md5key,
                                              @Field("merchant") String merchant,
                                              @Field("textreply") String textreply,
                                              @Field("ticket") String ticket,
                                              @Field("vaucherId") Long vaucherId);
}
