// Stand-in for MPAndroidChart's PieChart (MPAndroidChart is not served here): keeps its data and settings, draws the slices in their colours with their values and a legend, and reports a tapped slice to its listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pie = new RectF();
    private final float density;
    private PieData data;
    private OnChartValueSelectedListener listener;
    private float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private boolean drawEntryLabels = true;
    private int selected = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValues(Highlight[] highs) {
        selected = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    /**
     * Only redraws: the duration and easing are ignored, while the library grows the slices into
     * place over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[] {left, top, right, bottom};
    }

    /**
     * Empty, so the argument has no effect; unlike the library, this stub has no drag rotation
     * that could slow down.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * This setter and the next two store nothing; unlike the library, this stub draws no
     * translucent ring around the hole.
     */
    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * Ignored, because this stub never draws centre text, which the library draws when this is
     * enabled.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Ignored; unlike the library, this stub never lets the user turn the pie by dragging.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = total(set);
        if (total <= 0) {
            return;
        }
        layoutPie(set);
        float angle = rotationAngle;
        float radius = pie.width() / 2;
        for (int i = 0; i < set.getValues().size(); i++) {
            PieEntry entry = set.getValues().get(i);
            float sweep = 360f * entry.getY() / total;
            RectF box = new RectF(pie);
            if (i == selected) {
                box.inset(-set.getSelectionShift() * density, -set.getSelectionShift() * density);
            }
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, paint);
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float x = pie.centerX() + (float) Math.cos(middle) * radius * 0.7f;
                float y = pie.centerY() + (float) Math.sin(middle) * radius * 0.7f;
                String text = set.getValueFormatter() == null ? String.valueOf(entry.getY())
                        : set.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, viewPortHandler);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x, y, paint);
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
                }
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(pie.centerX(), pie.centerY(), radius * holeRadius / 100, paint);
        }
        legend(canvas, set);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Tapping the slice that is already selected keeps it selected and reports it again.
            // The library instead clears the highlight and calls onNothingSelected.
            selected = sliceAt(event.getX(), event.getY());
            invalidate();
            if (listener != null && selected < 0) {
                listener.onNothingSelected();
            } else if (listener != null) {
                PieEntry entry = data.getDataSet().getValues().get(selected);
                listener.onValueSelected(entry, new Highlight(selected));
            }
        }
        return true;
    }

    private int sliceAt(float x, float y) {
        PieDataSet set = data.getDataSet();
        float total = total(set);
        if (total <= 0) {
            return -1;
        }
        layoutPie(set);
        double distance = Math.hypot(x - pie.centerX(), y - pie.centerY());
        if (distance > pie.width() / 2 || (drawHole && distance < pie.width() / 2 * holeRadius / 100)) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(y - pie.centerY(), x - pie.centerX()));
        double from = ((angle - rotationAngle) % 360 + 360) % 360;
        for (int i = 0; i < set.getValues().size(); i++) {
            from -= 360f * set.getValues().get(i).getY() / total;
            if (from < 0) {
                return i;
            }
        }
        return -1;
    }

    private float total(PieDataSet set) {
        float total = 0;
        if (set != null) {
            for (PieEntry entry : set.getValues()) {
                total += entry.getY();
            }
        }
        return total;
    }

    private void layoutPie(PieDataSet set) {
        float left = extraOffsets[0] * density;
        float top = extraOffsets[1] * density;
        float right = getWidth() - extraOffsets[2] * density;
        float bottom = getHeight() - extraOffsets[3] * density - legend(null, set);
        float size = Math.max(0, Math.min(right - left, bottom - top));
        pie.set((left + right - size) / 2, (top + bottom - size) / 2, (left + right + size) / 2, (top + bottom + size) / 2);
    }

    /** Draws the legend rows at the bottom when canvas is given; returns the height they take. */
    private float legend(Canvas canvas, PieDataSet set) {
        float top = canvas == null ? 0 : getHeight() - legend(null, set);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float line = paint.getTextSize() * 1.5f + legend.getYEntrySpace() * density / 2;
        float form = paint.getTextSize() * 0.8f;
        float x = 0;
        int rows = 1;
        for (int i = 0; i < set.getValues().size(); i++) {
            String label = String.valueOf(set.getValues().get(i).getLabel());
            float width = form + 4 * density + paint.measureText(label);
            if (x > 0 && x + width > getWidth() && legend.isWordWrapEnabled()) {
                x = 0;
                rows++;
            }
            if (canvas != null) {
                float middle = top + (rows - 0.5f) * line;
                paint.setColor(set.getColor(i));
                canvas.drawCircle(x + form / 2, middle, form / 2, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, x + form + 4 * density, middle + paint.getTextSize() / 3, paint);
            }
            x += width + legend.getXEntrySpace() * density;
        }
        return rows * line;
    }
}
