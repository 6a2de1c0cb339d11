// Stand-in for Play services auth (Google sign-in): a signed-in Google account, handed out only
// where a test's own call chose it (Auth.chooseAccount).
package com.google.android.gms.auth.api.signin;

/**
 * Its constructor is public, unlike Play services' GoogleSignInAccount, which apps receive from
 * sign-in rather than build.
 */
public class GoogleSignInAccount {

    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String idToken, String email, String displayName, String givenName, String familyName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
