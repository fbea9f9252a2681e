// Stand-in for MagicIndicator (package-renamed copy in the original tree, not an artifact): what
// MagicIndicator needs from the view it hosts. Page events come from ViewPagerHelper.
package com.library.indicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
