// Stand-in for the IronSource SDK (not served here): written from the app's calls.
package com.ironsource.mediationsdk;

/**
 * A banner size; SMART is 50 dp high on phones.
 */
public class ISBannerSize {

    public static final ISBannerSize SMART = new ISBannerSize("SMART", 0, 50);

    final String description;
    final int width;
    final int height;

    public ISBannerSize(String description, int width, int height) {
        this.description = description;
        this.width = width;
        this.height = height;
    }
}
