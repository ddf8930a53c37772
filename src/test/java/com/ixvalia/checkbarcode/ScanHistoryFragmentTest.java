/*
 * Tests the History screen: listing order and row contents, the empty view, column count per
 * width, the contextual selection bar and its items, web search, comment editing, and deletion
 * after a confirm dialog. Codes are typed through the Scan screen before History is opened, and
 * selection actions are driven through the fragment's contextual callback.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScanHistoryFragmentTest {

    /**
     * Each code is typed in turn and then History, position 2, is opened.
     */
    private static ScanHistoryFragment history(MainMaterialActivity activity, String... codes) {
        for (String code : codes) {
            TestApp.type(activity, code);
        }
        activity.onNavigationDrawerItemSelected(2);
        return (ScanHistoryFragment) TestApp.shown(activity);
    }

    private static RecyclerView list(ScanHistoryFragment history) {
        return (RecyclerView) history.getView().findViewById(R.id.recyclerViewHistory);
    }

    private static View row(ScanHistoryFragment history, int position) {
        // Clicks and long clicks are taken by the ripple view inside each row.
        return list(history).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ripple);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean contextualBarShown(MainMaterialActivity activity) {
        TestApp.shown(activity);
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    private static void choose(ScanHistoryFragment history, MenuItem item) {
        // The callback is called directly with a null mode, as the bar would on a tap.
        history.mContextualCallback.onActionItemClicked(null, item);
    }

    @Test
    public void listsCodesNewestFirstWithVerdictCountryAndComment() {
        MainMaterialActivity activity = TestApp.start();
        TestApp.type(activity, "4006381333931");
        TestApp.shown(activity).getView().findViewById(R.id.textViewAddComment).performClick();
        // "gift" is stored on the code just shown on Last scan.
        TestApp.confirm("gift");
        // The first code is typed again at the end, so the list must hold three rows with it on
        // top and its comment kept.
        ScanHistoryFragment history = history(activity, "4006381333932", "96385074", "4006381333931");

        assertEquals("Long-press a barcode to choose it", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list(history).getAdapter().getItemCount());
        View first = row(history, 0);
        assertEquals("4006381333931", text(first, R.id.textViewCode));
        assertEquals("Real barcode", text(first, R.id.textViewIsGood));
        assertEquals("Country: Germany", text(first, R.id.textViewCountryName));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewFlag).getVisibility());
        assertEquals("gift", text(first, R.id.textViewComment));
        assertEquals("96385074", text(row(history, 1), R.id.textViewCode));
        View fake = row(history, 2);
        assertEquals("Fake barcode", text(fake, R.id.textViewIsGood));
        // A fake code hides the whole country block.
        assertEquals(View.GONE, fake.findViewById(R.id.histCountryInfo).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void emptyViewWithoutCodes() {
        ScanHistoryFragment history = history(TestApp.start());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void columnsFollowLayoutVariant() {
        // The three widths should give 1, 2 and 3 columns in turn.
        String[] widths = {"w320dp", "w600dp", "w900dp"};
        for (int i = 0; i < widths.length; i++) {
            RuntimeEnvironment.setQualifiers(widths[i]);
            ScanHistoryFragment history = history(TestApp.start());
            assertEquals(i + 1, ((StaggeredGridLayoutManager) list(history).getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void selectionShowsItemsByHowManyRowsAreChosen() {
        MainMaterialActivity activity = TestApp.start();
        ScanHistoryFragment history = history(activity, "4006381333931", "96385074", "4006381333932");

        // A long press starts selection mode with that row chosen.
        row(history, 0).performLongClick();
        assertTrue(contextualBarShown(activity));
        // With two rows chosen, edit and search, which need a single row, are hidden while select
        // all stays.
        row(history, 1).performClick();
        assertFalse(history.edit.isVisible());
        assertFalse(history.searchInWeb.isVisible());
        assertTrue(history.selectAll.isVisible());
        // All three are chosen now, so select all is hidden and delete remains.
        row(history, 2).performClick();
        assertFalse(history.selectAll.isVisible());
        assertTrue(history.delete.isVisible());

        // Tapping each chosen row again leaves none chosen, which must close the bar.
        for (int i = 0; i < 3; i++) {
            row(history, i).performClick();
        }
        TestApp.shown(activity);
        assertFalse(contextualBarShown(activity));

        row(history, 1).performLongClick();
        // Select all from one chosen row gives the same items as choosing every row by hand.
        choose(history, history.selectAll);
        assertFalse(history.selectAll.isVisible());
        assertFalse(history.edit.isVisible());
        assertFalse(history.searchInWeb.isVisible());
        assertTrue(history.delete.isVisible());
    }

    @Test
    public void searchForChosenCode() {
        MainMaterialActivity activity = TestApp.start();
        ScanHistoryFragment history = history(activity, "4006381333931", "96385074");
        // Row 1 is the older code, 4006381333931, since the list is newest first.
        row(history, 1).performLongClick();
        choose(history, history.searchInWeb);

        TestApp.assertOpened(activity, "http://www.google.com/search?q=4006381333931");
    }

    @Test
    public void editCommentOfChosenCode() {
        MainMaterialActivity activity = TestApp.start();
        ScanHistoryFragment history = history(activity, "4006381333931", "96385074");
        row(history, 1).performLongClick();
        // After the new comment is confirmed the row and the stored record both change and the bar
        // closes.
        choose(history, history.edit);
        TestApp.confirm("shelf 3");
        TestApp.shown(activity);

        assertEquals("shelf 3", text(row(history, 1), R.id.textViewComment));
        assertEquals("1 " + R.string.de + " " + R.drawable.germany + " shelf 3", TestApp.row("4006381333931"));
        assertFalse(contextualBarShown(activity));
    }

    @Test
    public void deleteChosenCodesAfterConfirmation() {
        MainMaterialActivity activity = TestApp.start();
        ScanHistoryFragment history = history(activity, "4006381333931", "96385074", "4006381333932");
        row(history, 0).performLongClick();
        // Rows 0 and 2 are the two 13-digit codes; only 96385074 should survive.
        row(history, 2).performClick();
        choose(history, history.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.shown(activity);

        assertEquals(1, list(history).getAdapter().getItemCount());
        assertEquals("96385074", text(row(history, 0), R.id.textViewCode));
        assertNull(TestApp.row("4006381333931"));
        assertNull(TestApp.row("4006381333932"));

        row(history, 0).performLongClick();
        choose(history, history.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting the last row must bring back the empty view.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.empty).getVisibility());
        assertNull(TestApp.row("96385074"));
    }
}
