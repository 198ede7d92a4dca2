// Stand-in for com.irfaan008:irbottomnavigation (not served by Maven Central): one item of the
// bottom navigation bar.
package com.irfaan008.irbottomnavigation;

/**
 * Bottom navigation item: a label and an icon resource.
 */
public class SpaceItem {

    final String name;
    final int iconRes;

    public SpaceItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
