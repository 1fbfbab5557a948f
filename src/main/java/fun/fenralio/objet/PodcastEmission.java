/*
 * Pairs a podcast with one of its episodes, without the list-item base type.
 */
package fun.fenralio.objet;

public class PodcastEmission {

    public Podcast podcast = new Podcast();
    public Emission emission = new Emission();

}
