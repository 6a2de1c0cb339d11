// Stand-in for the Branch Android SDK (not served on Maven Central): content schemas.
package io.branch.referral.util;

/**
 * Only one of Branch's schemas.
 */
public enum BranchContentSchema {
    COMMERCE_PRODUCT
}
