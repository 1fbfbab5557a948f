/*
 * Main activity of the app. It hosts every screen as a fragment swapped into one container and
 * routes launch and new intents to those screens. Intents can be iTunes links, push-notification
 * extras or player state. It also wires up the ads manager, in-app purchase, analytics, storage
 * permission for downloads, and push-token registration. onCreate sets things up in a fixed order:
 * the store, then the API service, then the iTunes loader and its callback. Only then does it call
 * handleIntent, and it falls back to the home screen when that returns false. Each show method
 * looks up its fragment by tag and either adds it to the back stack, raising backStackCount, or
 * refreshes it when it is already visible.
 */
package fun.fenralio.gtm;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.gcm.GcmInstanceIDListenerService;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastEmission;
import fun.fenralio.utils.DownloadController;
import fun.fenralio.utils.PlayerManager;

import fragment.AddFragment;
import fragment.DownloadedFragment;
import ui.fragment.EmissionFragment;
import ui.fragment.HomeFragment;
import ui.fragment.NotificationFragment;
import fragment.ParametreFragment;
import fragment.PodcastFragment;
import fragment.SearchFragment;

import app.podcast.AppConfig;
import app.podcast.AppDatabase;
import app.podcast.DownloadStore;
import app.podcast.PodcastApi;
import app.podcast.ViewHelper;

import podcast.load.ITunesPodcastLoader;
import podcast.load.PodcastEmissionLoader;

import app.toolkit.AnalyticsInit;
import app.toolkit.FontManager;
import app.toolkit.InAppPurchase;
import app.toolkit.TimeUtils;

import app.ads.AdManager;

import json.JsonParser;

import push.PushInitializer;

import bootstrap.ContextInstaller;

public class GestionActivity extends AppCompatActivity {
		
	/**
	 * Shared DownloadStore singleton set in onCreate. initPodcastService, the dialogs and the
	 * purchase listener all read it, so they must run after onCreate assigns it.
	 */
	public DownloadStore podcastCache;
	
	/**
	 * Created lazily by getAssetManager, so read it through that method rather than the field.
	 */
	FontManager assetManager;	
	
	public PodcastApi podcastService;
	
	/**
	 * The date stored by the previous launch, read in onCreate before it is overwritten with the
	 * current time.
	 */
	public String lastUpdateDate;
	
	/**
	 * Assigned only when a PLAYING intent arrives. Otherwise it stays null and onDestroy skips the
	 * player cleanup.
	 */
	public PlayerManager player = null;
	PlayerManager.PlayerListener playingListener = null;
	ITunesPodcastLoader podcastLoader;
	
	public AdManager adsManager;
	/**
	 * Counts fragment transactions added by the show methods. onBackPressed decrements it.
	 */
	int backStackCount = 0;

	/**
	 * Defers the remove-ads dialog. onRemoveAdsRequested sets it when billing details aren't
	 * loaded yet, and onSkuDetailsLoaded shows the dialog and clears it.
	 */
	boolean pendingRatingDialog = false;
	
	public DownloadController downloadController;
	
	public InAppPurchase inAppBilling = null;
	
	/**
	 * One tag per screen, so findFragmentByTag returns the instance most recently added by the
	 * matching show method.
	 */
	String homeTag = "TAG_FRAGMENT_HOME";
	String notifTag = "TAG_FRAGMENT_NOTIF";
	String podcastTag = "TAG_FRAGMENT_PODCAST";
	String emissionTag = "TAG_FRAGMENT_EMISSION";
	String parametreTag = "TAG_FRAGMENT_PARAMETRE";
	String searchTag = "TAG_FRAGMENT_SEARCH";
	String addTag = "TAG_FRAGMENT_ADD";
	String downloadedTag = "TAG_FRAGMENT_DOWNLOADED";
	
