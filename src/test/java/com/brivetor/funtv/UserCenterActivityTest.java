/*
 * Drives the user-center screen under Robolectric and checks three behaviours. Each settings
 * toggle writes its boolean to the "iptv" preferences and swaps its right-hand icon and toast. The
 * update button either toasts or shows a dialog, depending on whether an update package has been
 * fetched. The two modify buttons open ModifyActivity with the matching input box. The update test
 * relies on HomeActivity filling static AppManager fields from the local test server, so those
 * fields are cleared before each test.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.brivetor.funtv.widget.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * Same preference file the activity reads and writes, so values put here before launch decide
     * each toggle's starting state.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("iptv", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // These statics outlive a single test; clearing them makes the first update click see no
        // pending package.
        AppManager.sUpdateFile = null;
        AppManager.sUpdateContent = null;
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable; the shadow reports which
     * drawable resource it was created from, so tests can compare against R.drawable ids.
     */
    private static int icon(Button toggle) {
        return shadowOf(toggle.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void togglesFlipTheirSettingAndIcon() {
        // Only autolive starts on; the other two keys are absent and read as false, so both
        // starting states are covered.
        prefs.edit().putBoolean("autolive", true).commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        int[] toggles = {R.id.tv_toggle_bootstart, R.id.tv_toggle_live, R.id.tv_toggle_downup};
        String[] keys = {"bootstart", "autolive", "updown"};
        String[] names = {"软件开机自启动", "自动开启直播", "上下反转"};
        for (int i = 0; i < toggles.length; i++) {
            Button toggle = center.findViewById(toggles[i]);
            boolean was = prefs.getBoolean(keys[i], false);
            assertEquals(was ? R.drawable.toggle_on : R.drawable.toggle_off, icon(toggle));
            // Two clicks per toggle: the first flips it to !was, the second restores was, so the
            // preferences end as they began. For autolive that is off, then on again.
            for (boolean on : new boolean[] {!was, was}) {
                toggle.performClick();
                // Using !on as the default makes a missing key fail the check instead of passing
                // by accident.
                assertEquals(on, prefs.getBoolean(keys[i], !on));
                assertEquals(on ? R.drawable.toggle_on : R.drawable.toggle_off, icon(toggle));
                assertEquals((on ? "已打开" : "已关闭") + names[i], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void updateShowsItsDialogOnlyWhenThereIsOne() throws Exception {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.tv_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Home asks the server after login; the package is downloaded before the button offers it.
        String server = Served.start();
        Served.answer("appupdate", "{\"version\":\"4.1\",\"notes\":\"修复了直播卡顿\","
                + "\"url\":\"http://" + server + "/media/funtv-4.1.apk\"}");
        Served.answer("/media/funtv-4.1.apk", "PK");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The check and download finish asynchronously, so the test polls until the file is
        // recorded rather than racing it.
        Served.until(() -> AppManager.sUpdateFile != null);
        // The update check carries token t1 and the installed version 4.0.
        assertTrue(Served.ASKED.contains("/api/app/2.0/appupdate?token=t1&version=4.0"));
        // The saved file must hold exactly the bytes served for the package URL.
        assertEquals("PK", new String(Files.readAllBytes(AppManager.sUpdateFile.toPath()), StandardCharsets.UTF_8));
        center.findViewById(R.id.tv_update).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("修复了直播卡顿", ((TextView) dialog.findViewById(R.id.tv_message_content)).getText().toString());
        // Confirming must close the dialog and start a view intent on the downloaded file with the
        // APK MIME type.
        dialog.findViewById(R.id.bt_message_sure).performClick();
        assertTrue(!dialog.isShowing());
        Intent install = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(AppManager.sUpdateFile), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void modifyButtonsOpenTheEditorOfTheirValue() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        int[] buttons = {R.id.tv_modify_user, R.id.tv_modify_host};
        // For each button, the first id is the box that must show and the second the one that must
        // stay hidden.
        int[][] boxes = {{R.id.input_username, R.id.input_host}, {R.id.input_host, R.id.input_username}};
        String[] titles = {"账号修改", "服务器IP修改"};
        for (int i = 0; i < buttons.length; i++) {
            center.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(center).getNextStartedActivity();
            assertEquals(ModifyActivity.class.getName(), intent.getComponent().getClassName());
            // The captured intent is replayed into a real ModifyActivity, so its extras decide the
            // title and which box is visible.
            ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) modify.findViewById(R.id.title_modify_name)).getText().toString());
            assertTrue(modify.findViewById(boxes[i][0]).isShown());
            assertTrue(!modify.findViewById(boxes[i][1]).isShown());
        }
    }
}
