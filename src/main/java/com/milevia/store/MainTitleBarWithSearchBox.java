/*
 * A title bar with an avatar image and a search box. Tapping the box opens the URI of the tag set
 * through setSearchHint, falls back to a keyword search on the tag title if that URI cannot be
 * opened, and opens a plain search when no tag is set. Both constructors inflate the same layout,
 * set the primary colour background and bind the views.
 */
package com.milevia.store;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.js.UriHelper;
import com.aws.dao.doc.TagDoc;
import com.library.radiusview.RadiusImageView;
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;
import com.milevia.ui.SearchActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

public class MainTitleBarWithSearchBox extends ConstraintLayout {
    @BindView(R.id.head)
    RadiusImageView mHead;
    @BindView(R.id.search)
    RadiusTextView mSearch;
    /**
     * Set only by setSearchHint and read by search to choose which screen to open.
     */
    private TagDoc searchTag;


    public MainTitleBarWithSearchBox(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.layout_main_title_bar_with_search_box, this);
        setBackgroundResource(R.color.colorPrimary);
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.search)
    public void search(){
        if (searchTag!=null){
            // UriHelper.openUri returning true means the URI was handled, so nothing else is
            // started.
            Uri uri= Uri.parse(searchTag.getUri_data());
            if (UriHelper.openUri(XApp.getInstance(),uri,"home_search")){
                return ;
            }
            // Fall back to a keyword search when the tag's uri can't be opened
            getContext().startActivity(SearchActivity.InstanceWithKey(getContext(),searchTag.getTitle()));
        } else {
            getContext().startActivity(SearchActivity.Instance(getContext()));
        }
    }

    /**
     * The doc must not be null, since its title is read straight away for the hint text.
     */
    public void setSearchHint(TagDoc doc){
        searchTag=doc;
        XMViewUtil.setText(mSearch,searchTag.getTitle());
    }

    public MainTitleBarWithSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_main_title_bar_with_search_box, this);
        setBackgroundResource(R.color.colorPrimary);
        ButterKnife.bind(this, this);
    }
}
