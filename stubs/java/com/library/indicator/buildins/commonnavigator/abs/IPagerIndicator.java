// Stand-in for MagicIndicator's IPagerIndicator (package-renamed copy in the original tree, not an
// artifact): the mark under the selected title. It learns where the titles are, then follows the
// page events.
package com.library.indicator.buildins.commonnavigator.abs;

import com.library.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPositionDataProvide(List<PositionData> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
