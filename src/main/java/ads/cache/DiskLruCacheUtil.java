/*
 * Static helpers that take a disk LRU cache listener; checkKey throws through Kotlin's Intrinsics
 * null check when the key is null.
 */
package ads.cache;

import com.mopub.common.CacheService;

import kotlin.jvm.internal.Intrinsics;

public abstract class DiskLruCacheUtil {

  public static void checkKey(CacheService.DiskLruCacheListener listener, final String key, final byte[] bytes) {
    Intrinsics.checkNotNullParameter(key, "key");
  }

  public static void onDiskCacheChanged(CacheService.DiskLruCacheListener listener, boolean wasEvicted) {
  }
}
