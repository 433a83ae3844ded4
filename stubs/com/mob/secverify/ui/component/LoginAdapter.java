// Stand-in for the login SDK's page adapter: the app's subclass gets the SDK page's own views from
// these getters and is called from the page's onCreate and onResume.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginAdapter {
    OAuthPage page;

    public Activity getActivity() {
        return page;
    }

    public View getContainerView() {
        return page.container;
    }

    public RelativeLayout getTitlelayout() {
        return page.title;
    }

    public ViewGroup getBodyView() {
        return page.body;
    }

    public TextView getSecurityPhoneText() {
        return page.phone;
    }

    public CheckBox getAgreementCheckbox() {
        return page.agreement;
    }

    public Button getLoginBtn() {
        return page.login;
    }

    public String getOperatorName() {
        return page.operator;
    }

    public void onCreate() {
    }

    public void onResume() {
    }
}
