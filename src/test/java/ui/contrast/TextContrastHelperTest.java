/*
 * Pins down TextContrastHelper's arithmetic: an overlay alpha derived from elevation, a blend
 * applied only to a colour matching the target's RGB while keeping the input's alpha, and a tint
 * added on top. A helper built from the application's theme is expected to be disabled.
 */
package ui.contrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextContrastHelperTest {

    @Test
    public void alphaGrowsWithElevationAndStaysZeroWithout() {
        TextContrastHelper helper = new TextContrastHelper(true, Color.WHITE, Color.TRANSPARENT, Color.BLACK, 2f);
        // (4.5 * ln(1 + 2/2) + 2) / 100
        assertEquals(0.0511916f, helper.computeAlpha(2f), 1e-6f);
        // No elevation means no overlay, whatever the other arguments.
        assertEquals(0f, helper.computeAlpha(0f), 0f);
        // With the last constructor argument at 0, the alpha stays 0 even at elevation 2.
        assertEquals(0f, new TextContrastHelper(true, Color.WHITE, 0, Color.BLACK, 0f).computeAlpha(2f), 0f);
        // A huge elevation pushes the result past 1, and it is capped there.
        assertEquals(1f, helper.computeAlpha(1e12f), 0f);
    }

    @Test
    public void blendsOnlyTheTargetColourKeepingItsAlpha() {
        TextContrastHelper helper = new TextContrastHelper(true, Color.WHITE, Color.TRANSPARENT, Color.BLACK, 2f);
        // white over black at alpha round(255 * 0.0511916) = 13: each channel 13
        assertEquals(Color.argb(128, 13, 13, 13), helper.adjustColor(Color.argb(128, 0, 0, 0), 2f));
        // Red is not the target, so it comes back unchanged.
        assertEquals(Color.RED, helper.adjustColor(Color.RED, 2f));
        // With the first argument false, even the target colour is left alone.
        assertEquals(Color.BLACK, new TextContrastHelper(false, Color.WHITE, 0, Color.BLACK, 2f).adjustColor(Color.BLACK, 2f));
    }

    @Test
    public void tintIsMixedInWithItsFixedAlpha() {
        TextContrastHelper helper = new TextContrastHelper(true, Color.WHITE, Color.BLUE, Color.BLACK, 2f);
        // (13, 13, 13), then blue at alpha 5: red/green 13 * 250/255 = 12.7 -> 12, blue 12.7 + 5 = 17.7 -> 17
        assertEquals(Color.rgb(12, 12, 17), helper.adjustDefaultColor(2f));
    }

    @Test
    public void themeWithoutTheAttributesLeavesColoursAlone() {
        TextContrastHelper helper = new TextContrastHelper(RuntimeEnvironment.getApplication());
        assertFalse(helper.isEnabled());
        assertEquals(Color.BLACK, helper.adjustColor(Color.BLACK, 8f));
    }
}
