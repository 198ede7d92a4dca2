// Stand-in for com.irfaan008:irbottomnavigation (not served by Maven Central): the click listener
// of the bottom navigation bar, with the member names DashboardFragment overrides.
package com.irfaan008.irbottomnavigation;

/**
 * Clicks on the bottom navigation bar.
 */
public interface SpaceOnClickListener {

    /** The centre button was clicked. */
    void onCentreButtonClick();

    /** An item other than the selected one was clicked; it is now selected. */
    void onItemClick(int itemIndex, String itemName);

    /** The selected item was clicked again. */
    void onItemReselected(int itemIndex, String itemName);
}
