/*
 * Wraps a mutable list of podcasts, empty by default rather than null.
 */
package fun.fenralio.objet;

import java.util.ArrayList;
import java.util.List;

public class Podcasts {
    public List<Podcast> podcasts = new ArrayList<>();

}
