// Stand-in for the Branch Android SDK (not served on Maven Central): standard event names.
package io.branch.referral.util;

/**
 * Only four of Branch's standard events.
 */
public enum BRANCH_STANDARD_EVENT {
    ADD_TO_CART, VIEW_CART, VIEW_ITEMS, VIEW_ITEM
}
