/*
 * Shows the app's own recycler rows in views supplied by a subclass: either a promotion campaign
 * or an update prompt. bind dispatches on the item type. A campaign gets Picasso-loaded images,
 * texts, a click that opens its link and one impression ping per campaign. An update prompt uses
 * the subclass's icon and label and opens the new version's link. applyFonts checks the view
 * references, makes icon and media visible for these two row types and sets typefaces.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.toolkit.AdConfig;
import app.toolkit.FontManager;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import com.squareup.picasso.Picasso;

import loader.ImpressionTracker;

public abstract class PromoViewHolder extends ItemViewHolder {

    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView sponsoredView;
    protected View callToActionView;
    protected ImageView iconView;
    protected ImageView mediaView;
    protected RelativeLayout rl_item_promo_root_view;
    protected RelativeLayout rl_item_promo_updateapp_root_view;
    // API CLIENT
    AdConfig apiClient;
    /**
     * The campaign last tracked, so the impression URL is hit once per campaign bound to this
     * holder, not on every rebind of it.
     */
    Campagne loadedImpression = null;

    /**
     * mediaView may be null; both bind paths test it before use, while the other views are checked
     * only in applyFonts.
     */
    public PromoViewHolder(Activity activity , View v , AdConfig apiClient, ImageView iconView, ImageView mediaView, TextView titleView, TextView descriptionView, TextView sponsoredView, View callToActionView, RelativeLayout rl_item_promo_root_view, RelativeLayout rl_item_promo_updateapp_root_view)
    {
        super(activity,v);
        this.activity = activity;
        this.adView = v;
        this.apiClient = apiClient;
        this.iconView = iconView;
        this.mediaView = mediaView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.sponsoredView = sponsoredView;
        this.callToActionView = callToActionView;
        this.rl_item_promo_root_view = rl_item_promo_root_view;
        this.rl_item_promo_updateapp_root_view = rl_item_promo_updateapp_root_view;
    }

    @Override
    public void bind(ObjRecyclerViewAbstract item_recycler)
    {
        // 102: team ad, 103: update app
        if(item_recycler.itemType() == 102)
            bindTeamAd(item_recycler);
        // Any other item type leaves the views as an earlier bind left them.
        if(item_recycler.itemType() == 103)
            bindUpdateApp(item_recycler);
    }

    private void bindTeamAd(ObjRecyclerViewAbstract item_recycler)
    {
        try
        {
            // A payload that is not a Campagne, or a campaign whose icone, media or promo_native
            // texts are null, throws. The catch only prints it, leaving the row partly bound.
            final Campagne camp = (Campagne) item_recycler.adNative;

            this.sponsoredView.setText("Team ad");
            // An empty icon URL hides the icon with INVISIBLE, which keeps its space. An empty
            // media URL below uses GONE, which frees the space.
            if(!camp.icone.equals(""))
            {
                this.iconView.setVisibility(View.VISIBLE);
                // fit() with centerCrop scales the image to the view's measured size and crops
                // what overflows.
                Picasso.get().load(camp.icone).fit().centerCrop().into(this.iconView);
            }
            else
                this.iconView.setVisibility(View.INVISIBLE);

            if(this.mediaView != null)
            {
                if(!camp.media.equals(""))
                {
                    this.mediaView.setVisibility(View.VISIBLE);
                    Picasso.get().load(camp.media).into(this.mediaView);
                }
                else
                    this.mediaView.setVisibility(View.GONE);
            }

            this.titleView.setText(camp.promo_native.titre.trim());
            this.descriptionView.setText(camp.promo_native.description.trim());

            // One listener serves both the whole row and the call-to-action view. It opens the
            // campaign link with ACTION_VIEW and then notifies the optional clickListener.
            View.OnClickListener promotion_click_listener = new  View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(camp.link)));
                    if(clickListener != null) clickListener.onClickNative();
                }
            };


            // LOG IMPRESSION
            if(this.loadedImpression != camp)
                new ImpressionTracker(this.apiClient.context).track(camp.link_impression);
            // Set after the check so that the next bind compares against this campaign.
            this.loadedImpression = camp;

            this.rl_item_promo_root_view.setOnClickListener(promotion_click_listener);
            if(this.callToActionView  instanceof Button)
                ((Button)this.callToActionView).setText(camp.promo_native.callToAction);
            else if(this.callToActionView  instanceof TextView)

                ((TextView)this.callToActionView).setText(camp.promo_native.callToAction);
            this.callToActionView.setOnClickListener(promotion_click_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindUpdateApp(ObjRecyclerViewAbstract item_recycler)
    {
        try
        {
            final ParamGestionApp param = (ParamGestionApp) item_recycler.adNative;
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(this.getIconResId());
            if(this.mediaView != null) this.mediaView.setImageResource(this.getIconResId());
            // The media view gets the icon image but is then hidden, so the update row shows only
            // the icon.
            if(this.mediaView != null) this.mediaView.setVisibility(View.GONE);

            this.sponsoredView.setText(this.getSponsoredLabel());
            this.titleView.setText(param.UPDATE_APP_TITRE);
            this.descriptionView.setText(param.UPDATE_APP_MESSAGE);

            // Opens UPDATE_APP_NEW_LINK and then notifies clickListener, in the same way as the
            // campaign listener.
            View.OnClickListener update_app = new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(param.UPDATE_APP_NEW_LINK)));
                    if(clickListener != null) clickListener.onClickNative();
                }
            };

            this.rl_item_promo_root_view.setOnClickListener(update_app);
            if(this.callToActionView  instanceof Button)
                ((Button)this.callToActionView).setText(param.UPDATE_APP_BUTTON);
            else if(this.callToActionView  instanceof TextView)
                ((TextView)this.callToActionView).setText(param.UPDATE_APP_BUTTON);
            this.callToActionView.setOnClickListener(update_app);
            this.callToActionView.setOnClickListener(update_app);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Throws on the first missing view in a fixed order; mediaView is not checked because it is
     * optional.
     */
    public void applyFonts(int item_type,  FontManager fontManager) throws Exception{
        Log.i("MY_DEBUG","ViewHolderModelAds item_type=" + item_type);

        if(this.iconView == null)
            throw new Exception("ViewHolderModelAds native_icon_image variable non initialisé");
        else if(this.titleView == null)
            throw new Exception("ViewHolderModelAds tv_titre variable non initialisé");
        else if(this.sponsoredView == null)
            throw new Exception("ViewHolderModelAds tv_sponsored variable non initialisé");
        else if(this.descriptionView == null)
            throw new Exception("ViewHolderModelAds tv_description variable non initialisé");
        else if(this.callToActionView == null)
            throw new Exception("ViewHolderModelAds native_ad_call_to_action variable non initialisé");
        else if(this.rl_item_promo_root_view == null)
            throw new Exception("ViewHolderModelAds rl_view variable non initialisé");

        // Makes media and icon visible for both promo row types. If this runs after a bind that
        // hid them, such as bindUpdateApp or a campaign without media, it shows them again.
        if(item_type == 102 || item_type == 103)
        {
            if(this.mediaView != null) this.mediaView.setVisibility(View.VISIBLE);
            this.iconView.setVisibility(View.VISIBLE);
        }

        // SET FONTS
        if(fontManager != null) {
            // The regular font goes on the whole root first, then the title and call-to-action get
            // bold; this order keeps the bold from being overwritten.
            FontManager.applyTypeface(this.adView, fontManager.getRegularFont());
            this.titleView.setTypeface(fontManager.getBoldFont());
            this.descriptionView.setTypeface(fontManager.getRegularFont());
            if(this.callToActionView instanceof Button)
                ((Button)this.callToActionView).setTypeface(fontManager.getBoldFont());
            else if(this.callToActionView instanceof TextView)
                ((TextView)this.callToActionView).setTypeface(fontManager.getBoldFont());
        }
    }
    /**
     * Drawable resource shown as both the icon and the media image in the update row.
     */
    public abstract int getIconResId();
    /**
     * Text for the sponsored view in the update row; campaign rows use a fixed label instead.
     */
    public abstract String getSponsoredLabel();
}
