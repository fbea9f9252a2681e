package com.milevia.widget.colorpicker;

/**
 * Callbacks of {@link ColorPickerDialog}.
 */
public interface ColorPickerDialogListener {

    /**
     * The confirm button was pressed with this colour.
     */
    void onColorSelected(int dialogId, int color);

    /**
     * The dialog went away, after confirm or cancel.
     */
    void onDialogDismissed(int dialogId);

    /**
     * The cancel button, back key or a touch outside closed the dialog without a choice.
     */
    void onDialogCancelSelected(int dialogId);

    /**
     * Live preview: sent on every change while the user is still choosing.
     */
    void onColorPicked(int color);
}
