// Stand-in for the one-key login SDK's own login page, a sign-in service that is not rebuilt here.
// It holds the SDK's views (a title, the masked number of the device's line, the agreement box and
// the login button) and creates the registered adapter on them. Its login button, with the box
// ticked, ends the login with a token; a page closed without it ends the login as cancelled.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.secverify.VerifyCallback;

import java.util.UUID;

/**
 * Shows a login page with a title, the device's line number (11 digits masked to the first three
 * and last four), an agreement box and a login button. It then builds the adapter class that open
 * stored and hands it this page. Login with the box ticked reports a random UUID as the token;
 * finishing before that reports failure "cancelled".
 */
public class OAuthPage extends Activity {
    private static OAuthPage sCurrent;
    private static Class<? extends LoginAdapter> sAdapterClass;
    private static VerifyCallback sCallback;

    LinearLayout container;
    RelativeLayout title;
    LinearLayout body;
    TextView phone;
    CheckBox agreement;
    Button login;
    String operator;
    private LoginAdapter adapter;

    public static void open(Context context, Class<? extends LoginAdapter> adapterClass, VerifyCallback callback) {
        sAdapterClass = adapterClass;
        sCallback = callback;
        context.startActivity(new Intent(context, OAuthPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void close() {
        if (sCurrent != null) {
            sCurrent.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = this;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        operator = tm.getSimOperatorName();

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        title = new RelativeLayout(this);
        TextView titleText = new TextView(this);
        titleText.setText("一键登录");
        title.addView(titleText);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        phone = new TextView(this);
        String number = tm.getLine1Number();
        phone.setText(number == null ? "" : number.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2"));
        agreement = new CheckBox(this);
        login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreement.isChecked()) {
                    VerifyCallback callback = sCallback;
                    sCallback = null;
                    callback.onComplete(UUID.randomUUID().toString());
                    finish();
                }
            }
        });
        body.addView(phone);
        body.addView(agreement);
        body.addView(login);
        container.addView(title);
        container.addView(body);
        setContentView(container);

        try {
            adapter = sAdapterClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        adapter.page = this;
        adapter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        if (sCurrent == this) {
            sCurrent = null;
        }
        if (sCallback != null) {
            VerifyCallback callback = sCallback;
            sCallback = null;
            callback.onFailure("cancelled");
        }
    }
}
