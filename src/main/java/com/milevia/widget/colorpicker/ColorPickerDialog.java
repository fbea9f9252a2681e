/*
 * Shows a modal colour-picking dialog built from a Builder's settings and reports to a
 * ColorPickerDialogListener. The private constructor and show() read the builder's values, and
 * buildContent() then creates the preview, the preset row and the channel sliders. Every later
 * change goes through applyColor(), which keeps the color field, the preview and, for presets, the
 * sliders in step, and sends a live onColorPicked. OK reports the color field as it stands,
 * cancelling reports a cancel, and any dismissal reports onDialogDismissed.
 */
package com.milevia.widget.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Small colour picker: a preview swatch, optional preset swatches and one slider per channel
 * (red, green, blue, and alpha when enabled). Built with {@link #newBuilder()}.
 */
public class ColorPickerDialog {
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_PRESETS = 1;

    /**
     * Opaque preset colours, all with alpha 0xFF, shown as eight equal swatches.
     */
    private static final int[] PRESETS = {0xFFFFFFFF, 0xFFF5F1E8, 0xFFE6DCC6, 0xFFCCE8CF,
            0xFFDCE6F0, 0xFF9E9E9E, 0xFF333333, 0xFF000000};

    private final Builder builder;
    private final ColorPickerDialogListener listener;
    /**
     * One slider per channel in R, G, B, A order. Slots stay null for channels that are not built,
     * so channels[3] is null without the alpha slider and all four are null in TYPE_PRESETS.
     */
    private final SeekBar[] channels = new SeekBar[4];
    private View preview;
    /**
     * The current colour in ARGB, kept fully opaque when the alpha slider is hidden.
     */
    private int color;

    public static Builder newBuilder() {
        return new Builder();
    }

    private ColorPickerDialog(Builder builder, ColorPickerDialogListener listener) {
        this.builder = builder;
        this.listener = listener;
        // Without the alpha slider the alpha byte is forced to 0xFF, so 0x80336699 becomes
        // 0xFF336699.
        this.color = builder.showAlphaSlider ? builder.color : (builder.color | 0xFF000000);
    }

    private void show(Activity activity) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
                .setView(buildContent(activity))
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Reports the colour last set by applyColor(), or the starting colour if
                    // nothing was touched.
                    if (listener != null) listener.onColorSelected(builder.dialogId, color);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (listener != null) listener.onDialogCancelSelected(builder.dialogId);
                })
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onDialogCancelSelected(builder.dialogId);
                })
                .setOnDismissListener(d -> {
                    if (listener != null) listener.onDialogDismissed(builder.dialogId);
                });
        // A title of 0 means no resource was set, so the dialog has no title.
        if (builder.dialogTitle != 0) {
            dlg.setTitle(builder.dialogTitle);
        }
        dlg.show();
    }

    private View buildContent(Context context) {
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        preview = new View(context);
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

        // Presets appear in TYPE_PRESETS. Because allowPresets defaults to true, they also appear
        // above the sliders in TYPE_CUSTOM unless turned off.
        if (builder.dialogType == TYPE_PRESETS || builder.allowPresets) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, pad / 2, 0, 0);
            for (int preset : PRESETS) {
                View swatch = new View(context);
                swatch.setBackgroundColor(preset);
                // Picking a preset moves the sliders too, so they match the new colour.
                swatch.setOnClickListener(v -> applyColor(preset, true));
                // Width 0 with weight 1 splits the row into eight equal swatches. The 2-pixel
                // margins are not passed through dp().
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(context, 32), 1);
                lp.setMargins(2, 0, 2, 0);
                row.addView(swatch, lp);
            }
            root.addView(row);
        }

        if (builder.dialogType == TYPE_CUSTOM) {
            String[] names = {"R", "G", "B", "A"};
            // Only the first three names are used when alpha is hidden, which leaves channels[3]
            // null.
            int count = builder.showAlphaSlider ? 4 : 3;
            for (int i = 0; i < count; i++) {
                LinearLayout line = new LinearLayout(context);
                line.setPadding(0, pad / 2, 0, 0);
                TextView label = new TextView(context);
                label.setText(names[i]);
                line.addView(label, new LinearLayout.LayoutParams(dp(context, 20), ViewGroup.LayoutParams.WRAP_CONTENT));
                SeekBar bar = new SeekBar(context);
                // 255 matches the 0..255 range of one colour byte, so a slider's progress is the
                // channel value itself.
                bar.setMax(255);
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // syncChannels() also changes progress, but from code, so fromUser is
                        // false there and no second applyColor() follows.
                        if (fromUser) applyColor(colorFromChannels(), false);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                channels[i] = bar;
                line.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                root.addView(line);
            }
            // Places the sliders at the starting colour once all of them exist.
            syncChannels();
        }
        return root;
    }

    private int colorFromChannels() {
        // Without an alpha slider the colour is built opaque.
        int alpha = channels[3] != null ? channels[3].getProgress() : 0xFF;
        return Color.argb(alpha, channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    private void syncChannels() {
        // In TYPE_PRESETS no sliders exist, so there is nothing to move.
        if (channels[0] == null) return;
        channels[0].setProgress(Color.red(color));
        channels[1].setProgress(Color.green(color));
        channels[2].setProgress(Color.blue(color));
        if (channels[3] != null) channels[3].setProgress(Color.alpha(color));
    }

    private void applyColor(int newColor, boolean updateSliders) {
        // The same opacity rule as the constructor, applied to presets and slider values alike.
        color = builder.showAlphaSlider ? newColor : (newColor | 0xFF000000);
        preview.setBackgroundColor(color);
        if (updateSliders) syncChannels();
        // Sent on every preset click and every user slider move, before any OK.
        if (listener != null) listener.onColorPicked(color);
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, and adding 0.5 gives 53.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static final class Builder {
        /**
         * Defaults are custom sliders with presets, black, no alpha slider, no title and id 0.
         */
        int dialogType = TYPE_CUSTOM;
        boolean allowPresets = true;
        int dialogId;
        int color = Color.BLACK;
        boolean showAlphaSlider;
        @StringRes
        int dialogTitle;

        private Builder() {
        }

        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            this.allowPresets = allowPresets;
            return this;
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            this.showAlphaSlider = showAlphaSlider;
            return this;
        }

        public Builder setDialogTitle(@StringRes int dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public void show(Activity activity, ColorPickerDialogListener listener) {
            // Each call builds a new dialog that reads this builder's current values.
            new ColorPickerDialog(this, listener).show(activity);
        }
    }
}
