// Stand-in for the login SDK's agreement page: it opens the url of extra "extra_agreement_url" in
// the device's viewer.
package com.mob.secverify.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AgreementPage {
    public void show(Context context, Intent intent) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("extra_agreement_url")));
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(view);
    }
}
