/*
 * Binds a Google Mobile Ads native ad, carried in a recycler item, onto views that a subclass
 * passes in, and then styles them. The constructor only stores the view references. bind copies
 * the ad's icon, media, headline, body and call-to-action text into those views and registers each
 * one with the NativeAdView before attaching the ad. applyFonts first checks that each required
 * reference is present and then applies regular and bold typefaces.
 */
package app.ads;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.toolkit.FontManager;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;

public abstract class NativeAdViewHolder extends ItemViewHolder {
    protected TextView bodyView;
    protected TextView headlineView;
    /**
     * Container the SDK reads the registered asset views from; each asset must be registered on it
     * in bind before the ad is attached.
     */
    protected NativeAdView nativeAdView;
    protected TextView sponsoredView;
    protected View callToActionView;
    protected ImageView iconView;
    protected MediaView mediaView;
    
    
    /**
     * Stores the given views without checking them. applyFonts is where null references are
     * rejected, and mediaView is never checked there because bind already skips it when it is
     * null.
     */
    public NativeAdViewHolder(Activity pActivity, View v, ImageView iconView, TextView headlineView, TextView bodyTextView, TextView sponsoredView, View callToActionView, MediaView mediaView, NativeAdView nativeAdView) {
        super(pActivity,v);
        this.iconView = iconView;
        this.headlineView = headlineView;
        this.bodyView = bodyTextView;
        this.sponsoredView = sponsoredView;
        this.callToActionView = callToActionView;
        this.mediaView = mediaView;
        this.nativeAdView = nativeAdView;
    }
    
    @Override
    public void bind(ObjRecyclerViewAbstract item_recycler) {
        try {
            // A payload that is not a NativeAd makes this cast throw. The catch below only prints
            // the trace, so the row keeps whatever it showed before.
            NativeAd nativeAd = (NativeAd) item_recycler.adNative;
            if(nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null && !nativeAd.getIcon().getUri().equals(Uri.EMPTY)) {
                this.iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                this.nativeAdView.setIconView(this.iconView);
            }
            else if(nativeAd.getImages().size() >= 1 && nativeAd.getImages().get(nativeAd.getImages().size()-1).getUri() != null && !nativeAd.getImages().get(nativeAd.getImages().size()-1).getUri().equals(Uri.EMPTY)) {
                this.iconView.setImageDrawable(nativeAd.getImages().get(nativeAd.getImages().size()-1).getDrawable());
                this.nativeAdView.setIconView(this.iconView);
            }
            if(mediaView != null && nativeAd.getMediaContent() != null) {
                this.nativeAdView.setMediaView(this.mediaView);
                mediaView.setMediaContent(nativeAd.getMediaContent());
            }
    
            // Button is tested first, though both branches set the same text because Button is a
            // TextView. Any other View type gets no text but is still registered as the click
            // target below.
            if(this.callToActionView instanceof Button)
                ((Button)callToActionView).setText(nativeAd.getCallToAction());
            else if(this.callToActionView instanceof TextView)
                ((TextView)callToActionView).setText(nativeAd.getCallToAction());
            this.headlineView.setText(nativeAd.getHeadline());
            this.bodyView.setText(nativeAd.getBody());
            this.nativeAdView.setBodyView(this.bodyView);
            this.nativeAdView.setHeadlineView(this.headlineView);
            this.nativeAdView.setCallToActionView(this.callToActionView);
            // Called after the asset views are registered, because the SDK uses the views
            // registered at the moment the ad is attached.
            this.nativeAdView.setNativeAd(nativeAd);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null checks run in a fixed order and throw on the first missing reference, so a holder
     * missing several views reports only the first one. item_type is only logged.
     */
    public void applyFonts(int item_type, FontManager fontManager) throws Exception{
        Log.i("MY_DEBUG","ViewHolderModelAds item_type=" + item_type);
        if(this.adView == null)
            throw new Exception("ViewHolderModelAds v variable non initialisé");
        else if(this.iconView == null)
            throw new Exception("ViewHolderModelAds native_icon_image variable non initialisé");
        else if(this.nativeAdView == null)
            throw new Exception("ViewHolderModelAds una variable non initialisé");
        else if(this.headlineView == null)
            throw new Exception("ViewHolderModelAds tv_titre variable non initialisé");
        else if(this.sponsoredView == null)
            throw new Exception("ViewHolderModelAds tv_sponsored variable non initialisé");
        else if(this.bodyView == null)
            throw new Exception("ViewHolderModelAds tv_description variable non initialisé");
        else if(this.callToActionView == null)
            throw new Exception("ViewHolderModelAds native_ad_call_to_action variable non initialisé");
        
        // SET FONTS
        if(fontManager != null) {
            // Puts the regular font on the whole root view first, then the lines below give the
            // headline and call-to-action bold; reversing the order would overwrite the bold.
            FontManager.applyTypeface(adView, fontManager.getRegularFont());
            this.headlineView.setTypeface(fontManager.getBoldFont());
            this.bodyView.setTypeface(fontManager.getRegularFont());
            if(this.callToActionView instanceof Button)
                ((Button)this.callToActionView).setTypeface(fontManager.getBoldFont());
            else if(this.callToActionView instanceof TextView)
                ((TextView)this.callToActionView).setTypeface(fontManager.getBoldFont());
        }
    }
}
