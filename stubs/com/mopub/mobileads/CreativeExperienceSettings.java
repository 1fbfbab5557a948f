// Stand-in for the MoPub SDK type of the same name (the SDK is not served): type only.
package com.mopub.mobileads;

public class CreativeExperienceSettings {
}
