package com.layer_net.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small working replacement for the StepIndicator view, which no registry serves: a row of
 * circles, one a step, joined by a line. Its caller counts the position down from stepsCount - 1,
 * one a question, so stepsCount - 1 - position steps are filled, from the right.
 */
public class StepIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepsCount = 1;
    private int currentStepPosition;

    public StepIndicator(Context context) {
        super(context);
    }

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = Math.max(1, stepsCount);
        invalidate();
    }

    public void setCurrentStepPosition(int currentStepPosition) {
        this.currentStepPosition = currentStepPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 2f, getWidth() / (stepsCount * 3f));
        float gap = stepsCount > 1 ? (getWidth() - 2 * radius) / (stepsCount - 1) : 0;
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        for (int i = 0; i < stepsCount; i++) {
            // Steps are drawn from right to left, as the app reads.
            float x = getWidth() - radius - i * gap;
            paint.setColor(i < stepsCount - 1 - currentStepPosition ? Color.rgb(255, 111, 0) : Color.LTGRAY);
            if (i > 0) {
                canvas.drawLine(x, y, x + gap, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
