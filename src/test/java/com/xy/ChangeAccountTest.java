/*
 * Checks the account switcher shown at start-up when the saved logout flag is set. Tests seed
 * accounts through AutoLoginTest.save and read the shown account and the drop-down rows by
 * resource name. Picks, logins and deletions are then checked against both the screen and the
 * stored records. openList must run before a row is clicked or deleted, since rows are read only
 * after the list is opened and laid out.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 8: after a logout the switcher lists the saved accounts newest first; pick, log in, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAccountTest extends AppTest {

    /** Boots with the user logged out, so the first screen is the switcher. */
    private static Activity switcher(MainActivity[] main) throws Exception {
        // With the logout flag set, boot shows XYChangeAccountActivity first rather than the auto
        // login; the array hands MainActivity back to the caller.
        PreferenceUtils.setUserLogout(RuntimeEnvironment.getApplication(), true);
        main[0] = AppHarness.boot().get();
        Activity switcher = AppHarness.next(main[0]);
        assertTrue(switcher instanceof XYChangeAccountActivity);
        return switcher;
    }

    private static String shown(Activity switcher) {
        return ((TextView) AppHarness.view(switcher, "xy_tv_account_changeAccount")).getText().toString();
    }

    /** Opens the drop-down list and returns its rows' texts. */
    private static ListView openList(Activity switcher, List<String> rows) {
        AppHarness.view(switcher, "xy_rl_input_changeAccount").performClick();
        ListView list = AppHarness.view(switcher, "xy_lv_account_changeAccount");
        // Running the main looper lets the list lay out the rows just opened, so getChildCount
        // counts them.
        shadowOf(Looper.getMainLooper()).idle();
        // The caller's list is refilled, so one list can be reused across openList calls.
        rows.clear();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppHarness.<TextView>view(list.getChildAt(i), "xy_tv_account_itemaccount").getText().toString());
        }
        return list;
    }

    private static void deleteRow(Activity switcher, ListView list, int row, String expectedQuestion) {
        AppHarness.<View>view(list.getChildAt(row), "xy_iv_del_itemaccount").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedQuestion, ((TextView) dialog.findViewById(id(switcher, "xyyou_tv_content_dialog"))).getText().toString());
        // Clicking the view with this id carries out the delete, as the saved() checks after each
        // deleteRow call show.
        dialog.findViewById(id(switcher, "xyyou_tv_cancel_dialog")).performClick();
    }

    private static int id(Activity activity, String name) {
        // Resolves an id by its resource name at run time; getIdentifier gives 0 when no such name
        // exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        // Names come in the DAO's order; after a login that account is first, as the last check of
        // the first test shows.
        for (AccountRecord record : new AccountDao(RuntimeEnvironment.getApplication()).loadAccounts()) {
            names.add(record.getAccount());
        }
        return names;
    }

    @Test
    public void listsNewestFirstAndLogsInThePickedAccount() throws Exception {
        Map<String, String> first = AppHarness.api("/sdkv2/account/register?account=xyfirst1&password=pass111");
        Map<String, String> phone = AutoLoginTest.phoneUser("13900000011");
        long now = System.currentTimeMillis();
        AutoLoginTest.save("xyfirst1", "pass111", now - 2000, "0", null);
        AutoLoginTest.save("xysecond", "pass222", now - 1000, "0", null);
        // Times one second apart order the three records: the phone account newest, then xysecond,
        // then xyfirst1. This is how the rows and the shown account read.
        AutoLoginTest.save("13900000011", "", now, "1", phone.get("autotoken"));

        MainActivity[] main = new MainActivity[1];
        Activity switcher = switcher(main);
        assertEquals("139****0011", shown(switcher));
        List<String> rows = new ArrayList<>();
        ListView list = openList(switcher, rows);
        assertEquals(List.of("139****0011", "xysecond", "xyfirst1"), rows);
        AppHarness.screenshot(switcher, "target/change-account.png");
        // Row 2 is the oldest account; a pick only changes the shown account, and the login waits
        // for the action button.
        list.getChildAt(2).performClick();
        assertEquals("xyfirst1", shown(switcher));

        AppHarness.view(switcher, "xy_btn_action_changeAccount").performClick();
        AppHarness.idle(4);
        assertTrue(switcher.isFinishing());
        assertEquals(first.get("uid"), AutoLoginTest.gameUid(main[0]));
        // The account just logged in becomes the first saved record, even though it was saved
        // oldest.
        assertEquals("xyfirst1", saved().get(0));
    }

    @Test
    public void savedPhoneAccountLogsInByItsAutoToken() throws Exception {
        Map<String, String> phone = AutoLoginTest.phoneUser("13900000012");
        AutoLoginTest.save("13900000012", "", System.currentTimeMillis(), "1", phone.get("autotoken"));

        MainActivity[] main = new MainActivity[1];
        Activity switcher = switcher(main);
        AppHarness.view(switcher, "xy_btn_action_changeAccount").performClick();
        AppHarness.idle(4);
        assertEquals(phone.get("uid"), AutoLoginTest.gameUid(main[0]));
    }

    @Test
    public void staleSavedPasswordOpensTheAccountLoginWithTheAccount() throws Exception {
        AppHarness.api("/sdkv2/account/register?account=xythird1&password=pass333");
        // The saved password differs from the registered one, so the login fails with a password
        // error.
        AutoLoginTest.save("xythird1", "oldpass", System.currentTimeMillis(), "0", null);

        MainActivity[] main = new MainActivity[1];
        Activity switcher = switcher(main);
        AppHarness.view(switcher, "xy_btn_action_changeAccount").performClick();
        AppHarness.idle(2);
        assertEquals("密码错误", AppHarness.toast());
        Activity login = AppHarness.next(switcher);
        assertTrue(login instanceof XYLoginThemeActivity);
        // Code 2 opens the login screen for an account and password, with the account name in
        // showAccout.
        assertEquals(2, login.getIntent().getIntExtra("code", 0));
        assertEquals("xythird1", login.getIntent().getStringExtra("showAccout"));
        assertEquals(null, AutoLoginTest.gameUid(main[0]));
    }

    @Test
    public void deletesAfterTheConfirmAndWithNoneLeftOpensTheLoginScreen() throws Exception {
        long now = System.currentTimeMillis();
        AutoLoginTest.save("xyolder2", "pass111", now - 1000, "0", null);
        AutoLoginTest.save("xynewer2", "pass222", now, "0", null);

        Activity switcher = switcher(new MainActivity[1]);
        List<String> rows = new ArrayList<>();
        ListView list = openList(switcher, rows);
        // Row 1 is xyolder2; picking it makes it the shown account, so the delete below removes
        // the shown account.
        list.getChildAt(1).performClick();
        list = openList(switcher, rows);
        deleteRow(switcher, list, 1, "确定从列表中删除【xyolder2】账号及密码？");
        assertEquals(List.of("xynewer2"), saved());
        // With the shown account deleted, the remaining one takes its place.
        assertEquals("xynewer2", shown(switcher));

        list = openList(switcher, rows);
        assertEquals(List.of("xynewer2"), rows);
        deleteRow(switcher, list, 0, "确定从列表中删除【xynewer2】账号及密码？");
        assertEquals(List.of(), saved());
        // Deleting the last account ends the switcher and opens the login screen.
        assertTrue(switcher.isFinishing());
        assertTrue(AppHarness.next(switcher) instanceof XYLoginThemeActivity);
    }
}
