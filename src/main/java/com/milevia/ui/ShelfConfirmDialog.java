/*
 * Confirmation dialog for removing shelf books. It shows a message formatted with the book count
 * and closes on cancel. On delete it dismisses itself, then calls the caller's listener with the
 * tapped view. Its layout is inflated and bound in the constructor, but it is only placed into the
 * window in show().
 */
package com.milevia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milevia.reader.R;

public class ShelfConfirmDialog extends AlertDialog {
    private View root;

    @BindView(R.id.txt_tip)
    public TextView mTxtTip;

    @BindView(R.id.delete)
    public TextView mDelete;

    /**
     * Overrides Dialog.cancel, so the bound cancel button and any other cancel call simply
     * dismiss.
     */
    @OnClick(R.id.cancel)
    @Override
    public void cancel() {
        dismiss();
    }

    public ShelfConfirmDialog(Context context, int counts, View.OnClickListener clickListener) {
        super(context);
        setCancelable(true);
        root = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_confirm_dialog, null);
        ButterKnife.bind(this, root);
        // The count is inserted into a string resource used as a format; for example, 3 selected
        // books put 3 into the message.
        mTxtTip.setText(String.format(XApp.getInstance().getResources().getString(R.string.str_delete_fav_book_tip), counts));
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // A null listener makes delete just close the dialog.
                if(clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The content view is set after super.show(), so the inflated layout replaces the one the
        // AlertDialog builds when it is first shown.
        window.setContentView(root);
        window.setWindowAnimations(R.style.DialogAlphaAnim);
        // The transparent window background leaves only the layout's own drawing visible, and the
        // width is then stretched to the full screen.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = XApp.getInstance().getScreenWidth();
        window.setAttributes(attributes);
    }
}