	ProgressBar progressBar;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.i("MY_DEBUG", "onNewIntent");
		// handleIntent runs before setIntent. Here its result is not used to fall back to the home
		// screen as onCreate does.
		handleIntent(intent);
		setIntent(intent);
	}
	
	/**
	 * Returns true when the intent has shown its screen right away (the downloaded episodes, or the
	 * playing episode when the player service is already connected). An
	 * itunes.apple.com link and notification extras are both checked, so one intent can trigger both.
	 */
	boolean handleIntent(Intent intent){
		try{
			// A URI with no host makes getHost return null and throw. The catch handles it and
			// extras are still processed below. The link's path goes to podcastLoader, whose
			// callback in onCreate hides the progress bar again.
			if(intent.getData() != null && intent.getData().getHost().equals("itunes.apple.com")){
				Log.e("DEBUG2", "intent.getData().getPath()="+intent.getData().getPath());
				progressBar.setVisibility(View.VISIBLE);
				podcastLoader.load(intent.getData().getPath());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	    Bundle bundle = intent.getExtras();
	    boolean toReturn = false;
	    if (bundle != null) {
	    	Log.i("MY_DEBUG", "bundle != null");
	    	Log.i("MY_DEBUG", "bundle.getInt(\"NOTIF\")="+String.valueOf(bundle.getInt("NOTIF")));
	    	Log.i("MY_DEBUG", "bundle.getInt(\"TYPE\")="+bundle.getString("TYPE",""));
	    	
	    	// Returns false even if an iTunes load started above, so onCreate then shows the home
	    	// screen while the load runs.
	    	if(bundle.isEmpty()) return false;
	    	if(bundle.getString("TYPE","").equals("OPEN_PAGE_DOWNLOADED")){
				showDownloadedFragment();
				toReturn = true;
			}else if(bundle.getString("TYPE","").equals("NEW_EMISSION")){
				// Loads asynchronously and leaves toReturn false. onCreate shows the home screen
				// first, and the episode screen replaces it once loading finishes. A load error
				// changes nothing.
				PodcastEmissionLoader pel = new PodcastEmissionLoader(podcastService, bundle.getString("ID_PODCAST", ""), bundle.getString("ID_EMISSION", ""));
				pel.setCallback(new PodcastEmissionLoader.Callback() {
					@Override
					public void onError(String e) {
					}

					@Override
					public void onLoaded(PodcastEmission object) {
						if(object.podcast != null && object.emission != null) {
							showEmissionFragment(object.podcast, object.emission);
						}
					}
				});
				pel.load();
			} else if(bundle.getString("TYPE","").equals("PLAYING")){
				// A PLAYING intent replaces the listener of the previous one; onDestroy removes it.
				player = PlayerManager.getInstance(GestionActivity.this);
				player.removeListener(playingListener);
				player.addListener(playingListener = new PlayerManager.PlayerListener() {
					@Override
					public void onNotPlaying() {

					}

					@Override
					public void onPlaying(Podcast p, Emission e) {
						showEmissionFragment(p,e);
					}

					@Override
					public void onProgress(long duration, long currentPosition) {

					}

					@Override
					public void onStopRequested() {

					}

					@Override
					public void onPauseRequested() {

					}

					@Override
					public void onPrevious() {

					}

					@Override
					public void onNext() {

					}

					@Override
					public void onStatus(String status, boolean isTransient) {

					}

					@Override
					public void onError(String message) {

					}

					@Override
					public void onBuffering(int percent) {

					}

					@Override
					public void onReady() {

					}
				});
				// True only when the player service is connected and playing. Otherwise the home
				// screen is shown, and the episode screen appears if the listener later gets
				// onPlaying.
				toReturn = player.service != null && player.service.isPlaying();
			}
	    } else {
	    	Log.i("MY_DEBUG", "bundle == null");
	    }
		return toReturn;
	}
	
	/**
	 * Creates the FontManager on first call and returns the same one afterwards.
	 */
	public FontManager getAssetManager(){
		if(assetManager == null) assetManager = new FontManager(getAssets());
		return assetManager;
	}
	
	public void initFlurry(){
		AnalyticsInit.startAnalytics(this,  getString(R.string.flurry));
	}
	
	public void initPodcastService(){
		// Needs podcastCache already set, because it reads the user id from it.
		podcastService = new PodcastApi(this, podcastCache.getUserId(this));
	}

    /**
     * Returns true when the permission is already granted or the API is below 23. Otherwise it
     * requests both storage permissions with request code 1 and returns false. The answer arrives
     * later in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(){
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            granted = true;
        }
        return granted;
    }


    @Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// ContextInstaller.install is called after the base context is attached.
		ContextInstaller.install(this);
	}
	
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked, and only for code 1 from
        // checkStoragePermission. The READ_PHONE_STATE request in onCreate uses code 0, so it
        // never retries downloads.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1) {
            downloadController.retryPending();
        }
    }

    /**
     * Reuses the rating layout with a new title and text, with the second text line hidden.
     * onCreate's ads listener calls this only once inAppBilling has SKU details, since the Yes
     * button calls inAppBilling directly.
     */
    public void showRemoveAdsDialog(){
    	try{
	    	//show a popup
	    	FlurryAgent.logEvent("popup_pay_open");
	    	
	    	final Dialog dialog = new Dialog(this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.layer_rating);
	    	
	    	try{
	    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	
	    	((TextView)dialog.findViewById(R.id.title)).setText(R.string.remove_all_ads);
	    	((TextView)dialog.findViewById(R.id.tv_text1)).setText(R.string.update_to_full_version_without_ads);
	    	
	    	((TextView)dialog.findViewById(R.id.tv_text2)).setVisibility(View.GONE);
	    	
	    	Button bYes = (Button)dialog.findViewById(R.id.rating_button_yes);
	    	bYes.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			FlurryAgent.logEvent("popup_pay_yes");
	    			GestionActivity.this.inAppBilling.askRemoveAds2();
	    			dialog.dismiss();
	    		}
	    	});
	    	
	    	Button bNo = (Button)dialog.findViewById(R.id.rating_button_no);
	    	bNo.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {

                    FlurryAgent.logEvent("popup_pay_no");
	    			dialog.dismiss();
	    		}
	    	});
	    	dialog.show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MY_DEBUG", "requestCode : "+requestCode);

        // Results go only to the home fragment, and only while it is visible. Results arriving for
        // any other screen reach no fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
		if(fragment != null && fragment.isVisible()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
    }

    public void refreshHomeFragment(){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
		// The cast holds because only showHomeFragment adds a fragment under homeTag.
		if(fragment != null) {
			((HomeFragment)fragment).refreshList();
		}
	}
	
	 public void shareEmission(Podcast p, Emission e) {
		 Intent emailIntent = new Intent(Intent.ACTION_SEND);
		 emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     emailIntent.setType("text/plain");
	     // Formats the share string with "podcast title - episode title" and the app name, then
	     // appends the app URL. For example, podcast "Tech" and episode "Ep 1" give "Tech - Ep 1"
	     // as the first argument.
	     emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.text_share_application, p.title+" - "+e.title, getString(R.string.app_name))+" "+getString(R.string.url_app));
	     startActivity(emailIntent);
    }

	/**
	 * Same dialog layout as the remove-ads dialog, with Yes and No buttons decorated with happy
	 * and sad icons.
	 */
	public void showRatingDialog(){
    	try{
	    	//show a popup toast
	    	final Dialog dialog = new Dialog(GestionActivity.this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.setContentView(R.layout.layer_rating);
	    	
	    	try{
	    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	Button bYes = (Button)dialog.findViewById(R.id.rating_button_yes);
	    	// The label gets two leading spaces. The ImageSpan on range 0 to 1 draws the icon over
	    	// the first space, and the second space separates it from the text.
	    	SpannableStringBuilder builder = new SpannableStringBuilder("  " + bYes.getText());

			Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.happy);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			builder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			bYes.setText(builder, TextView.BufferType.SPANNABLE);
	    	
	    	bYes.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
                    try{
	                    // Recorded before the store is opened, so it is kept even when
	                    // startActivity throws because no app handles the market URI.
	                    GestionActivity.this.podcastCache.setIntroShown();
	                    //redirect to google play
		    			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
		    			startActivity(intent);
                    }catch(Exception ex){
                    	Toast.makeText(GestionActivity.this, "Could not open google play, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
	    		}
	    	});
	    	
	    	Button bNo = (Button)dialog.findViewById(R.id.rating_button_no);
	    	SpannableStringBuilder builder2 = new SpannableStringBuilder("  " + bNo.getText());

			Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.sad);
			drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
			ImageSpan span2 = new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE);
			builder2.setSpan(span2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			bNo.setText(builder2, TextView.BufferType.SPANNABLE);
	    	
	    	bNo.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    	});
	    	
	    	dialog.show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
	
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
		if(fragment != null && fragment.isVisible()) {
			finish();
		}
		//update count
		backStackCount--;
		
		if(backStackCount <= 0){
			super.onBackPressed();
		}
		super.onBackPressed();
	}
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestion);
        
        //Check permission : READ_PHONE_STATE
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (PackageManager.PERMISSION_DENIED == permissionCheck){
        	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
        
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Hidden until an iTunes link starts a load in handleIntent.
        progressBar.setVisibility(View.GONE);
        
        initFlurry();
		// DownloadController is a singleton. onDestroy unbinds it.
		downloadController = DownloadController.getInstance(this);
		ViewHelper.setupView(this.getWindow().getDecorView(), this.getAssetManager());

    	podcastCache = DownloadStore.getInstance(new AppDatabase(this).getDatabase());
		// The store is initialised before the dates and user id are read from it.
		podcastCache.initialize();
        //get last update date
        lastUpdateDate = podcastCache.getLastUpdateDate(TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss"));
        podcastCache.setLastUpdateDate(TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss"));

		// Must come before the loader below and before handleIntent, since both use
		// podcastService.
		initPodcastService();
        
        podcastLoader = new ITunesPodcastLoader(podcastService, this);
        // The callback is set before handleIntent, so an iTunes link in the launch intent already
        // has a callback for its load.
        podcastLoader.setCallback(new ITunesPodcastLoader.Callback() {
			@Override
			public void onLoaded(Podcast object) {
				Toast.makeText(GestionActivity.this, getString(R.string.podcast_added), Toast.LENGTH_SHORT).show();
				
                //display podcast list
				showPodcastFragment(object);
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(String e) {
				Toast.makeText(GestionActivity.this, getString(R.string.une_erreur_est_survenue), Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		});
        
        boolean shown = handleIntent(getIntent());

		// Runs after handleIntent, so an intent's screen is requested before cleanup.
		podcastCache.cleanUp(this);

		if(!shown) showHomeFragment();

		initFlurry();
		
    	// AppConfig serves as the AdManager. Most listener hooks are empty, and the three that act
    	// are rating, remove-ads and native-ad loads.
    	adsManager = new AppConfig(this.getApplication(), this, podcastCache.getUserId(this), false, getString(R.string.link_api_gestion_app), podcastCache, getAssetManager(), new AdManager.AdManagerListener() {
			
			@Override
			public void onParamsChanged(ParamGestionApp param) {
				
			}


			@Override
			public void onNativeAdReady(ObjRecyclerViewAbstract object) {
				
			}
			
			@Override
			public void onRatingRequested() {
				showRatingDialog();
			}

			@Override
			public void onRemoveAdsRequested() {
				// inAppBilling is created only after startAds, so an early request finds it null
				// and is deferred through pendingRatingDialog.
				if(inAppBilling!= null && inAppBilling.skuDetails != null){
					showRemoveAdsDialog();
				}else{
					pendingRatingDialog = true;
				}
			}

			@Override
			public void onInterClosed() {
				
			}

			@Override
			public void onUpdateRequested() {
				
			}

			@Override
			public void onNativeAdLoaded(ObjRecyclerViewAbstract object) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
				if(fragment != null) {
					((HomeFragment)fragment).adapter.setParams(adsManager.getParam(),adsManager);
				}
			}

			@Override
			public void onConsentChanged(boolean success) {

			}

			@Override
			public void onClickNative() {
			}

			@Override
			public void onPodcastPromoShown(Campagne campagne) {
			}
		}, null);
    	adsManager.startAds();
    	
        inAppBilling = new InAppPurchase(this, new InAppPurchase.RemoveAdsListener() {
			@Override
			public void onSkuDetailsLoaded() {
				//to show remove ads if had rating requested but got not skuDetails before
				if(pendingRatingDialog) showRemoveAdsDialog();
				pendingRatingDialog = false;
			}
			
			@Override
			public void onAdsRemoved() {
				Log.i("DEBUG_MY_INAPP", "myInApp.setOnEventListenerInApp.hasAdsRemoved");
                // Records consent in the store, resumes ads, and clears and refreshes the home
                // list.
                GestionActivity.this.podcastCache.setConsentGiven(true);
                if(adsManager!= null){
	                adsManager.resumeAds();
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
				if(fragment != null) {
					((HomeFragment)fragment).adapter.clearAndRefresh();
				}
			}
		}, podcastCache.isConsentGiven());
        
		// Last step of onCreate, after podcastCache is ready, which initServices needs.
		registerPushToken();
		
    }
    
    private void registerPushToken() {
    	try{
	    	// The service object is built directly, only to reuse initServices and
	    	// checkRegisterGcm. The token arrives asynchronously and is passed on only on success.
	    	// Synchronous exceptions are printed.
	    	GcmInstanceIDListenerService gcm = new GcmInstanceIDListenerService();
			gcm.initServices(this);
			PushInitializer.initialize(this);
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(gcm::checkRegisterGcm);
    	} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
	 public void showPodcastFragment(Podcast p){
			try{
				PodcastFragment fragment = (PodcastFragment) getSupportFragmentManager().findFragmentByTag(podcastTag);
					
		    	// An existing fragment is reused when it has no podcast yet or shows the same id.
		    	// A different id gets a new instance, which is never visible, so refresh below
		    	// only happens for the same podcast.
		    	if (fragment == null || (fragment.podcast != null && !fragment.podcast.id.equals(p.id))) {
	                fragment = new PodcastFragment();
				}				
		    	if (!fragment.isVisible()){
					Bundle bundle = new Bundle();
		            // The podcast is passed as JSON under OBJ_PODCAST, which the fragment reads
		            // from its arguments.
		            bundle.putString("OBJ_PODCAST", (new JsonParser()).toJson(p));
		            fragment.setArguments(bundle);

					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, podcastTag);
					tx.addToBackStack(null);
					tx.commit();
					// Kept in step with the addToBackStack call above. onBackPressed relies on
					// this count.
					backStackCount++;
				}else{
					fragment.refresh();
				}
		    }catch(Exception  ex){
		    	ex.printStackTrace();
		    }
		}
	 
	 public void showHomeFragment() {
			try{
				// The home screen reuses its fragment and does nothing when already visible.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);

				if (fragment == null) {
					fragment = new HomeFragment();
				}

				if (!fragment.isVisible()){

					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, homeTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}
			}catch(Exception  ex){
				ex.printStackTrace();
			}
		}
	 
	 public void showParametreFragment() {
			try{
				// The settings screen follows the same pattern: reuse by tag, push when hidden,
				// refresh when visible.
				ParametreFragment f = (ParametreFragment) getSupportFragmentManager().findFragmentByTag(parametreTag);

				if (f == null) {
					f = new ParametreFragment();
				}

				if (!f.isVisible()){

					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, f, parametreTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}else{
					f.refresh();
				}
			}catch(Exception  ex){
				ex.printStackTrace();
			}
		}
	 
	 public void showSearchFragment(){
			try{
				// Search and add screens are reused across calls and refreshed in place when
				// already shown.
				SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(searchTag);
				if (fragment == null) {
					fragment = new SearchFragment();
				}				
		    	if (!fragment.isVisible()){
		    		
					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, searchTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}else{
			    	fragment.refresh();
				}
		    }catch(Exception  ex){
		    	ex.printStackTrace();
		    }
		}
	 
	 public void showAddFragment(){
			try{
				AddFragment fragment = (AddFragment) getSupportFragmentManager().findFragmentByTag(addTag);
				if (fragment == null) {
					fragment = new AddFragment();
				}				
		    	if (!fragment.isVisible()){
		    		
					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, addTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}else{
			    	fragment.refresh();
				}
		    }catch(Exception  ex){
		    	ex.printStackTrace();
		    }
		}
	 
	 public void showDownloadedFragment() {
			try{
				// Also reached from OPEN_PAGE_DOWNLOADED intents. A visible list is refreshed
				// rather than pushed again.
				DownloadedFragment fragment = (DownloadedFragment) getSupportFragmentManager().findFragmentByTag(downloadedTag);

				if (fragment == null) {
					fragment = new DownloadedFragment();
				}

				if (!fragment.isVisible()){

					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, downloadedTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}else {
					fragment.refreshList();
				}
			}catch(Exception  ex){
				ex.printStackTrace();
			}
		}

		 public void showNotifFragment(){
				try{
					// The notification list is reused by tag and refreshed when already on screen.
					NotificationFragment fragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag(notifTag);
					if (fragment == null) {
						fragment = new NotificationFragment();
					}				
			    	if (!fragment.isVisible()){
			    		
						FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
						tx.replace(R.id.include_fragment_main, fragment, notifTag);
						tx.addToBackStack(null);
						tx.commit();
						backStackCount++;
					}else{
				    	fragment.refreshList();
					}
			    }catch(Exception  ex){
			    	ex.printStackTrace();
			    }
			}
		 
		public void showEmissionFragment(Podcast p, Emission e) {
			try{
				EmissionFragment fragment = (EmissionFragment) getSupportFragmentManager().findFragmentByTag(emissionTag);

				// A new instance is made when the episode id or its downloaded file name differs.
				// A finished download therefore reopens the screen with fresh arguments instead of
				// refreshing the old one.
				if (fragment == null || (fragment.emission != null && (!fragment.emission.id.equals(e.id) || !fragment.emission.file_name_downloaded.equals(e.file_name_downloaded)))) {
					fragment = new EmissionFragment();
				}

				if (!fragment.isVisible()){
					Bundle bundle = new Bundle();
					bundle.putString("OBJ_PODCAST", (new JsonParser()).toJson(p));
					// Both objects are passed as JSON, under OBJ_PODCAST and OBJ_EMISSION.
					bundle.putString("OBJ_EMISSION", (new JsonParser()).toJson(e));
					fragment.setArguments(bundle);


					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.include_fragment_main, fragment, emissionTag);
					tx.addToBackStack(null);
					tx.commit();
					backStackCount++;
				}else{
					// Only the menu is refreshed when the same episode is already visible.
					fragment.refreshMenu();
				}
			}catch(Exception  ex){
				ex.printStackTrace();
			}
		}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {

		// The home fragment's onDestroy is called directly here, before the download controller is
		// unbound.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(homeTag);
		if(fragment != null) {
			((HomeFragment)fragment).onDestroy();
		}

		DownloadController.getInstance(this).unbind();

		if(player != null){
			// The listener is removed before destroy, so the player stops calling into this
			// activity.
			player.removeListener(playingListener);
			player.destroy();
		}
		super.onDestroy();
	}
}
