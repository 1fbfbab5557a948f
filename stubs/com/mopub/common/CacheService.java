// Stand-in for the MoPub SDK type of the same name (the SDK is not served): type only.
package com.mopub.common;

public class CacheService {

    public interface DiskLruCacheListener {
    }
}
