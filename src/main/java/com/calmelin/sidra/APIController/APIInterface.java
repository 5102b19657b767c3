/*
 * Declares the server endpoints as Retrofit calls. Retrofit builds the implementation at runtime,
 * and nothing is sent until the caller runs the returned Call with execute() or enqueue(). Every
 * method except add_service is form-url-encoded: each @Field parameter becomes a name=value pair
 * in the POST body, and the path is resolved against the Retrofit instance's base URL. Each method
 * returns Call<ResponseBody>, so the caller must parse the raw body and close it. Every method
 * except setting and add_service sends a "mikhay" field first, and callers must supply it on each
 * call.
 */
package com.calmelin.sidra.APIController;

import com.calmelin.sidra.models.OrderRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    /**
     * This endpoint takes a single "test" field and no "mikhay" field, unlike the other form
     * endpoints.
     */
    @FormUrlEncoded
    @POST("setting")
    Call<ResponseBody> setting(
            @Field("test") String pam
    );

    @FormUrlEncoded
    @POST("main_page")
    Call<ResponseBody> main_page(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id
    );

    /**
     * All six registration values go as separate form fields. The server decides which of them may
     * be empty.
     */
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(
            @Field("mikhay") String mikhay,
            @Field("phone") String phone,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("city") String city,
            @Field("identifier_code") String identifier_code
    );

    /**
     * The Java name differs from the path: otp posts to "phone_otp". The action, phone, otp and
     * type values are passed through unchanged.
     */
    @FormUrlEncoded
    @POST("phone_otp")
    Call<ResponseBody> otp(
            @Field("mikhay") String mikhay,
            @Field("action") String action,
            @Field("phone") String phone,
            @Field("otp") String otp,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("get_service_category")
    Call<ResponseBody> get_service_category(
            @Field("mikhay") String mikhay
    );

    @FormUrlEncoded
    @POST("get_sub_service_category")
    Call<ResponseBody> get_sub_service_category(
            @Field("mikhay") String mikhay,
            @Field("cat_id") String cat_id
    );

    @FormUrlEncoded
    @POST("get_search_category")
    Call<ResponseBody> get_search_category(
            @Field("mikhay") String mikhay,
            @Field("title") String title
    );

    @FormUrlEncoded
    @POST("get_city")
    Call<ResponseBody> get_city(
            @Field("mikhay") String mikhay
    );

    /**
     * The int page is turned into its decimal string in the form body, so page 2 is sent as
     * "page=2". The same holds for the other paged calls.
     */
    @FormUrlEncoded
    @POST("get_wallet_page")
    Call<ResponseBody> get_wallet_page(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("get_norm_info")
    Call<ResponseBody> get_norm_info(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("get_master_info")
    Call<ResponseBody> get_master_info(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("get_favorite_master")
    Call<ResponseBody> get_favorite_master(
            @Field("mikhay") String mikhay,
            @Field("cat_id") String cat_id
    );

    @FormUrlEncoded
    @POST("get_questions")
    Call<ResponseBody> get_questions(
            @Field("mikhay") String mikhay,
            @Field("cat_id") String cat_id
    );

    @FormUrlEncoded
    @POST("check_discount_code")
    Call<ResponseBody> check_discount_code(
            @Field("mikhay") String mikhay,
            @Field("code") String code
    );

    @FormUrlEncoded
    @POST("norm_get_tickets")
    Call<ResponseBody> norm_get_tickets(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("norm_send_ticket")
    Call<ResponseBody> norm_send_ticket(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id,
            @Field("title") String title,
            @Field("description") String description
    );

    @FormUrlEncoded
    @POST("get_norm_service")
    Call<ResponseBody> get_norm_service(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("get_service_details")
    Call<ResponseBody> get_service_details(
            @Field("mikhay") String mikhay,
            @Field("service_id") String service_id
    );

    @FormUrlEncoded
    @POST("get_norm_cancell_reason")
    Call<ResponseBody> get_norm_cancell_reason(
            @Field("mikhay") String mikhay
    );

    /**
     * The cancellation sends a title and a description along with the service and user ids. The
     * service_id here comes before user_id, unlike set_score_service.
     */
    @FormUrlEncoded
    @POST("norm_cancell_service")
    Call<ResponseBody> norm_cancell_service(
            @Field("mikhay") String mikhay,
            @Field("service_id") String service_id,
            @Field("user_id") String user_id,
            @Field("title") String title,
            @Field("description") String description
    );

    /**
     * "code" is sent as given. check_discount_code is a separate call, and nothing here makes it
     * run first.
     */
    @FormUrlEncoded
    @POST("norm_pay_service")
    Call<ResponseBody> norm_pay_service(
            @Field("mikhay") String mikhay,
            @Field("service_id") String service_id,
            @Field("user_id") String user_id,
            @Field("code") String code
    );

    @FormUrlEncoded
    @POST("set_score_service")
    Call<ResponseBody> set_score_service(
            @Field("mikhay") String mikhay,
            @Field("user_id") String user_id,
            @Field("service_id") String service_id,
            @Field("score") String score,
            @Field("comment") String comment
    );

    @POST("add_service")
    Call<ResponseBody> add_service(
            @Body OrderRequest order
    );
}
