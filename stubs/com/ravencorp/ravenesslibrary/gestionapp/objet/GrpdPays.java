// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

/**
 * What the consent rules of one country ask: show the consent popup, and non-personalised ads
 * when it is not shown.
 */
public class GrpdPays {

    public boolean DISPLAY_POPUP;
    public boolean FORCE_NPA;
}
