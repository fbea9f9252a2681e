// Stand-in for MagicIndicator (package-renamed copy in the original tree, not an artifact): where a
// title sits in the tab strip, in pixels; content is the part inside the title's padding.
package com.library.indicator.buildins.commonnavigator.model;

public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentRight;

    public int width() {
        return right - left;
    }

    public int centerX() {
        return left + width() / 2;
    }
}
