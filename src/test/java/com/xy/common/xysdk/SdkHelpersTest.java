package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetTheme() {
        BitmapLoader.themeStyle = "default";
    }

    @Test
    public void accountDaoKeepsOneRecordPerAccountNewestFirst() {
        AccountDao dao = new AccountDao(context);
        dao.saveAccount(new AccountRecord("alice", "old", 1000L, "1", "t1", "0"));
        dao.saveAccount(new AccountRecord("13800001111", "", 2000L, "2", "t2", "1"));
        AccountRecord again = new AccountRecord("alice", "new", 3000L, "1", "t3", "0");
        again.setAutoToken("auto");
        dao.saveAccount(again);

        List<AccountRecord> accounts = new AccountDao(context).loadAccounts();
        assertEquals(2, accounts.size());
        assertEquals("alice", accounts.get(0).getAccount());
        assertEquals("new", accounts.get(0).getPassword());
        assertEquals("auto", accounts.get(0).getAutoToken());
        assertEquals("13800001111", accounts.get(1).getAccount());

        dao.deleteAccount("alice");
        assertEquals(1, dao.loadAccounts().size());
    }

    @Test
    public void passwordStrengthRatesByCharacterKinds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText password = new EditText(activity);
        TextView low = new TextView(activity), middle = new TextView(activity), high = new TextView(activity);
        TextView level = new TextView(activity);
        final StringBuilder events = new StringBuilder();
        ViewStyleUtils.bindPasswordStrength(activity, password, low, middle, high, level,
                new ViewStyleUtils.PasswordStrengthCallback() {
                    public void onShow() { events.append("show "); }
                    public void onHide() { events.append("hide "); }
                    public void onChange() { events.append("change "); }
                });

        password.setText("123456");
        assertEquals("弱", level.getText().toString());
        password.setText("abc123");
        assertEquals("中", level.getText().toString());
        password.setText("abc12!");
        assertEquals("强", level.getText().toString());
        password.setText("");
        assertEquals("show change change hide ", events.toString());
    }

    @Test
    public void codeViewGivesBackTheSixDigitsTyped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XY_CodeView codeView = new XY_CodeView(activity);
        activity.setContentView(codeView);
        codeView.setFocus(0);
        for (char digit : "482913".toCharArray()) {
            ((EditText) codeView.findFocus()).append(String.valueOf(digit));
        }
        assertEquals("482913", codeView.getCodeText());

        codeView.clearAll();
        assertEquals("", codeView.getCodeText());
    }

    @Test
    public void bitmapLoaderFallsBackToTheDefaultTheme() {
        Bitmap line = BitmapLoader.loadBitmap(context, "xyyou2_line.png");
        assertEquals(16, line.getWidth());
        assertEquals(2, line.getHeight());

        BitmapLoader.themeStyle = "night";
        Bitmap fallback = BitmapLoader.loadBitmap(context, "xyyou2_line.png");
        assertNotNull(fallback);
        assertEquals(2, fallback.getHeight());
        assertNull(BitmapLoader.loadBitmap(context, "xyyou2_missing.png"));
    }
}
