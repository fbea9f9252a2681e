/*
 * Page-turn modes a reader setting can hold; each trailing comment gives that constant's ordinal.
 */
package lib.common.flyer.reader.model.setting;

public enum FlipType {
    none, // 0
    slide, // 1
    overLap, // 2
    curl, // 3
    vertical, // 4
    auto_read //5
}
