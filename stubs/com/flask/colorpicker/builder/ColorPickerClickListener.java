// Stand-in for the colour picker library's ColorPickerClickListener (com.flask.colorpicker.builder):
// the positive button's listener, given the selected colour and all swatch colours.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
