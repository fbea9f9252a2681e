package braletro.widget;

import android.text.Editable;

/**
 * Told after the text of a PowerEditText has changed.
 */
public interface OnTextChangeListener {
    void afterTextChanged(Editable editable);
}
