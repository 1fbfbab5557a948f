/*
 * Wraps an array of downloaded podcast-episode pairs, empty by default.
 */
package fun.fenralio.objet;

public class PodcastsDownloaded {

    public PodcastDownloaded[] podcastDownloadeds = new PodcastDownloaded[0];
}
