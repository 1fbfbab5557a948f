/*
 * Accepts names made of the prefix, a hyphen, and an .apk ending: with prefix "base", "base-1.apk"
 * passes but "base.apk" does not.
 */
package oblanex;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
    public final String prefix;

    public ApkFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.startsWith(this.prefix + "-") && name.endsWith(".apk");
    }
}
