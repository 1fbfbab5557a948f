/*
 * Wraps an array of categories, empty by default rather than null.
 */
package fun.fenralio.objet;

public class Categories {
    public Categorie[] categories = new Categorie[0];
}
