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
    String language = "";
    String country = "";
    Categorie category;
    boolean refresh = false;

    protected Callback callback = null;

    boolean loading = false;

    /**
     * First-page results fetched with the cache flag; later non-refresh pages are filtered against
     * them.
     */
    Podcasts cachedPodcasts = new Podcasts();

    public interface Callback {
        public void onLoaded(Podcasts podcasts);
        public void onError(String message);
    }

    public PodcastListLoader(PodcastApi service, DownloadStore settings, String language, String country) {
        this.service = service;
        this.settings = settings;
        this.language = language;
        this.country = country;
    }

    /**
     * The page is stored even while a load is running, but no new request is started for it.
     */
    public void loadPage(int page) {
        this.page = page;
        if(!loading) {
            loading = true;
            new LoadTask().execute();
        }
    }

    public void setCategory(Categorie category) {
        this.category = category;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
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
                // On the first page without refresh, a cached fetch is made first so its items can
                // lead the list.
                if(page == 1 && !refresh) {
                    cachedPodcasts = service.searchPodcasts(String.valueOf(page), query, true, language, country, settings.getMediaType(), category);
                }
                // All query fields are read when the task runs, not when loadPage was called.
                result = service.searchPodcasts(String.valueOf(page), query, refresh, language, country, settings.getMediaType(), category);
                if (page == 1 && !refresh) {
                    Podcasts allEpisodes = new Podcasts();
                    allEpisodes.podcasts.addAll(cachedPodcasts.podcasts);
                    // Result is the cached items followed by fresh items whose ids are not already
                    // cached.
                    allEpisodes = excludeDuplicates(cachedPodcasts, result);
                    allEpisodes.podcasts.addAll(0, cachedPodcasts.podcasts);
                    result = allEpisodes;
                }
                else if (!refresh && cachedPodcasts != null) {
                    // Later pages drop items already present in the cached first page.
                    result = excludeDuplicates(cachedPodcasts, result);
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
                // Callers always get a non-null message.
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
            // Cleared after the callback, so a load started from inside the callback is ignored.
            loading = false;
        }
    }

    /**
     * Returns new items whose id does not appear in current, keeping their order. Example: current
     * ids {1,2}, new ids {2,3,3} gives {3,3}; duplicates within new are kept.
     */
    static Podcasts excludeDuplicates(Podcasts currentPodcasts, Podcasts newPodcasts) {
        Podcasts allPodcasts = new Podcasts();
        for (Podcast newPodcast : newPodcasts.podcasts) {
            boolean isDuplicate = false;
            for (Podcast currentEmission : currentPodcasts.podcasts) {
                // Compares by id with equals, so a null id on a new item throws.
                if (currentEmission.id.equals(newPodcast.id)) {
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
