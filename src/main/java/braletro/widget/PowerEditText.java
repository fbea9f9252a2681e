/*
 * Forwards each text change of an AppCompatEditText to one replaceable callback: every constructor
 * calls init(), which adds a single TextWatcher whose afterTextChanged reads the current listener
 * field at the moment of the change.
 */
package braletro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An EditText with one text-change listener, which a new setOnTextChangeListener call replaces.
 */
public class PowerEditText extends AppCompatEditText {
    /**
     * Null until set, and null again after setOnTextChangeListener(null); while it is null,
     * changes go unreported.
     */
    private OnTextChangeListener onTextChangeListener;

    public PowerEditText(Context context) {
        super(context);
        init();
    }

    public PowerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs once per instance from whichever constructor was used, so exactly one watcher is
     * registered.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) {
                    onTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }
}
