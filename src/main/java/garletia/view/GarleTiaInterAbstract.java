/*
 * Builds and shows a full-screen dialog for one campaign's interstitial. The constructor inflates
 * the subclass layout, locating every view through the abstract id methods. It fills the icon,
 * HTML texts, CTA colors, close button, star rating and note, and starts the countdown when one is
 * set. The countdown ticks every 100 ms on a Handler; at zero it shows the close button, hides the
 * progress indicator and makes the dialog cancelable. CTA, close and cancel all end in
 * dismissListener, so setDismissListener should be called before show, as GarleTia does.
 */
package garletia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import app.toolkit.FontManager;
import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormatSymbols;

import loader.ImpressionTracker;
import loader.AutoPromoLoader;

/**
 * GarleTiaInterAbstract
 * GarleTiaInterstitielle
 */
public abstract class GarleTiaInterAbstract
{
  /**
   * new Handler() binds to the looper of the thread running the constructor, so construction must
   * happen on a thread that has one, such as the main thread.
   */
  private Handler handler = new Handler();
  FontManager fontManager;
  Context context;
  Dialog dialog;
  protected ImageView iconView;
  protected TextView titleView,subtitleView,descriptionView,messageView;
  protected View ctaButton;
  protected TextView ctaTextView;
  protected View closeView;
  protected Campagne campaign;
  protected CircularProgressIndicator progressIndicator;
  /**
   * Example: duree_inter_seconde 5 gives 50 ticks, run down over 5 seconds.
   */
  private int remainingTicks; // 1 = 0.1 s
  /**
   * Shared by all instances; turns progress in tenths of a second into whole seconds, e.g. 47
   * becomes 4.7, rounded to 5.
   */
  private static final CircularProgressIndicator.ProgressTextAdapter progressFormatter =
          new CircularProgressIndicator.ProgressTextAdapter()
    {
      @Override
      public String formatText(double value)
      {
        return String.valueOf(Math.round(value / 10.0));
      }
    };
  protected ImageView star1View,star2View,star3View,star4View,star5View;
  protected TextView noteView;

