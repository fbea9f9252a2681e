package lib.common.widget.colorpicker;

/**
 * This version's listener of the colour picker (com.milevia.widget.colorpicker, which it uses):
 * onColorSelected, onDialogDismissed and the live onColorPicked; a cancel needs no handling here.
 */
public interface ColorPickerDialogListener extends com.milevia.widget.colorpicker.ColorPickerDialogListener {

    @Override
    default void onDialogCancelSelected(int dialogId) {
    }
}
