// Stand-in for Play services auth (Credentials API): asks the hint picker for a phone number.
package com.google.android.gms.auth.api.credentials;

/**
 * Only the phone-number identifier can be asked for here; Play services' builder also offers email
 * identifiers and account types.
 */
public final class HintRequest {

    private final CredentialPickerConfig hintPickerConfig;
    private final boolean phoneNumberIdentifierSupported;

    private HintRequest(CredentialPickerConfig hintPickerConfig, boolean phoneNumberIdentifierSupported) {
        this.hintPickerConfig = hintPickerConfig;
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public static final class Builder {
        private CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean phoneNumberIdentifierSupported;

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(hintPickerConfig, phoneNumberIdentifierSupported);
        }
    }
}
