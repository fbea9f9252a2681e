// Stand-in for MagicIndicator's IPagerTitleView (package-renamed copy in the original tree, not an
// artifact): one title of the tab strip. fraction runs from 0 to 1 while a page scroll moves the
// selection onto (enter) or away from (leave) this title.
package com.library.indicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onEnter(int index, int totalCount, float fraction);

    void onLeave(int index, int totalCount, float fraction);
}
