/*
 * Keeps app settings and the list of downloaded episodes in numbered SettingsStore slots, with one
 * shared instance per process. The downloads list is stored as JSON in slot 4 and cached in memory
 * after the first getDownloads. addDownloaded, deleteDownloaded and cleanUp rebuild the array,
 * then saveDownloads writes the cache and the slot together. initialize or getDownloads must run
 * before add or delete, because those read the cache field directly.
 */
package app.podcast;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.toolkit.SettingsStore;
import json.JsonParser;
import fun.fenralio.objet.PodcastDownloaded;
import fun.fenralio.objet.PodcastsDownloaded;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide settings store keyed by numeric slots: 1 user id, 2 last search, 3 media type, 4
 * downloads JSON, 5 notification count, 6 last update date.
 */
public class DownloadStore extends SettingsStore {

	private static DownloadStore instance;
	/**
	 * Null until first loaded; after that it is the single copy that every read and write goes
	 * through.
	 */
	private PodcastsDownloaded downloads = null;

	private DownloadStore(SQLiteDatabase db) {
		super(db);
	}

	public String getMediaType() {

		return getParam(3, "AUDIO_VIDEO");
	}

	/**
	 * Only the first call's db is used; later calls return that same instance whatever they pass.
	 */
	public static DownloadStore getInstance(SQLiteDatabase db) {

		if (instance == null)
			instance = new DownloadStore(db);

		return instance;
	}

	public PodcastsDownloaded getDownloads() {

		if (downloads == null) {

			JsonParser parser = new JsonParser();
			// With nothing stored, slot 4 falls back to the JSON of an empty list holder.
			String downloadDefault = parser.toJson(new PodcastsDownloaded());
			String downloadsJson = getParam(4, downloadDefault);
			downloads = parser.fromJson(downloadsJson, PodcastsDownloaded.class);
		}

		return downloads;
	}

	public void deleteDownloaded(PodcastDownloaded podcast, Context context) {

		if (podcast != null) {

			// The result of the file delete is ignored, so a missing file does not stop the list
			// update.
			new File(podcast.emission.getFullPathFileNameDonwloaded(context)).delete();

			List<PodcastDownloaded> podcastKept = new ArrayList<>(0);
			podcastKept.addAll(Arrays.asList(downloads.podcastDownloadeds));

			for (int i = 0; i < podcastKept.size(); i++) {

				// Removes only the first entry with the same emission id, e.g. [A, B, C] minus B
				// gives [A, C], which is then saved.
				if (podcastKept.get(i).emission.id.equals(podcast.emission.id)) {
					podcastKept.remove(i);
					break;
				}
			}

			PodcastDownloaded[] newArray = new PodcastDownloaded[podcastKept.size()];
			newArray = podcastKept.toArray(newArray);
			downloads.podcastDownloadeds = newArray;
			saveDownloads(downloads);
		}
	}

	public void setUserId(String id) {

		updateParam(1, id);
	}

	public void setNotifCount(int valeur) {

		updateParam(5, String.valueOf(valeur));
	}

	public void setLastSearch(String search) {

		updateParam(2, search);
	}

	public void setMediaType(String mediaType) {

		updateParam(3, mediaType);
	}

	public void saveDownloads(PodcastsDownloaded downloads) {

		this.downloads = downloads;
		updateParam(4, new JsonParser().toJson(downloads));
	}

	public void addDownloaded(PodcastDownloaded pod) {

		if (pod != null) {

			List<PodcastDownloaded> podcastKept = new ArrayList<>(0);
			podcastKept.addAll(Arrays.asList(downloads.podcastDownloadeds));
			// New downloads go to the front, so the list reads newest first. There is no duplicate
			// check, so adding the same episode twice keeps both entries.
			podcastKept.add(0, pod);

			PodcastDownloaded[] newArray = new PodcastDownloaded[podcastKept.size()];
			newArray = podcastKept.toArray(newArray);
			downloads.podcastDownloadeds = newArray;
			saveDownloads(downloads);
		}
	}

	public String getNotifCount() {

		return getParam(5, "0");
	}

	public String getLastSearch(String defaultValue) {

		return getParam(2, defaultValue);
	}

	/**
	 * The id set by setUserId, else the device id.
	 */
	public String getUserId(Context context) {

		return getParam(1, getDeviceId(context));
	}

	/**
	 * Loads the downloads into the cache and counts this launch.
	 */
	public void initialize() {

		getDownloads();
		incrementLaunchCount();
	}

	public String getLastUpdateDate(String defaultValue) {

		return getParam(6, defaultValue);
	}

	public void setLastUpdateDate(String date) {

		updateParam(6, date);
	}

	/**
	 * Drops each stored download whose file is gone.
	 */
	public void cleanUp(Context context) {

		// The loop walks the array read at its start. deleteDownloaded swaps in a new array, so
		// removals neither skip nor repeat entries.
		for (PodcastDownloaded podcast : getDownloads().podcastDownloadeds) {

			if (!new File(podcast.emission.getFullPathFileNameDonwloaded(context)).exists())
				deleteDownloaded(podcast, context);
		}
	}
}
