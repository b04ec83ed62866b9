package com.xy.common.xysdk;

import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The login dialog's calls on the sdkv2 API: ts is the time in seconds, p the hex AES cipher of the
 * plain query (IV seed ts), etype "android"; the answers carry the encrypted result.
 */
public interface LoginApi {

    /**
     * encoded = true makes Retrofit send p as given, so the cipher must already be query-safe. The
     * same holds for every call here that takes p.
     */
    @GET("sdkv2/account/register")
    Observable<XYCommonResp<EData>> registerAccount(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);

    @GET("sdkv2/account/login")
    Observable<XYCommonResp<EData>> guestLogin(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);

    /** With neither code nor token it asks for an SMS code. */
    @GET("sdkv2/account/mobileLogin")
    Observable<XYCommonResp<EData>> mobileLogin(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);

    /**
     * Logs a phone account in again with its saved auto token.
     */
    @GET("sdkv2/account/autoMobileLogin")
    Observable<XYCommonResp<EData>> mobileLoginWithToken(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);

    /** Plain request, plain answer: a free account name and password. */
    @GET("sdkv2/account/getRegAccount")
    Observable<XYCommonResp<XYAccount>> fetchRegisterAccount();

    /** With an empty code it sends the SMS code; with a code it checks it. */
    @GET("sdkv2/account/sendMobileCode")
    Observable<XYCommonResp<EData>> sendMobilePassCode(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);

    @GET("sdkv2/profile/pwdSet")
    Observable<XYCommonResp<EData>> changePassword(@Query("ts") String ts, @Query(value = "p", encoded = true) String p, @Query("etype") String etype);
}
