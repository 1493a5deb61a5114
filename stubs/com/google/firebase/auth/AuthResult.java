// Stand-in for Firebase Authentication (not served by any registry): the outcome of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
