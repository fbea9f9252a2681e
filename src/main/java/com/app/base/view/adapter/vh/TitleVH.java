/*
 * Shows a section title row: the public constructor inflates the title layout, the private one
 * binds the views and hides the func view, and bindData writes the section title from XRecData.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.api.XRecData;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class TitleVH extends RecyclerView.ViewHolder {

    @BindView(butterknife.R.id.title)
    public TextView title;

    @BindView(R.id.func)
    public TextView func;

    public TitleVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_title, parent, false));
    }

    public void bindData(final XRecData data) {
        if (title != null) {
            XMViewUtil.setText(title, data.getTitle());
        }
    }

    private TitleVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(TitleVH.this, itemView);
        if (func != null) {
            // INVISIBLE rather than GONE keeps the room the func view takes in the layout, so the
            // title's position does not shift.
            func.setVisibility(View.INVISIBLE);
        }
    }
}
