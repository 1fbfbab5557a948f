/*
 * An episode record for list display, holding its metadata, playback position, download state and
 * two CountDown helpers for its length and its age. getFullPathFileNameDonwloaded builds the path
 * where a downloaded copy sits in the app's external podcasts folder.
 */
package fun.fenralio.objet;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import java.io.File;

public class Emission extends ObjRecyclerView {
    public String id = "";
    public String title = "";
    public String file_name_downloaded = "";
    public String description = "";
    public String link = "";
    public long resumePosition = 0;
    public String date_publish = "";
    public boolean isVideo = false;
    public boolean isNew = false;
    public boolean isDownloaded = false;
    public int nbVisionnage = 0;
    public long duree = 0;
    public CountDown duree_countdown = new CountDown();
    public CountDown date_publish_countdown =  new CountDown();

    public String getFullPathFileNameDonwloaded(Context context) {

        ContextWrapper cw = new ContextWrapper(context);
        // getExternalFilesDir can return null when external storage is unavailable; File then
        // resolves the name with no parent directory.
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        File mypath = new File(directory, file_name_downloaded);
        return  mypath.getPath();
    }
}
