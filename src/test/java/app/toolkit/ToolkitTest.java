/*
 * Plain checks of small toolkit helpers: duration and date formatting, the two asset fonts and how
 * they spread to nested views, and the flags in a popup argument bundle.
 */
package app.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.popup.PopupArguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    @Test
    public void durationsShowHoursOnlyWhenThereAreSome() {
        // 3725 s is 1 h 2 min 5 s; the hours part with its " sign appears only when hours are
        // non-zero, as 65 s shows.
        assertEquals("01\"02'05", TimeUtils.formatDuration(3725));
        assertEquals("01'05", TimeUtils.formatDuration(65));
        // A full day, 86400 s, comes out as 00'00 with no hours part.
        assertEquals("00'00", TimeUtils.formatDuration(86400));
        // An unusable pattern gives "" instead of an exception.
        assertEquals("", TimeUtils.formatDate("not a pattern q"));
        // yyyy formats the current year in four digits.
        assertEquals(4, TimeUtils.formatDate("yyyy").length());
    }

    @Test
    public void bothFontsLoadFromAssetsAndReachEveryLeafView() {
        Context context = RuntimeEnvironment.getApplication();
        FontManager fonts = new FontManager(context.getAssets());
        assertNotNull(fonts.getRegularFont());
        assertNotNull(fonts.getBoldFont());
        assertNotSame(fonts.getRegularFont(), fonts.getBoldFont());

        LinearLayout outer = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView first = new TextView(context);
        TextView second = new TextView(context);
        outer.addView(first);
        outer.addView(inner);
        inner.addView(second);
        // Bold is applied to the outer layout, yet it reaches the TextView inside the nested
        // layout too.
        fonts.applyBoldFont(outer);
        assertSame(fonts.getBoldFont(), first.getTypeface());
        assertSame(fonts.getBoldFont(), second.getTypeface());
    }

    @Test
    public void popupArgumentsCarryFalseForBothKeys() {
        Bundle bundle = PopupArguments.createBundle();
        assertTrue(bundle.containsKey("show_pre_popup"));
        // The true fallbacks show that both keys hold false: a missing key would have returned
        // true.
        assertFalse(bundle.getBoolean("show_pre_popup", true));
        assertFalse(bundle.getBoolean("show_post_popup", true));
    }
}
