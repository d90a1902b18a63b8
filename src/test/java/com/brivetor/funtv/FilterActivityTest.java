/*
 * Checks that focus alone, with no click, on the sort button opens the sort-order dialog with its
 * title and four choices, and that picking a choice sets the button's label and closes the dialog.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Test
    public void focusOpensTheSortDialogAndTheChoiceBecomesTheLabel() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        Button sort = filter.findViewById(R.id.bt_filter_score);
        sort.requestFocus();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择一个排列顺序", shadowOf(dialog).getTitle().toString());
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("全部,最高评分,最高最热,最新更新", String.join(",", items));
        // Index 2 is the third choice, whose text must then label the button.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("最高最热", sort.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
