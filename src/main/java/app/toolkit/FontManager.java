package app.toolkit;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Loads the bundled regular and bold fonts lazily and caches each one after the first load.
 */
public class FontManager {
    AssetManager assets;
    Typeface regularFont;
    Typeface boldFont;

    public FontManager(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Recurses through non-empty groups and sets the typeface on each leaf view. An empty group
     * falls through to the checks below.
     */
    public static void applyTypeface(View view, Typeface type) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() != 0) {
                for (int i = 0; i < vg.getChildCount(); i++)
                    applyTypeface(vg.getChildAt(i), type);
                return;
            }
        }
        // TextView is tested first, and Button, CheckBox and EditText all extend it, so the later
        // branches never match.
        if (view instanceof TextView)
            ((TextView) view).setTypeface(type);
        else if (view instanceof CheckBox)
            ((CheckBox) view).setTypeface(type);
        else if (view instanceof Button)
            ((Button) view).setTypeface(type);
        else if (view instanceof EditText)
            ((EditText) view).setTypeface(type);
    }

    public Typeface getBoldFont() {
        if (boldFont == null) {
            try {
                // Falls back to the .otf asset when the .ttf cannot be loaded; if both fail, the
                // second exception reaches the caller.
                boldFont = Typeface.createFromAsset(assets, "fonts/DefautBold.ttf");
            } catch (Exception e) {
                boldFont = Typeface.createFromAsset(assets, "fonts/DefautBold.otf");
            }
        }

        return boldFont;
    }

    public Typeface getRegularFont() {
        if (regularFont == null) {
            try {
                regularFont = Typeface.createFromAsset(assets, "fonts/DefautRegular.ttf");
            } catch (Exception e) {
                regularFont = Typeface.createFromAsset(assets, "fonts/DefautRegular.otf");
            }
        }
        return regularFont;
    }


    public void applyBoldFont(View view) {
        applyTypeface(view, getBoldFont());
    }
}
