// Stand-in for the CircularProgressIndicator widget (antonkozyriatskyi, not served here): a small
// working view written from the app's calls.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled in proportion to progress over max, with the progress as text in the middle.
 */
public class CircularProgressIndicator extends View {

    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private double maxProgress = 100;
    private double progress;
    private ProgressTextAdapter textAdapter = value -> String.valueOf((int) value);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes reach only View here; the published widget also reads its own styling
        // attributes from them, such as colours and stroke width.
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * density);
        ring.setColor(Color.rgb(30, 136, 229));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * density);
        text.setColor(Color.DKGRAY);
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        textAdapter = adapter;
        invalidate();
    }

    public void setMaxProgress(double max) {
        maxProgress = max;
        invalidate();
    }

    public void setCurrentProgress(double current) {
        progress = current;
        invalidate();
    }

    /** The text shown in the middle. */
    public String getProgressText() {
        return textAdapter.formatText(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = maxProgress > 0 ? (float) (360 * progress / maxProgress) : 0;
        canvas.drawArc(bounds, -90, sweep, false, ring);
        canvas.drawText(getProgressText(), getWidth() / 2f, getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
    }
}
