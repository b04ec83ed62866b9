package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.apiserver.ApiServer;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.NetworkConfig;
import com.xy.common.xysdk.util.AesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.Callback;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiProtocolTest {

    private static final TypeToken<XYCommonResp<EncryptedPayload>> ENCRYPTED = new TypeToken<XYCommonResp<EncryptedPayload>>() {
    };

    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(NetworkConfig.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(NetworkConfig.API_BASE_PROPERTY);
        server.stop();
    }

    @Test
    public void loginOfARegisteredAccountRoundTripsAndAWrongPasswordGivesTheServersMsg() throws Exception {
        String register = StringUtils.AESencryption(context, new StringBuilder("&account=player1&password=secret1"),
                "https://www.game-portal.example/sdkv2/account/register");
        XYCommonResp<EncryptedPayload> registered = new Gson().fromJson(
                Soul.loopGet(register).execute().body().string(), ENCRYPTED.getType());
        assertTrue(registered.msg, registered.isSuccess());

        Response<XYCommonResp<EncryptedPayload>> ok = get(login("secret1"), new JsonCallback<>(ENCRYPTED) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
            }
        });
        assertTrue(ok.body().msg, ok.body().isSuccess());
        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(ok.body().result.data, ok.body().result.key), XYUserInfo.class);
        assertEquals("player1", user.account);
        assertEquals("0", user.status);
        assertFalse(user.id.isEmpty());
        assertFalse(user.token.isEmpty());

        Response<XYCommonResp<EncryptedPayload>> wrong = get(login("secret2"), new JsonCallback<>(ENCRYPTED) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
            }
        });
        assertFalse(wrong.body().isSuccess());
        assertEquals("密码错误", wrong.body().msg);
        assertNull(wrong.body().result);

        // the login dialog's Retrofit call reaches the same stand-in
        String ts = "1700000000";
        String p = AesUtil.encrypt("onekeyname=player1&onekeypass=secret1&etype=android", StringUtils.APP_SECRET, ts);
        XYCommonResp<EData> guest = NetworkCenter.instance().createService(LoginApi.class)
                .guestLogin(ts, p, "android").toBlocking().first();
        assertTrue(guest.msg, guest.isSuccess());
        assertEquals("player1", new Gson().fromJson(AesUtil.decrypt(guest.result.data, StringUtils.APP_SECRET, guest.result.key),
                XYUserInfo.class).account);
    }

    @Test
    public void theApiSettingRedirectsUrlsAndLeavesThemAloneWhenUnset() {
        assertEquals(server.baseUrl() + "/sdkv2/profile/getUserStatus?a=1",
                NetworkConfig.apiUrl("https://api.example/sdkv2/profile/getUserStatus?a=1"));
        assertEquals(server.baseUrl(), NetworkConfig.getBuildUrl());
        assertTrue(StringUtils.AESencryption("a=1", "https://sdk-api.example/sdkv2/profile/verifyPwd")
                .startsWith(server.baseUrl() + "/sdkv2/profile/verifyPwd?ts="));

        System.clearProperty(NetworkConfig.API_BASE_PROPERTY);
        assertEquals("https://api.example/sdkv2/profile/getUserStatus?a=1",
                NetworkConfig.apiUrl("https://api.example/sdkv2/profile/getUserStatus?a=1"));
        assertEquals(NetworkConfig.MAIN_URL, NetworkConfig.getBuildUrl());
    }

    @Test
    public void aFailedCallOrABodyThatIsNotTheExpectedJsonReachesOnError() throws Exception {
        final List<String> calls = new ArrayList<>();
        Callback<XYCommonResp<EncryptedPayload>> callback = new JsonCallback<>(ENCRYPTED) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                calls.add("success");
            }

            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                calls.add("error");
            }
        };
        Response<XYCommonResp<EncryptedPayload>> page = get(server.baseUrl() + "/game/index.html", callback);
        assertNull(page.body());

        String closed = server.baseUrl();
        server.stop();
        server = ApiServer.start(0);
        assertNull(get(closed + "/sdkv2/sdkinit/sdkSettings", callback).body());
        assertEquals("[error, error]", calls.toString());
    }

    private String login(String password) {
        return StringUtils.AESencryption(context, new StringBuilder("&account=player1&password=" + password),
                "https://www.game-portal.example/sdkv2/account/login");
    }

    /** Runs the request through Soul and gives back what reached the callback on the main thread. */
    private static <T> Response<T> get(String url, final Callback<T> callback) throws InterruptedException {
        final List<Response<T>> delivered = new ArrayList<>();
        Soul.loopGet(url).execute(new Callback<T>() {
            @Override
            public T convertResponse(okhttp3.Response response) throws Exception {
                return callback.convertResponse(response);
            }

            @Override
            public void onSuccess(Response<T> response) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                callback.onSuccess(response);
                delivered.add(response);
            }

            @Override
            public void onError(Response<T> response) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                callback.onError(response);
                delivered.add(response);
            }
        });
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, delivered.size());
        assertNotNull(delivered.get(0));
        return delivered.get(0);
    }
}
