/*
 * Wraps an array of episodes, empty by default rather than null.
 */
package fun.fenralio.objet;

public class Emissions {
    public Emission[] emissions = new Emission[0];
}
