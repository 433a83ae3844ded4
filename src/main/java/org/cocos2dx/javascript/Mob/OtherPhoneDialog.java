/*
 * Plain dialog whose only setup is its title; the login page's other-phone button shows it.
 */
package org.cocos2dx.javascript.Mob;

import android.app.Activity;
import android.app.Dialog;

/** The login by another phone number, offered from the one-key login page. */
public class OtherPhoneDialog extends Dialog {
    public OtherPhoneDialog(Activity activity) {
        super(activity);
        setTitle("其他手机号登录");
    }
}
