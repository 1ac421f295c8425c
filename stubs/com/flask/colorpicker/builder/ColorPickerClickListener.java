// Stand-in for the colour picker library com.flask.colorpicker (not served by any registry),
// written here from its callers: the dialog's positive button hands on the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
