/*
 * Callback that receives the asset pack extraction service to work with.
 */
package oblanex;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public interface ExtractionServiceListener {
    void extract(AssetPackExtractionService service);
}
