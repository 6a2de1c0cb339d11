// Stand-in for Play services auth (Credentials API): how the hint picker is shown.
package com.google.android.gms.auth.api.credentials;

/**
 * Only the cancel-button setting exists here, unlike Play services' config.
 */
public final class CredentialPickerConfig {

    private final boolean showCancelButton;

    private CredentialPickerConfig(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public static final class Builder {
        private boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton);
        }
    }
}
