/*
 * Pairs a podcast with one of its episodes for a downloads list.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

public class PodcastDownloaded extends ObjRecyclerView {

    public Podcast podcast = new Podcast();
    public Emission emission = new Emission();

}
