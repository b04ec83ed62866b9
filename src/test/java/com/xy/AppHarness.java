package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.xy.apiserver.ApiServer;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.network.NetworkConfig;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.widget.AccountDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its user would: the API stand-in on loopback with the API setting pointing at
 * it (call startServer from @BeforeClass, before MyApp is created), then boot() goes MyApp →
 * SplashActivity → the page's JS.hasWebgl("1") → MainActivity, which opens the first SDK screen.
 */
public final class AppHarness {
    /**
     * This is set by startServer, and every member that reads it relies on that having run.
     */
    public static ApiServer server;
    /**
     * This holds the MainActivity of the latest boot(), which the next boot() ends.
     */
    private static ActivityController<MainActivity> running;

    private AppHarness() {
    }

    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        // It is cleared again in stopServer, so later test classes do not inherit this address.
        System.setProperty(NetworkConfig.API_BASE_PROPERTY, server.baseUrl());
    }

    public static void stopServer() {
        // The property is cleared first, so nothing picks up the address of a stopped server.
        System.clearProperty(NetworkConfig.API_BASE_PROPERTY);
        server.stop();
    }

    /** Boots the app to MainActivity; the first SDK screen is then its next started activity. */
    public static ActivityController<MainActivity> boot() throws Exception {
        if (running != null) {
            // a new start of the app: the game activity of the previous one ends, as with a new process
            running.pause().stop().destroy();
            // and the login center starts over, waiting again for the start's one-key account
            XYLoginCenter.instance().initialized = false;
            // A fresh latch is needed because a latch already counted down to zero would let the
            // new start pass without waiting.
            XYLoginCenter.instance().initCountDownLatch = new CountDownLatch(1);
        }
        System.out.println("screen: " + RuntimeEnvironment.getApplication().getClass().getName());
        // This is granted before any screen starts, so code that checks it during the start sees
        // it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("screen: SplashActivity");
        // The splash WebView is found by type, with no id needed. Its "JS" bridge is the object
        // the page itself would call.
        WebView probe = find((ViewGroup) splash.get().getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(probe).getJavascriptInterface("JS");
        Method hasWebgl = bridge.getClass().getMethod("hasWebgl", String.class);
        // getMethod finds the public method, but invoking it still fails if the bridge class is
        // not public, unless access is opened.
        hasWebgl.setAccessible(true);
        hasWebgl.invoke(bridge, "1");
        idle(3);
        // The splash's start of MainActivity is only recorded. The activity is built here from the
        // intent it sent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("screen: MainActivity");
        idle(3);
        // This is kept so the next boot() can end this game activity.
        running = main;
        return main;
    }

    /** Starts the activity that from started last, as the system would, and returns it. */
    public static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        System.out.println("screen: " + intent.getComponent().getClassName());
        // The class comes from the intent's class name, so no compile-time reference to each
        // screen is needed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // This is kept so loginAgain can destroy the screens that have finished.
        STARTED.add(controller);
        return controller.get();
    }

    /** Lets the main looper run for the given seconds, with time for network answers to arrive. */
    public static void idle(int seconds) throws InterruptedException {
        // Each round sleeps 50 ms of real time for network threads, then advances the looper by
        // 250 ms. For example, idle(3) runs 12 rounds: 3 s of looper time and about 0.6 s of real
        // time.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The search is depth-first in child order. A group that matches is returned before its
     * children, and the result is null when nothing matches.
     */
    public static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T view(Activity activity, String id) {
        // This cast is unchecked, so a wrong T fails where the caller assigns the result, not
        // here.
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        return view;
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        screenshot(activity.getWindow().getDecorView(), path);
    }

    private static void screenshot(View root, String path) throws Exception {
        // The size is at least 1×1, because createBitmap rejects a zero size for a view not yet
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.exit (how the app ends itself) stopped; true if the step called it. */
    public static boolean exits(Step step) throws Exception {
        // A private type is used, so only this manager's exit is recognised and not other
        // SecurityExceptions.
        final class Exit extends SecurityException {
        }
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            step.run();
            return false;
        } catch (Throwable t) {
            // The whole cause chain is walked, because the exit may arrive wrapped, for example by
            // reflection or the looper.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof Exit) {
                    return true;
                }
            }
            // Anything else, a plain SecurityException included, goes back to the test.
            throw t;
        } finally {
            // The manager is reset to none, not to one installed before, whether or not exit was
            // caught.
            System.setSecurityManager(null);
        }
    }

    public static void screenshot(android.app.Dialog dialog, String path) throws Exception {
        screenshot(dialog.getWindow().getDecorView(), path);
    }

    /**
     * It is filled by next() and never emptied, so loginAgain also visits screens from earlier
     * boots.
     */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /**
     * From a logged-in game: the user has no saved account and logs out, so the login opens again
     * on XYLoginCenter's first screen (the login screen, or one-click login when it is on). The
     * screens that finished are destroyed first, as the system would.
     */
    public static Activity loginAgain(MainActivity main) throws Exception {
        // Only screens that are finishing and not yet destroyed are ended. Screens still showing
        // keep running.
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        AccountDao accounts = new AccountDao(main);
        // Every saved account is deleted, so logout has none to fall back on.
        for (AccountRecord record : accounts.loadAccounts()) {
            accounts.deleteAccount(record.getAccount());
        }
        XYLoginCenter.instance().logout(main);
        idle(1);
        return next(main);
    }

    /** A plain request to the API stand-in, as another device would send it; returns its result. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> api(String pathAndQuery) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + pathAndQuery).openStream(), "UTF-8")) {
            // Gson reads JSON objects as maps, so numbers in "result" come back as Double despite
            // the String type.
            return (Map<String, String>) new Gson().fromJson(in, Map.class).get("result");
        }
    }

    /** The text of the last toast (the SDK's toast layout or a plain one). */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The SDK's toast layout has a tv_content view. A plain toast has none, or no view at all,
        // and its text comes from the shadow instead.
        android.widget.TextView content = toast == null || toast.getView() == null ? null : view(toast.getView(), "tv_content");
        return content != null ? content.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A view inside root (a list row, a dialog) by its id name. */
    public static <T extends View> T view(View root, String id) {
        // The search stays below root, so an id repeated in several rows finds the one under this
        // root.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }
}
