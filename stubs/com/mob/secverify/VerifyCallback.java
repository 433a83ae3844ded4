// Stand-in for the one-key login SDK's result callback: a token when the login page logs in, the
// reason when the page closes without one.
package com.mob.secverify;

public interface VerifyCallback {
    void onComplete(String token);

    void onFailure(String reason);
}
