// Stand-in for vlayout's VirtualLayoutManager (served vlayout is android.support only; the main
// program uses androidx RecyclerView). The sections of a DelegateAdapter are laid out as rows of
// one vertical list, so this is a vertical androidx LinearLayoutManager.
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class VirtualLayoutManager extends LinearLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
