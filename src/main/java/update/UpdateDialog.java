/*
 * Fills and shows an update block inside a given view tree. The constructor applies the regular
 * font through FontManager and sets the icon with its description. show() sets the texts, puts the
 * bold font on the title and button, wires the listeners and makes the root visible. The button
 * starts an ACTION_VIEW intent for the link; any failure, such as no app to handle it, is only
 * printed. The close link hides the root, and it is itself gone when block is true.
 */
package update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.toolkit.FontManager;

import fun.fenralio.gtm.R;

/**
 * The update-app block drawn over the screen: icon, title, message, a button opening the new
 * version's link and, unless the update is required, a close link.
 */
public class UpdateDialog {

    private View rootView;
    private Typeface boldFont;
    private Activity activity;

    public UpdateDialog(View rootView, Typeface regularFont, Typeface boldFont, Activity activity, int iconResId, String appName) {
        this.rootView = rootView;
        this.boldFont = boldFont;
        this.activity = activity;
        // Runs before show() sets the bold font, so the title and button end up bold over the
        // regular font given here.
        FontManager.applyTypeface(rootView, regularFont);
        ImageView icon = rootView.findViewById(R.id.iv_update_icone);
        icon.setImageResource(iconResId);
        icon.setContentDescription(appName);
        // Touches stop at the block instead of reaching the screen beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void show(String title, String message, String button, String close, final String newLink, boolean block) {
        TextView titleView = rootView.findViewById(R.id.tv_update_titre);
        titleView.setText(title);
        titleView.setTypeface(boldFont);
        ((TextView) rootView.findViewById(R.id.tv_update_message)).setText(message);

        TextView buttonView = rootView.findViewById(R.id.tv_update_bouton);
        buttonView.setText(button);
        buttonView.setTypeface(boldFont);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newLink)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        TextView closeView = rootView.findViewById(R.id.tv_update_fermer);
        closeView.setText(close);
        // block true leaves no way to close the block from this view.
        closeView.setVisibility(block ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the whole block, not just the link; a later show() makes it visible again
                // because it ends by setting the root visible.
                rootView.setVisibility(View.GONE);
            }
        });
        rootView.setVisibility(View.VISIBLE);
    }
}
