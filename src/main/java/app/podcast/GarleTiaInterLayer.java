/*
 * Maps each view slot of the campaign interstitial base to an id in this app's layouts. These
 * cover five star images, the full and half star drawables, title, subtitle, description, note,
 * message, icon, progress, container and close button. The call-to-action text and button slots
 * both return tv_cta, so one view does both jobs.
 */
package app.podcast;

import android.content.Context;

import app.toolkit.FontManager;
import garletia.view.GarleTiaInterAbstract;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;

import fun.fenralio.gtm.R;

public class GarleTiaInterLayer extends GarleTiaInterAbstract {

	GarleTiaInterLayer(final Campagne theCampagne, final Context theContext, FontManager helper) {
		super(theCampagne, theContext, helper);
	}

	@Override
	public int descriptionId() {
		return R.id.tv_titre_description;
	}

	@Override
	public int titleId() {
		return R.id.tv_titre;
	}

	@Override
	public int noteTextId() {
		return R.id.tv_note;
	}

	@Override
	public int subtitleId() {
		return R.id.tv_sous_titre;
	}

	@Override
	public int messageId() {
		return R.id.tv_message;
	}

	@Override
	public int starFullRes() {
		return R.mipmap.star;
	}

	@Override
	public int starEmptyRes() {
		return R.mipmap.star_half;
	}

	@Override
	public int iconId() {
		return R.id.iv_logo;
	}

	@Override
	public int star1Id() {
		return R.id.iv_etoile1;
	}

	@Override
	public int star2Id() {
		return R.id.iv_etoile2;
	}

	@Override
	public int star3Id() {
		return R.id.iv_etoile3;
	}

	@Override
	public int star4Id() {
		return R.id.iv_etoile4;
	}

	@Override
	public int star5Id() {
		return R.id.iv_etoile5;
	}

	@Override
	public int ctaTextId() {
		return R.id.tv_cta;
	}

	@Override
	public int progressId() {
		return R.id.circular_progress_indicator;
	}

	@Override
	public int ctaButtonId() {
		return R.id.tv_cta;
	}

	@Override
	public int containerId() {
		return R.id.rl_content;
	}

	@Override
	public int closeButtonId() {
		return R.id.bt_close;
	}

	@Override
	public int layoutId() {
		// A campaign flagged interDesignPopup gets the popup layout; any other campaign gets the
		// full layer layout.
		if (campaign.interDesignPopup)
			return R.layout.layer_auto_promo_inter_popup;
		else
			return R.layout.layer_auto_promo_inter;
	}
}
