// Stand-in for CustomGauge (not served here): a view that keeps start, end and value and draws them as a grey arc with the value's share in colour.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startValue = 0;
    private int endValue = 100;
    private int value;

    public CustomGauge(Context context) {
        this(context, null);
    }

    /**
     * The library reads its gauge settings, such as angles, colours, stroke and start and end
     * values, from the layout; this stub ignores attrs and draws a fixed 270° arc.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
        invalidate();
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(box, START_ANGLE, SWEEP_ANGLE, false, paint);
        float share = endValue == startValue ? 0 : (value - startValue) / (float) (endValue - startValue);
        paint.setColor(Color.rgb(0x30, 0x9c, 0xf0));
        canvas.drawArc(box, START_ANGLE, SWEEP_ANGLE * Math.max(0, Math.min(1, share)), false, paint);
    }
}
