package evnelia.consent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.toolkit.FontManager;
import app.toolkit.SettingsStore;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

/**
 * A page of the app's own consent dialog, drawn over the screen in an included block that stays
 * hidden until shown.
 */
abstract class ConsentPage {

    protected View rootView;
    protected Typeface regularFont;
    protected Typeface boldFont;
    protected Context context;
    protected int iconResId;
    protected String text;
    protected SettingsStore store;

    ConsentPage(View rootView, Typeface regularFont, Typeface boldFont, Context context, int iconResId, String text, SettingsStore store) {
        this.rootView = rootView;
        this.regularFont = regularFont;
        this.boldFont = boldFont;
        this.context = context;
        this.iconResId = iconResId;
        this.text = text;
        this.store = store;
        // The regular font is applied once here, before any bindButtons call, so the bold that
        // bindButtons sets on a button is not overwritten.
        FontManager.applyTypeface(rootView, regularFont);
        // Touches stop at the page instead of reaching the screen beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Fills the page with the icon and its message about the given text (the app's name), lets
     * the subclass set its buttons, then shows it.
     */
    void showPage(ParamGestionApp.NotreGrpdV2 param, int messageRes) {
        ((ImageView) rootView.findViewById(fun.fenralio.gtm.R.id.iv_consent_icone)).setImageResource(iconResId);
        TextView message = rootView.findViewById(fun.fenralio.gtm.R.id.tv_consent_message);
        // The message string must take one format argument, which receives text.
        message.setText(context.getString(messageRes, text));
        // This runs on every show. setOnClickListener replaces the earlier listener, so clicks
        // never stack.
        bindButtons();
        rootView.setVisibility(View.VISIBLE);
        // Runs only after the page is visible.
        onPageShown();
    }

    abstract void bindButtons();

    public abstract void onPageShown();

    /**
     * This only hides the page. Its views and listeners stay, so the page can be shown again.
     */
    public void dismiss() {
        rootView.setVisibility(View.GONE);
    }
}
