package lib.common.widget.colorpicker;

/**
 * This version's name for the colour picker com.milevia.widget.colorpicker.ColorPickerDialog.
 */
public class ColorPickerDialog {

    public static com.milevia.widget.colorpicker.ColorPickerDialog.Builder newBuilder() {
        return com.milevia.widget.colorpicker.ColorPickerDialog.newBuilder();
    }
}
