/*
 * Shows the first consent page and sends its two taps to a listener. Accept hides the page and
 * reports consent true. The other link only asks for the next page and leaves this page visible.
 * The base showPage fills the icon and message and then calls bindButtons, so the click handlers
 * are set again each time the page is shown.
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
 * Page 1 of the app's own consent dialog: accept personalised ads, or read more on page 2.
 */
public abstract class NotreConsentFirst extends ConsentPage {

    /**
     * Stays null until setListener runs. Until then, accept still hides the page but nobody is
     * told.
     */
    private FirstPageListener listener = null;

    public interface FirstPageListener {
        void onConsent(boolean consent);

        void onNextPage();
    }

    public NotreConsentFirst(View rootView, Typeface regularFont, Typeface boldFont, Context context, int iconResId, String text, SettingsStore store) {
        super(rootView, regularFont, boldFont, context, iconResId, text, store);
    }

    public void setListener(FirstPageListener listener) {
        this.listener = listener;
    }

    /**
     * The page-1 message is formatted by showPage with the text given at construction.
     */
    public void show(ParamGestionApp.NotreGrpdV2 param) {
        showPage(param, R.string.consent_page_1_message);
    }

    @Override
    void bindButtons() {
        TextView accept = rootView.findViewById(R.id.tv_consent_accepter);
        accept.setTypeface(boldFont);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is read at click time, so one set after show still gets the answer.
                if (listener != null)
                    listener.onConsent(true);
            }
        });
        // Unlike accept, this handler never calls dismiss, so page 1 stays on screen unless the
        // listener hides it.
        rootView.findViewById(R.id.tv_consent_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onNextPage();
            }
        });
    }
}
