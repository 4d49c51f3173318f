/*
 * Declares the tracking server's HTTP endpoints as a Retrofit interface, covering customers,
 * vehicles, device registration, control commands, reports and payments. Methods returning
 * Observable need a Retrofit instance built with the RxJava call adapter, which
 * NetworkUtil.getRetrofit adds; Call methods work with any instance. Factory.getInstance builds
 * one shared instance without that adapter or any auth header. The NetworkUtil variants add Basic
 * credentials or an access token to every request.
 */
package com.talralin.revotrack.rest;

import com.talralin.revotrack.rest.model.APIResponse;
import com.talralin.revotrack.rest.model.GCMRequest;
import com.talralin.revotrack.rest.model.GCMResponse;
import com.talralin.revotrack.rest.model.ServerVehicleResponse;
import com.talralin.revotrack.rest.model.VehicleDetailsResponse;
import com.talralin.revotrack.rest.model.detailedreport.DetailedResponse;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface APIService{

    /**
     * Default server root; NetworkUtil.apiUrl returns it unless the system property is set.
     * Retrofit requires a base URL that ends in '/'.
     */
    String API_URL = "http://203.0.113.10:3000/";
    String REGISTER = "register";
    String TOKEN = "token";
    String FORGOT = "reset";
    String EMAIL = "email";
    String BRAINTREE = "braintree";
    String GCM_REG_ID = "gcm_reg_id";

    /**
     * Paths without a leading slash, like this one, resolve relative to the base URL and keep any
     * path it has. Paths starting with '/' replace that path from the host root.
     */
    @GET("customers/{customerId}/vehicles")
    Observable<List<ServerVehicleResponse>> listVehicles(@Path("customerId") String customerId);

    @POST("customers/{customerId}/devices")
    Call<GCMResponse> registerDevice(@Path("customerId") String customerId, @Body GCMRequest gcmRequest);

    /**
     * Posts form fields to the server root; forgotPassword uses the same path, and the two differ
     * only in their form fields.
     */
    @FormUrlEncoded
    @POST("/")
    Call<APIResponse> registerCustomer(@Field("customerId") String customerId,
                                @Field("customerPass") String customerPass,
                                @Field("type") String type);

    /**
     * Sends no parameters: the credentials travel in the Authorization header that
     * NetworkUtil.getRetrofit(customerId, customerPass) adds to every request, so call login on
     * that instance.
     */
    @POST("authenticate")
    Observable<APIResponse> login();

    /**
     * Both values are path segments that Retrofit URL-encodes, so a registration id containing '/'
     * is sent as %2F and does not add a segment.
     */
    @POST("logout/{customerId}/{GCM_RegistrationId}")
    Observable<APIResponse> logout(@Path("customerId") String customerId,
                                   @Path("GCM_RegistrationId") String GCM_RegistrationId);

    @FormUrlEncoded
    @POST("/")
    Call<APIResponse> forgotPassword(@Field("customerId") String customerId,
                                     @Field("type") String type);

    @GET("/customers/{customerId}/vehicles/{vehicleId}")
    Call<VehicleDetailsResponse> getVehicleServerDetails(@Path("customerId") String customerId,
                                                    @Path("vehicleId") String vehicleId);

    /**
     * The start time is sent as a path segment string, so the caller chooses its format; Retrofit
     * encodes any reserved characters in it.
     */
    @GET("/customers/{customerId}/vehicles/{vehicleId}/detailreport/{startTimeDate}")
    Call<DetailedResponse> getDetailedReport(@Path("customerId") String customerId,
                                             @Path("vehicleId") String vehicleId,
                                             @Path("startTimeDate") String start);

    /**
     * Mixes path and form values: customerId goes into the URL, while vehicleId and command go
     * into the form body.
     */
    @FormUrlEncoded
    @POST("/customers/{customerId}/control")
    Call<APIResponse> sendControl(@Path("customerId") String customerId,
                                  @Field("vehicleId") String vehicleId,
                                  @Field("command") String command);

    /**
     * Argument order differs from addVehicle: here bleMargin follows blePassword, while in
     * addVehicle it comes last, so positional calls must follow each signature.
     */
    @FormUrlEncoded
    @PUT("/customers/{customerId}/vehicles/{vehicleId}")
    Call<APIResponse> updateVehicle(@Path("customerId") String customerId,
                               @Path("vehicleId") String vehicleId,
                               @Field("numberPlate") String numberPlate,
                               @Field("simcard") String simcard,
                               @Field("simpass") String simpass,
                               @Field("bleDeviceName") String bleDeviceName,
                               @Field("bleMacAddress") String bleMacAddress,
                               @Field("blePassword") String blePassword,
                               @Field("bleMargin") Integer bleMargin,
                               @Field("bleRSSI") Integer bleRSSI,
                               @Field("bleProximity") Boolean bleProximity);

    /**
     * The boxed Integer and Boolean arguments are written into the form body as their string form.
     */
    @FormUrlEncoded
    @POST("/customers/{customerId}/vehicles")
    Call<APIResponse> addVehicle(@Path("customerId") String customerId,
                            @Field("serverVehicleId") String serverVehicleId,
                            @Field("numberPlate") String numberPlate,
                            @Field("simcard") String simcard,
                            @Field("simpass") String simpass,
                            @Field("bleDeviceName") String bleDeviceName,
                            @Field("bleMacAddress") String bleMacAddress,
                            @Field("blePassword") String blePassword,
                            @Field("bleRSSI") Integer bleRSSI,
                            @Field("bleProximity") Boolean bleProximity,
                            @Field("bleMargin") Integer bleMargin);

    /**
     * Relative path, like listVehicles, unlike getVehicleServerDetails and updateVehicle, which
     * start with '/' and so ignore any path in the base URL.
     */
    @DELETE("customers/{customerId}/vehicles/{vehicleId}")
    Call<APIResponse> removeVehicle(@Path("customerId") String customerId,
                                     @Path("vehicleId") String vehicleId);

    @FormUrlEncoded
    @POST("/customers/{customerId}/verifypayment")
    Call<APIResponse> verifyPayment(@Path("customerId") String customerId,
                                     @Field("paymentId") String paymentId,
                                     @Field("paymentClientJson") String paymentClientJson);

    @FormUrlEncoded
    @POST("/customers/{customerId}/checkout")
    Call<APIResponse> postNonceToServer(@Path("customerId") String customerId,
                                        @Field("payment_method_nonce") String paymentMethodNonce,
                                        @Field("json") String json);

    @GET("/customers/{customerId}/client_token")
    Call<APIResponse> getBrainTreeClientToken(@Path("customerId") String customerId);

    /**
     * The URL argument fills one encoded path segment, so a value containing slashes stays within
     * that segment.
     */
    @GET("/email-verification/{URL}")
    Call<APIResponse> getEmailVerification(@Path("URL") String URL);

    /**
     * Holds one lazily created APIService shared by every caller of getInstance.
     */
    class Factory {
        private static APIService retrofit;

        public static APIService getInstance() {
            // Created on the first call and reused afterwards; the base URL is read only at that
            // point, so changing the revotrack.api_url property later does not affect this
            // instance.
            if(retrofit == null) {
                new GsonBuilder()
                        .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                        .create();

                // Only the Gson converter is added, with no call adapter, so use this instance for
                // the Call-returning methods and NetworkUtil.getRetrofit for the Observable ones.
                retrofit = new Retrofit.Builder()
                        .baseUrl(NetworkUtil.apiUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(APIService.class);
            }
            return retrofit;
        }
    }
}