  /**
   * Constructeur
   */
  public GarleTiaInterAbstract(Campagne pCampaign, Context pContext, FontManager pFontManager)
  {
    Log.i("MY_DEBUG_AP","MyGarleTiaInterAbstract create");
    context = pContext;
    fontManager = pFontManager;
    campaign = pCampaign;
    dialog = new Dialog(context);
    // Pas de barre de titre
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Every findViewById below depends on this layout containing the ids the subclass returns.
    dialog.setContentView(layoutId());
    // The regular font goes to the container; the title, description, CTA text and note then get
    // the bold font one by one.
    FontManager.applyTypeface(dialog.findViewById(containerId()), pFontManager.getRegularFont());
    try
    {
      // If the window cannot be resized the error is only logged and the dialog keeps its default
      // size.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    catch (Exception e)
    {
      Log.e("MY_DEBUG_AP","MyGarleTiaInterAbstract="+e.getMessage());
    }
    dialog.setTitle(null);
    // Back/outside dismissal is only allowed when there is no countdown; otherwise it becomes
    // cancelable when the countdown ends. It calls dismissListener as the close button does.
    dialog.setCancelable(campaign.duree_inter_seconde == 0);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface d)
      {
        if (dismissListener != null)
          dismissListener.onDismiss();
      }
    });
    iconView = dialog.findViewById(iconId());
    // An empty icon clears the image; otherwise Picasso loads it asynchronously, fitted and
    // center-cropped.
    if (campaign.icone.equals(""))
      iconView.setImageDrawable(null);
    else
      Picasso.get().load(campaign.icone).fit().centerCrop().into(iconView);

    // Title
    titleView = dialog.findViewById(titleId());
    // Campaign texts may contain HTML markup, which Html.fromHtml renders into styled text.
    titleView.setText(Html.fromHtml(campaign.promo_inter.titre));
    titleView.setTypeface(pFontManager.getBoldFont());

    // Message
    subtitleView = dialog.findViewById(subtitleId());
    subtitleView.setText(Html.fromHtml(campaign.promo_inter.sous_titre));

    // Description
    descriptionView = dialog.findViewById(descriptionId());
    descriptionView.setTypeface(pFontManager.getBoldFont());
    descriptionView.setText(Html.fromHtml(campaign.promo_inter.titre_description));

    // Popup message
    messageView = dialog.findViewById(messageId());
    messageView.setText(Html.fromHtml(campaign.promo_inter.message));

    // CTA button
    ctaButton = dialog.findViewById(ctaButtonId());
    ctaButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Both CTA and close call dismissListener, which in GarleTia requests the next
        // interstitial.
        context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(campaign.link)));
        dialog.dismiss();
        if (dismissListener != null)
          dismissListener.onDismiss();
      }
    });
    try
    {
      // Colors arrive without the leading hash, e.g. FF0000 becomes #FF0000; a value parseColor
      // rejects is caught and the default background stays.
      if (!campaign.promo_inter.cta_color_fond.equals(""))
        DrawableCompat.setTint(DrawableCompat.wrap(ctaButton.getBackground()),
                Color.parseColor("#"+campaign.promo_inter.cta_color_fond));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // CTA text
    ctaTextView = dialog.findViewById(ctaTextId());
    ctaTextView.setText(Html.fromHtml(campaign.promo_inter.cta_text));
    ctaTextView.setTypeface(pFontManager.getBoldFont());
    try
    {
      // Same rule as the background color: empty keeps the layout color, an unparsable value is
      // caught and ignored.
      if (!campaign.promo_inter.cta_color_text.equals(""))
        ctaTextView.setTextColor(Color.parseColor("#"+campaign.promo_inter.cta_color_text));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Close button
    closeView = dialog.findViewById(closeButtonId());
    closeView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // dismiss does not fire the OnCancelListener, so the listener is called here explicitly;
        // only back or outside cancellation goes through onCancel.
        dialog.dismiss();
        if (dismissListener != null)
          dismissListener.onDismiss();
      }
    });
    // On cache le close button si la durée n'est pas à zéro
    closeView.setVisibility(campaign.duree_inter_seconde == 0 ? View.VISIBLE : View.INVISIBLE);

    // Progress indicator
    progressIndicator = dialog.findViewById(progressId());
    // Progress indicator
    progressIndicator.setVisibility(campaign.duree_inter_seconde > 0 ? View.VISIBLE : View.INVISIBLE);
    // Example: 3 seconds sets max and current progress to 30 and remainingTicks to 30; the
    // countdown runs from construction, not from show.
    if (campaign.duree_inter_seconde > 0)
    {
      progressIndicator.setProgressTextAdapter(progressFormatter);
      progressIndicator.setMaxProgress(campaign.duree_inter_seconde * 10);
      progressIndicator.setCurrentProgress(campaign.duree_inter_seconde * 10);
      remainingTicks = campaign.duree_inter_seconde * 10;
      startCountdown();
    }

    // A star1Id of zero or less means the layout has no stars, and all five star views stay null.
    if (star1Id() > 0)
    {
      // Stars note
      star1View = dialog.findViewById(star1Id());
      star2View = dialog.findViewById(star2Id());
      star3View = dialog.findViewById(star3Id());
      star4View = dialog.findViewById(star4Id());
      star5View = dialog.findViewById(star5Id());
      // note is on a 0 to 50 scale with one star per 10 points, e.g. note 35 fills three stars and
      // leaves two empty.
      star1View.setImageResource(campaign.note >= 10 ? starFullRes() : starEmptyRes());
      star2View.setImageResource(campaign.note >= 20 ? starFullRes() : starEmptyRes());
      star3View.setImageResource(campaign.note >= 30 ? starFullRes() : starEmptyRes());
      star4View.setImageResource(campaign.note >= 40 ? starFullRes() : starEmptyRes());
      star5View.setImageResource(campaign.note >= 50 ? starFullRes() : starEmptyRes());
    }
    // Unlike the stars, the note text view is looked up on every layout.
    noteView = dialog.findViewById(noteTextId());
    noteView.setTypeface(pFontManager.getBoldFont());
    try
    {
      // Example: note 35 gives 3.5, and the dot is replaced by the locale separator, showing 3,5
      // in a comma locale.
      noteView.setText(String.valueOf(campaign.note / 10.0f).replace(".",String.valueOf(
              DecimalFormatSymbols.getInstance().getDecimalSeparator())));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each run removes one tick, updates the indicator, and reposts itself after 100 ms until the
   * count reaches zero.
   */
  private void startCountdown()
  {
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        remainingTicks--;

        progressIndicator.setCurrentProgress(remainingTicks);
        // Si le compte à rebours n'est pas fini
        if (remainingTicks > 0)
        {
          // Wait another tick
          handler.postDelayed(this,100);
        }
        else
        {
          // Show close button when reached 0
          closeView.setVisibility(View.VISIBLE);
          progressIndicator.setVisibility(View.INVISIBLE);
          // Only from here on do back and outside touches cancel the dialog and reach
          // dismissListener.
          dialog.setCancelable(true);
        }
      }
    },100);
  }

  /**
   * Indique que l'on a fermé l'inter
   */
  public interface OnDismissListener
  {
    void onDismiss();
  }

  /**
   * Stays null until set; every caller checks for null before using it.
   */
  protected OnDismissListener dismissListener = null;

  /**
   * Listener
   */
  public void setDismissListener(OnDismissListener listener)
  {
    this.dismissListener = listener;
  }

  /**
   * Affiche l'inter
   */
  public void show(AutoPromoLoader myGarleTiaLoader)
  {
    Log.i("MY_DEBUG_AP","MyGarleTiaInterAbstract show");
    dialog.show();
    // An impression is tracked on every call to show.
    new ImpressionTracker(myGarleTiaLoader.context).track(campaign.link_impression);
  }

  /**
   * Subclasses return the layout and view ids used by the constructor; each must exist in that
   * layout.
   */
  public abstract int layoutId();
  public abstract int containerId();
  public abstract int iconId();
  public abstract int messageId();
  public abstract int descriptionId();
  public abstract int subtitleId();
  public abstract int ctaButtonId();
  public abstract int ctaTextId();
  public abstract int closeButtonId();
  public abstract int progressId();
  public abstract int titleId();

  /**
   * A positive star1Id turns on the star rating, and the other four ids are then required too.
   */
  public abstract int star1Id();
  public abstract int star2Id();
  public abstract int star3Id();
  public abstract int star4Id();
  public abstract int star5Id();
  public abstract int noteTextId();
  /**
   * Drawable resources used for filled and empty stars.
   */
  public abstract int starFullRes();
  public abstract int starEmptyRes();

}
