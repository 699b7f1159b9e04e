// Stand-in for the colour picker library's OnColorSelectedListener (com.flask.colorpicker): told
// the colour of each tapped swatch.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
