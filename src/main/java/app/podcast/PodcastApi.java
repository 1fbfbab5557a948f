/*
 * Client for the podcast backend. Every call appends a path to baseUrl, starts from commonParams
 * and adds its own parameters. It sends them through httpClient.fetchWithParams and runs
 * checkResponse on the reply before parsing it with JsonParser. Calls that return data map the
 * JSON straight onto the model classes; the others only check the reply. The country read from the
 * pays_manuel string at construction is sent as paysManuel with category and search requests.
 */
package app.podcast;

import android.content.Context;

import fun.fenralio.gtm.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Emissions;
import fun.fenralio.objet.NbNotif;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastEmission;
import fun.fenralio.objet.Podcasts;

import app.toolkit.AdConfig;
import json.JsonParser;

import java.util.HashMap;

public class PodcastApi extends AdConfig {

	/**
	 * Read once in the constructor; a changed resource needs a new instance.
	 */
	String country;

	public PodcastApi(Context context, String lang) {

		super(context, lang, "https://api.service.example/api/");

		country = context.getString(R.string.pays_manuel);
	}

	public Podcast addPodcastToCategory(Podcast podcast, Categorie uneCategorie) throws Exception {

		String urlUsed = baseUrl + "categorie/add_to_podcast_user/"
				+ podcast.id + "/" + uneCategorie.id;
		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		Podcasts searchResult = parser.fromJson(response, Podcasts.class);
		// Only the first podcast of the parsed list is returned; any others in the reply are
		// dropped.
		return searchResult.podcasts.get(0);
	}

	public Podcast addPodcast(String link) throws Exception {

		String urlUsed = baseUrl + "podcast/add";
		HashMap<String, String> params = commonParams();
		params.put("link", link);
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		Podcasts searchResult = parser.fromJson(response, Podcasts.class);
		return searchResult.podcasts.get(0);
	}

	public void markEmissionViewed(Emission uneEmission) throws Exception {

		String urlUsed = baseUrl + "emission/add_vue/" + uneEmission.id;
		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
	}

	public NbNotif getNotifCount() throws Exception {

		String urlUsed = baseUrl + "notif/count";
		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		NbNotif searchResult = parser.fromJson(response, NbNotif.class);
		return searchResult;
	}

	public PodcastEmission getPodcastEmission(String idPodcast, String idEmission) throws Exception {

		String urlUsed = baseUrl + "notif/get_podcast_emission/"
				+ idPodcast + "/" + idEmission;
		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		PodcastEmission searchResult = parser.fromJson(response, PodcastEmission.class);
		return searchResult;
	}

	public Categories getCategories() throws Exception {

		String urlUsed = baseUrl + "categorie/get_all_with_nb_podcast";
		HashMap<String, String> params = commonParams();
		params.put("paysManuel", country);
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		Categories categories = parser.fromJson(response, Categories.class);
		return categories;
	}

	public void setFavorite(Podcast newPodcast, boolean favorite) throws Exception {

		String urlUsed;

		// The flag picks the add or remove path; the podcast id is the last path segment either
		// way.
		if (favorite)
			urlUsed = baseUrl + "favoris/add/"
					+ newPodcast.id;
		else
			urlUsed = baseUrl + "favoris/remove/"
					+ newPodcast.id;

		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
	}

	public void setNotifEnabled(Podcast newPodcast, boolean enabled) throws Exception {

		String urlUsed;

		// enabling goes through the favorites endpoint, disabling through the notif one
		if (enabled)
			urlUsed = baseUrl + "favoris/add/"
					+ newPodcast.id;
		else
			urlUsed = baseUrl + "notif/remove/"
					+ newPodcast.id;

		HashMap<String, String> params = commonParams();
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
	}

	public Podcasts searchPodcasts(String criteria, String whatToSearch,
								   boolean bookmarksed, String dateLaunchApp, String idPodcast, String mediaType, Categorie category) throws Exception {

		String urlUsed = baseUrl + "podcast/search/all/" + criteria;
		HashMap<String, String> params = commonParams();

		// A podcast id narrows the search to that podcast, and then the favorites flag and search
		// text are not sent; an empty id sends them instead. A null idPodcast or mediaType throws
		// on the method call. Example: id "", bookmarked true, search "news", mediaType "AUDIO"
		// and no category give favoris=1, search=news, dateLancementApp, paysManuel, onlyAudio=1
		// and sortedWithFavoritesFirst=0 on top of the common params.
		if (!idPodcast.isEmpty())
			params.put("id_podcast", idPodcast);
		else {
			if (bookmarksed)
				params.put("favoris", "1");

			params.put("search", whatToSearch);
		}

		params.put("dateLancementApp", dateLaunchApp);
		params.put("paysManuel", country);

		if (category != null)
			params.put("categorie", category.id);

		// Only an exact AUDIO or VIDEO adds a filter; anything else, such as the stored default
		// AUDIO_VIDEO, sends neither flag.
		if (mediaType.equals("AUDIO"))
			params.put("onlyAudio", "1");
		else
			if (mediaType.equals("VIDEO"))
			params.put("onlyVideo", "1");

		params.put("sortedWithFavoritesFirst", "0");
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		Podcasts searchResult = parser.fromJson(response, Podcasts.class);
		return searchResult;
	}

	public Emissions getEmissions(String page, String podcastId,
								  String lastEmissionReceivedDate, boolean byPopularity, String mediaType) throws Exception {

		// The page number goes into the path, not the parameters, e.g. podcast 42, page 2 gives
		// emission/list/42/2.
		String urlUsed = baseUrl + "emission/list/" + podcastId + "/" + page;
		HashMap<String, String> params = commonParams();

		if (byPopularity)
			params.put("orderByPopularity", "1");

		if (mediaType.equals("AUDIO"))
			params.put("onlyAudio", "1");
		else
			if (mediaType.equals("VIDEO"))
			params.put("onlyVideo", "1");

		// This parameter has the same name as the launch date in the search call, but here it
		// carries the last received emission date passed in.
		params.put("dateLancementApp", lastEmissionReceivedDate);
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
		JsonParser parser = new JsonParser();
		Emissions emissions = parser.fromJson(response, Emissions.class);
		return emissions;
	}

	public void setGcmRegisterId(String deviceToken)
			throws Exception {

		String urlUsed = baseUrl + "user/set_gcm_register_id";
		HashMap<String, String> params = commonParams();
		// The device token is sent under the gcm_register_id parameter name.
		params.put("gcm_register_id", deviceToken);
		String response = httpClient.fetchWithParams(urlUsed, params);
		checkResponse(response);
	}
}
