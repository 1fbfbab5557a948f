/*
 * Checks that the default listener methods of the two cache helpers accept null for everything
 * except the hash or key being checked. A null hash or key throws NullPointerException, while null
 * context, settings or data pass.
 */
package ads.cache;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CacheUtilTest {

    @Test
    public void listenerDefaultsCheckOnlyTheirKeys() {
        CreativeExperienceCacheUtil.checkHash(null, "hash");
        DiskLruCacheUtil.checkKey(null, "key", null);
        CreativeExperienceCacheUtil.onSettingsCached(null, null);
        DiskLruCacheUtil.onDiskCacheChanged(null, true);
        assertThrows(NullPointerException.class, () -> CreativeExperienceCacheUtil.checkHash(null, null));
        assertThrows(NullPointerException.class, () -> DiskLruCacheUtil.checkKey(null, null, new byte[0]));
    }
}
