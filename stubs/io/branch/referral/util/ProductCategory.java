// Stand-in for the Branch Android SDK (not served on Maven Central): product categories.
package io.branch.referral.util;

/**
 * Only one of Branch's categories.
 */
public enum ProductCategory {
    MEDIA
}
