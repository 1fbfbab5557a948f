/*
 * Shows the second consent page, where both buttons hide the page and report their answer, true or
 * false, to the listener. bindButtons runs from the base showPage on each showing, so the fonts
 * and handlers are set again then. npa is fixed at construction and is read only when the buttons
 * are bound.
 */
package evnelia.consent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.toolkit.SettingsStore;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.gtm.R;

/**
 * Page 2 of the app's own consent dialog: accept or refuse personalised ads; the initial choice
 * (refuse when npa) is the one in bold. The page closes itself once answered.
 */
public abstract class NotreConsentSecond extends ConsentPage {

    private SecondPageListener listener = null;
    /**
     * Read by bindAnswer on every binding. Changing it takes effect at the next show.
     */
    protected boolean npa;

    public interface SecondPageListener {
        void onConsent(boolean consent);
    }

    public NotreConsentSecond(View rootView, Typeface regularFont, Typeface boldFont, Context context, int iconResId, String text, SettingsStore store, boolean npa) {
        super(rootView, regularFont, boldFont, context, iconResId, text, store);
        this.npa = npa;
    }

    public void setListener(SecondPageListener listener) {
        this.listener = listener;
    }

    public void show(ParamGestionApp.NotreGrpdV2 param) {
        showPage(param, R.string.consent_page_2_message);
    }

    @Override
    void bindButtons() {
        // Both buttons go through one binder that differs only in the answer they carry.
        bindAnswer((TextView) rootView.findViewById(R.id.tv_consent_accepter), true);
        bindAnswer((TextView) rootView.findViewById(R.id.tv_consent_refuser), false);
    }

    private void bindAnswer(TextView button, final boolean consent) {
        // With npa true, refuse (consent false) differs from npa and is bold, while accept is
        // regular. With npa false, accept is bold.
        button.setTypeface(consent != npa ? boldFont : regularFont);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is hidden before the listener runs, so anything the listener shows next
                // appears after this page is gone.
                dismiss();
                if (listener != null)
                    listener.onConsent(consent);
            }
        });
    }
}
