/*
 * Checks the Last scan screen after typed codes: verdict text, colour and icon, country or
 * category with its flag, and the empty state before any scan. It also checks the web search link
 * and that a new comment goes only on the code shown.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanResultFragmentTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int flag(View screen) {
        // Reads the resource id the flag drawable was made from, so it can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) screen.findViewById(R.id.imageViewFlag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsVerdictAndCountryOrCategory() {
        MainMaterialActivity activity = TestApp.start();

        TestApp.type(activity, "4006381333931");
        View screen = TestApp.shown(activity).getView();
        assertEquals("Real barcode", text(screen, R.id.textViewIsGood));
        assertEquals(activity.getResources().getColor(R.color.card_good),
                ((TextView) screen.findViewById(R.id.textViewIsGood)).getCurrentTextColor());
        assertEquals("Country: Germany", text(screen, R.id.textViewCountryName));
        assertEquals(R.drawable.germany, flag(screen));

        // A wrong last digit gives a fake verdict, the bad icon and no country block.
        TestApp.type(activity, "4006381333932");
        screen = TestApp.shown(activity).getView();
        assertEquals("Fake barcode", text(screen, R.id.textViewIsGood));
        assertEquals(R.drawable.bad, shadowOf(((ImageView) screen.findViewById(R.id.imageViewIconIsReal))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.countryInfoLayout).getVisibility());

        TestApp.type(activity, "9780306406157");
        // This prefix names a category instead of a country.
        assertEquals("Category: books", text(TestApp.shown(activity).getView(), R.id.textViewCountryName));

        TestApp.type(activity, "96385074");
        assertEquals("Country is unknown", text(TestApp.shown(activity).getView(), R.id.textViewCountryName));
    }

    @Test
    public void emptyTextWithoutScans() {
        MainMaterialActivity activity = TestApp.start();
        // Opening Last scan before any code is stored shows only the empty text.
        activity.onNavigationDrawerItemSelected(1);
        View screen = TestApp.shown(activity).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.card_view).getVisibility());
    }

    @Test
    public void searchLinkOpensWebSearch() {
        MainMaterialActivity activity = TestApp.start();
        TestApp.type(activity, "4006381333931");
        TestApp.shown(activity).getView().findViewById(R.id.layout_link).performClick();

        TestApp.assertOpened(activity, "http://www.google.com/search?q=4006381333931");
    }

    @Test
    public void addCommentStoresOnShownCode() {
        MainMaterialActivity activity = TestApp.start();
        TestApp.type(activity, "4006381333931");
        // Two codes are typed, so the screen shows the later one.
        TestApp.type(activity, "96385074");
        View screen = TestApp.shown(activity).getView();
        assertEquals("96385074 ", text(screen, R.id.textViewCode));

        screen.findViewById(R.id.textViewAddComment).performClick();
        TestApp.confirm("gift");

        assertEquals("gift", text(screen, R.id.textViewBarcodeComment));
        // Only the shown code gets the comment; the earlier one keeps a null comment.
        assertEquals("1 " + R.string.country_is_unknown + " 0 gift", TestApp.row("96385074"));
        assertEquals("1 " + R.string.de + " " + R.drawable.germany + " null", TestApp.row("4006381333931"));
    }
}
