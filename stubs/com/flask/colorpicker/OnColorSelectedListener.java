// Stand-in for the colour picker library com.flask.colorpicker (not served by any registry),
// written here from its callers: told each colour the user touches.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
