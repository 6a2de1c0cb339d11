// Stand-in for the Branch Android SDK (not served on Maven Central): currency codes.
package io.branch.referral.util;

/**
 * Only one of Branch's currencies.
 */
public enum CurrencyType {
    IDR
}
