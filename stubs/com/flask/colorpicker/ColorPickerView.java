// Stand-in for the colour picker library's ColorPickerView (com.flask.colorpicker): `density`
// colour swatches set round the hue wheel; the initial colour is selected, a tap selects a swatch
// (drawn larger) and tells the OnColorSelectedListener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ColorPickerView extends FrameLayout {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Integer[] colors;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density,
                           final OnColorSelectedListener listener) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (32 * dp);
        int radius = (int) (90 * dp);
        setMinimumHeight(2 * radius + 2 * size);
        colors = new Integer[density];
        selectedColor = initialColor;
        for (int i = 0; i < density; i++) {
            // Only density hues, at full saturation and value, are offered on one ring, while the
            // library's flower wheel also spreads saturation out from its centre. An initialColor
            // equal to none of them leaves every swatch unselected.
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            final View swatch = new View(context);
            swatch.setBackgroundColor(colors[i]);
            double angle = 2 * Math.PI * i / density;
            swatch.setTranslationX((float) (radius * Math.cos(angle)));
            swatch.setTranslationY((float) (radius * Math.sin(angle)));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(indexOfChild(v));
                    if (listener != null) {
                        listener.onColorSelected(selectedColor);
                    }
                }
            });
            addView(swatch, new LayoutParams(size, size, Gravity.CENTER));
        }
        for (int i = 0; i < density; i++) {
            if (colors[i] == initialColor) {
                select(i);
            }
        }
    }

    private void select(int index) {
        selectedColor = colors[index];
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(i == index ? 1.4f : 1f);
            getChildAt(i).setScaleY(i == index ? 1.4f : 1f);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
