/*
 * Wraps a row view without binding data or adding any behaviour.
 */
package com.app.base.view.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerVH extends RecyclerView.ViewHolder {
    public DividerVH(@NonNull View itemView) {
        super(itemView);
    }
}
