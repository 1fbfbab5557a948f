/*
 * Static helpers that take a settings cache listener; checkHash throws through Kotlin's Intrinsics
 * null check when the hash is null, before anything else runs.
 */
package ads.cache;

import com.mopub.common.CESettingsCacheService;
import com.mopub.mobileads.CreativeExperienceSettings;

import kotlin.jvm.internal.Intrinsics;

public abstract class CreativeExperienceCacheUtil {

  public static void checkHash(CESettingsCacheService.CESettingsCacheListener listener, final String hash) {
    Intrinsics.checkNotNullParameter(hash, "hash");
  }

  public static void onSettingsCached(CESettingsCacheService.CESettingsCacheListener listener, final CreativeExperienceSettings cesettings) {
  }
}
