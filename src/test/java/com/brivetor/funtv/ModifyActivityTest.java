/*
 * Drives the value editor the way the settings screen reaches it, on a Robolectric sandbox. Each
 * test seeds the "iptv" preferences, opens the editor from one of two settings buttons, types into
 * its box and presses confirm. Index 0 of the parallel arrays covers the account and index 1 the
 * host. A saved edit must be written to preferences, announced by a toast and close the editor. An
 * empty value must be refused with its own toast, keep the editor open and leave both stored
 * values unchanged.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("iptv", Context.MODE_PRIVATE);
    /**
     * BUTTONS, BOXES and KEYS are read with the same index, so entry i of each must belong to the
     * same setting; reordering one array alone pairs a button with the wrong box and key.
     */
    private static final int[] BUTTONS = {R.id.tv_modify_user, R.id.tv_modify_host};
    private static final int[] BOXES = {R.id.input_username, R.id.input_host};
    private static final String[] KEYS = {"username", "host"};

    /** Opens the editor as the settings screen does, from its button. */
    private static ModifyActivity open(int button) {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(button).performClick();
        // The click only records the intent the settings screen would start; building
        // ModifyActivity from that intent gives the editor whatever extras the settings screen put
        // in it.
        return Robolectric.buildActivity(ModifyActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
    }

    private static EditText box(ModifyActivity modify, int box) {
        // Each input row is a compound view, and the EditText itself sits under
        // R.id.inputbox_cursor inside the row with the given id.
        return modify.findViewById(box).findViewById(R.id.inputbox_cursor);
    }

    @Test
    public void savesTheEditedValue() {
        // commit() writes synchronously, so both seeded values are stored before the editor opens
        // and reads them.
        prefs.edit().putString("username", "alice").putString("host", "http://10.0.0.1:8080").commit();
        String[] typed = {"bob", "10.0.0.2:8080"};
        String[] told = {"您修改后的账号为: bob", "您修改后的服务器IP为: 10.0.0.2:8080"};
        for (int i = 0; i < BUTTONS.length; i++) {
            ModifyActivity modify = open(BUTTONS[i]);
            // The box must start with the stored value: "alice" for the account, the full URL for
            // the host.
            assertEquals(i == 0 ? "alice" : "http://10.0.0.1:8080", box(modify, BOXES[i]).getText().toString());
            box(modify, BOXES[i]).setText(typed[i]);
            modify.findViewById(R.id.btn_modify_sure).performClick();
            assertEquals(typed[i], prefs.getString(KEYS[i], ""));
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertTrue(modify.isFinishing());
        }
    }

    @Test
    public void refusesAnEmptyValue() {
        prefs.edit().putString("username", "alice").putString("host", "http://10.0.0.1:8080").commit();
        String[] told = {"账号不能输入为空", "服务器IP不能输入为空"};
        for (int i = 0; i < BUTTONS.length; i++) {
            ModifyActivity modify = open(BUTTONS[i]);
            // Clearing the box must be enough to trigger the refusal; the seeded value is not put
            // back.
            box(modify, BOXES[i]).setText("");
            modify.findViewById(R.id.btn_modify_sure).performClick();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            // A refused value keeps the editor open, unlike a saved one.
            assertFalse(modify.isFinishing());
        }
        // Checked after both loops, so neither refusal wrote an empty string over the seeded
        // values.
        assertEquals("alice", prefs.getString("username", ""));
        assertEquals("http://10.0.0.1:8080", prefs.getString("host", ""));
    }
}
