/*
 * Searches podcasts page by page through the API in a background AsyncTask and passes the list or
 * an error message to a callback. Query, category and favorites flag are set beforehand and read
 * when the task runs. On page 1, unless only favorites are wanted, favorites are fetched first,
 * kept in favoritePodcasts and put at the front; later pages drop items whose ids appear there. A
 * loading flag drops loadPage calls while a task runs.
 */
package podcast.load;

import android.os.AsyncTask;

import app.podcast.DownloadStore;
import app.podcast.PodcastApi;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.Podcasts;

public class PodcastListLoader {

    public PodcastApi service;
    DownloadStore settings;
    int page;
    String query = "";
    String lastUpdateDate = "";
    String podcastId = "";
    Categorie category;
    /**
     * When true, a single request with the favorites filter is made and no merging or filtering
     * against stored favorites happens.
     */
    boolean favoritesOnly = false;

    protected Callback callback = null;

    /**
     * Blocks overlapping loadPage calls until onPostExecute clears it.
     */
    boolean loading = false;

    /**
     * First-page results fetched with the favorites filter; later pages that are not favorites-only
     * are filtered against them.
     */
    Podcasts favoritePodcasts = new Podcasts();

    public interface Callback {
        public void onLoaded(Podcasts podcasts);
        public void onError(String message);
    }

    public PodcastListLoader(PodcastApi service, DownloadStore settings, String lastUpdateDate, String podcastId) {
        this.service = service;
        this.settings = settings;
        this.lastUpdateDate = lastUpdateDate;
        this.podcastId = podcastId;
    }

    /**
     * The page is stored even while a task runs; the task reads it once at the start of
     * doInBackground.
     */
    public void loadPage(int page) {
        this.page = page;
        if(!loading) {
            loading = true;
            new LoadTask().execute();
        }
    }

    /**
     * Category, query and favorites flag take effect on the next task and do not start a load
     * themselves.
     */
    public void setCategory(Categorie category) {
        this.category = category;
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    private class LoadTask extends AsyncTask<String, Void, String>
    {
        Podcasts result = new Podcasts();
        boolean failed = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params)
        {
            // One page for the whole run, even if loadPage stores another meanwhile.
            int page = PodcastListLoader.this.page;
            try {
                // On the first page when not favorites-only, the favorites are fetched first so they
                // can lead the list.
                if(page == 1 && !favoritesOnly) {
                    // Replaces the stored favorites each time page 1 loads, so later pages filter
                    // against the latest first page.
                    favoritePodcasts = service.searchPodcasts(String.valueOf(page), query, true, lastUpdateDate, podcastId, settings.getMediaType(), category);
                }
                // On page 1 without favorites-only, this is a second request with the same
                // arguments except the favorites flag.
                result = service.searchPodcasts(String.valueOf(page), query, favoritesOnly, lastUpdateDate, podcastId, settings.getMediaType(), category);
                if (page == 1 && !favoritesOnly) {
                    Podcasts allPodcasts = new Podcasts();
                    allPodcasts.podcasts.addAll(favoritePodcasts.podcasts);
                    // Result is the favorites followed by the other items whose ids are not among
                    // them.
                    allPodcasts = excludeDuplicates(favoritePodcasts, result);
                    // Favorites go in front: e.g. favorites A, B and page items B, C give A, B, C.
                    allPodcasts.podcasts.addAll(0, favoritePodcasts.podcasts);
                    result = allPodcasts;
                }
                else if (!favoritesOnly && favoritePodcasts != null) {
                    // Later pages drop items already present in the favorites' first page.
                    result = excludeDuplicates(favoritePodcasts, result);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage();
                failed = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute (String content) {
            try {
                if(errorMessage == null) {
                    errorMessage = "";
                }
                if(failed) {
                    callback.onError(errorMessage);
                }
                else {
                    if(callback!=null) {
                        callback.onLoaded(result);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            loading = false;
        }
    }

    /**
     * Returns a new Podcasts with the items of newPodcasts whose id matches no id in
     * currentPodcasts, in their original order; neither input is changed and duplicates within
     * newPodcasts are all kept.
     */
    static Podcasts excludeDuplicates(Podcasts currentPodcasts, Podcasts newPodcasts) {
        Podcasts allPodcasts = new Podcasts();
        for (Podcast newPodcast : newPodcasts.podcasts) {
            boolean isDuplicate = false;
            for (Podcast currentPodcast : currentPodcasts.podcasts) {
                // Compares ids with equals, so matching is by id value, and the work grows with
                // the product of the two list sizes.
                if (currentPodcast.id.equals(newPodcast.id)) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                allPodcasts.podcasts.add(newPodcast);
            }
        }
        return allPodcasts;
    }
}
