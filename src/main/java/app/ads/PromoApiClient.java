/*
 * Client for the promotion server. It builds request URLs from the base URL and app key inherited
 * from AdConfig, adds device details to the shared parameters and turns JSON replies into model
 * objects. fetchPromo gathers network and operator details before its request, fetchParams passes
 * the reply through checkResponse before parsing, and sendResponse ignores the reply.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.toolkit.AdConfig;

import com.ravencorp.ravenesslibrary.gestionapp.garletia.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import json.JsonParser;

import java.util.HashMap;

public class PromoApiClient extends AdConfig {

    String packageName;
    public PromoApiClient(Context context, String appKey, String baseUrl)
    {
        super(context, appKey, baseUrl);
        this.packageName = context.getPackageName();
    }

    public Campagne fetchPromo(String promoId)
            throws Exception {
        try {

            // Path segments are the promo id, package name, app key and device language, so promo
            // id 42, package a.b, key K and a French locale give baseUrl +
            // "promo/get/42/a.b/K/fr".
            String url = baseUrl + "promo/get/"+promoId+"/"+this.packageName+"/" + appKey + "/" + context.getResources().getConfiguration().locale.getLanguage();
            HashMap<String, String> params = this.commonParams();
            try
            {
                // A null NetworkInfo throws and NETWORK is then left out.
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                // Mobile is checked before Wi-Fi, so a device with both connected sends the mobile
                // value, which comes from getNetworkType.
                if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
                {
                    params.put("NETWORK", getNetworkType(context));
                }
                else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
                {
                    params.put("NETWORK", "WIFI");
                }
                else
                    params.put("NETWORK", "Unknown");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            params.put("SYSTEM","ANDROID");
            // The operator lookup has its own catch, so a failure here still sends the request,
            // just without OPERATEUR.
            try {
                TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String operatorName = tMgr.getNetworkOperatorName();
                params.put("OPERATEUR", operatorName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String recu = httpClient.fetchWithParams(url, params);
            Log.i("DEBUG","recu="+recu);
            JsonParser parser = new JsonParser();
            return parser.fromJson(recu, Campagne.class);

        } catch (Exception e) {
            Log.e("DEBUG",e.getMessage());
            throw new Exception("");
        }
    }

    public ParamGestionApp fetchParams()
            throws Exception
    {
        String url = baseUrl + "param/get";

        String recu = httpClient.fetchWithParams(url, this.commonParams());
        // The raw reply goes through checkResponse before it is parsed into ParamGestionApp.
        checkResponse(recu);
        JsonParser parser = new JsonParser();
        return parser.fromJson(recu, ParamGestionApp.class);
    }

    public void sendResponse(String referral)
            throws Exception
    {
        String url = baseUrl + "grpd/add_response/"+referral;
        // The reply body is discarded; only an exception from fetchWithParams signals a failure.
        httpClient.fetchWithParams(url, this.commonParams());
    }
    /**
     * Returns the fixed label "Unknown", so the mobile branch above sends that value unless a
     * subclass overrides this method.
     */
    public String getNetworkType(Context context)
    {
        return "Unknown";
    }
}
