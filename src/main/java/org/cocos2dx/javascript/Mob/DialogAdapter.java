/*
 * Replaces the login screen of the SecVerify SDK with this app's own layout. onCreate first caches
 * the SDK's views, sets a transparent status bar and portrait orientation, and hides the SDK's
 * body and title. It then inflates R.layout.one_key_login into the SDK container at 400x300 dp and
 * wires its views in initOwnView. The layout's own login button checks its own agreement checkbox,
 * ticks the SDK's checkbox and clicks the SDK's login button. The shown number comes from the
 * values stored in SdkSetting, or else from the SDK's security-phone text, and onResume applies
 * that fallback again. The agreement line is a span string whose titles open AgreementPage.
 */
package org.cocos2dx.javascript.Mob;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.MobSDK;
import com.mob.secverify.SecVerify;
import com.mob.secverify.ui.AgreementPage;
import com.mob.secverify.ui.component.LoginAdapter;
import com.mob.tools.utils.ResHelper;
import com.pelbs.book1016.R;

public class DialogAdapter  extends LoginAdapter {
    private String operator;

    private LinearLayout vgContainer;
    private RelativeLayout rlTitle;
    private TextView tvOwnPhone;
    private TextView tvSecurityPhone;
    private Activity activity;
    private View contentView;
    private TextView tvAgreement;
    private ViewGroup vgBody;
    private CheckBox cbAgreement;
    private Button btnLogin;
    /**
     * Set by buildSpanString for carrier types 1 to 3 and read when the carrier title is tapped;
     * it stays null for any other type.
     */
    private String url;

    /**
     * Picks the carrier title and URL from OperatorUtils.getCellularOperatorType(). Any value
     * other than 1, 2 or 3 leaves the title empty. A base color covers the whole text, and each
     * title then gets a click span and its own color.
     */
    private SpannableString buildSpanString() {
        String agreementText = "";

        if (OperatorUtils.getCellularOperatorType() == 1) {
            agreementText = "《中国移动认证服务条款》";
            url = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (OperatorUtils.getCellularOperatorType() == 2) {
            agreementText = "《中国联通认证服务条款》";
            url = "https://ms.zzx9.cn/html/oauth/protocol2.html";
        } else if (OperatorUtils.getCellularOperatorType() == 3) {
            agreementText  = "《中国电信认证服务条款》";
            url = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
        }
        String fullText;
        // With a known carrier, "及" joins the carrier title to the privacy title. Otherwise the
        // empty title is dropped and the two titles follow "同意" directly.
        if(OperatorUtils.getCellularOperatorType() == 1 || OperatorUtils.getCellularOperatorType() == 2 ||OperatorUtils.getCellularOperatorType() == 3){
            fullText = "同意"+agreementText+"及《隐私政策》和《用户使用协议》并授权秒验使用本机号码登录";
        } else {
            fullText = "同意"+agreementText+"《隐私政策》和《用户使用协议》并授权秒验使用本机号码登录";
        }

        int cText = MobSDK.getContext().getResources().getColor(R.color.sec_verify_demo_text_color_common_black);
        // cOperator and cLight are the same orange, and cPrivacy and cUserAgreement the same
        // blue. The operator title is orange, and both policy titles are blue.
        int cOperator = Color.parseColor("#FFFE7A4E");
        int cPrivacy = Color.parseColor("#FF4E96FF");
        int cUserAgreement = Color.parseColor("#FF4E96FF");
        int cLight = Color.parseColor("#FFFE7A4E");

        SpannableString spannableString = new SpannableString(fullText);
        int startPos = 0;

        // With carrier type 1, the 12-character title starts right after the 2-character "同意", so
        // its spans cover 2 to 14. With an empty title, indexOf returns 0 and the carrier spans
        // cover no characters.
        startPos = fullText.indexOf(agreementText);
        CharacterStyle textStyle = new ForegroundColorSpan(cText);
        // The carrier and policy color spans are added after this one, so they take over within
        // their own ranges.
        spannableString.setSpan(textStyle, 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan operatorClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 去掉下划线
            }
            @Override
            public void onClick(View view) {
                gotoAgreementPage(url, "");
            }
        };

        spannableString.setSpan(operatorClick,startPos,startPos+agreementText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharacterStyle operatorStyle = new ForegroundColorSpan(cOperator);
        spannableString.setSpan(operatorStyle,startPos,startPos+agreementText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyTitle = "《隐私政策》";
        if (!TextUtils.isEmpty(privacyTitle)) {
            startPos = fullText.indexOf(privacyTitle);
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去掉下划线
                }
                @Override
                public void onClick(View view) {
                    // The privacy URL is built from PhoneLoginMgr's company value. Passing null
                    // means no "privacy" extra is added.
                    gotoAgreementPage("http://private" + PhoneLoginMgr.getInstance().getAppCompany() + ".agreement.example/index.html",
                            null);
                }
            };
            spannableString.setSpan(privacyClick,startPos,startPos+privacyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharacterStyle privacyStyle = new ForegroundColorSpan(cPrivacy);
            spannableString.setSpan(privacyStyle,startPos,startPos+privacyTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String userAgreementTitle = "《用户使用协议》";
        if (!TextUtils.isEmpty(userAgreementTitle)) {
            // The title occurs once in fullText, so lastIndexOf finds the same place indexOf
            // would.
            startPos = fullText.lastIndexOf(userAgreementTitle);
            ClickableSpan userAgreementClick = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); // 去掉下划线
                }

                @Override
                public void onClick(View view) {
                    gotoAgreementPage("http://useragree.agreement.example/index.html", null);
                }
            };

            spannableString.setSpan(userAgreementClick,startPos,startPos+userAgreementTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharacterStyle userAgreementStyle = new ForegroundColorSpan(cUserAgreement);
            spannableString.setSpan(userAgreementStyle,startPos,startPos+userAgreementTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Returns without showing anything when url is null or empty, which happens for the carrier
     * link with an unknown carrier type. The callers shown pass "" or null as privacy, so the
     * "privacy" extra is never added by them.
     */
    private static void gotoAgreementPage(String url, String privacy) {
        if (TextUtils.isEmpty(url)) return;
        AgreementPage agreementPage = new AgreementPage();
        Intent intent = new Intent();
        intent.putExtra("extra_agreement_url", url);
        if(!TextUtils.isEmpty(privacy)) {
            intent.putExtra("privacy", privacy);
        }
        agreementPage.show(MobSDK.getContext(), intent);
    }


    /**
     * Caches the SDK-provided views and activity. onCreate runs this first because setImmTheme and
     * initOwnView read these fields.
     */
    private void init() {
        vgBody = getBodyView();
        vgContainer = (LinearLayout) getContainerView();
        activity = getActivity();
        rlTitle = getTitlelayout();
        btnLogin = getLoginBtn();
        tvSecurityPhone = getSecurityPhoneText();
        cbAgreement = getAgreementCheckbox();
        operator = getOperatorName();
    }

    /**
     * Needs contentView to be inflated already, because every view here is looked up in it.
     */
    private void initOwnView() {
        tvOwnPhone = contentView.findViewById(R.id.login_phone_number);

        String phoneUserId = SdkSetting.getSetting(activity, "phoneUserId");
        String phoneNumber = SdkSetting.getSetting(activity, "phoneNumber");
        // When both settings compare unequal to "", the stored number is shown after
        // PhoneUtils.phoneEncrypt. Otherwise the text of the SDK's security-phone view is copied.
        if(phoneUserId !="" && phoneNumber != ""){
            tvOwnPhone.setText(PhoneUtils.phoneEncrypt(phoneNumber));
        } else {
            tvOwnPhone.setText(tvSecurityPhone.getText());
        }

        tvAgreement = contentView.findViewById(R.id.login_use_this_number_privacy);
        tvAgreement.setText(buildSpanString());
        // A transparent highlight stops a tapped title from flashing a background.
        tvAgreement.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        View otherIcon = contentView.findViewById(R.id.other_phone_login_btn);
        otherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPhoneDialog otherPhoneDialog = new OtherPhoneDialog(getActivity());
                otherPhoneDialog.show();
            }
        });

        View questionIcon = contentView.findViewById(R.id.login_question_btn);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecVerify.finishOAuthPage();
            }
        });

        View viewLogin = contentView.findViewById(R.id.login_login_btn);
        viewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checkbox belongs to the inflated layout, not to the SDK. On success the
                // SDK's checkbox is ticked before the SDK's hidden login button is clicked, so
                // both agree when the SDK button acts.
                boolean agreed = ((CheckBox)contentView.findViewById(R.id.one_key_login_checkbox)).isChecked();
                if (agreed) {
                    if (SecVerify.isVerifySupport()) {
                        cbAgreement.setChecked(true);
                        btnLogin.performClick();
                    } else {
                        Toast.makeText(activity, "不支持一键登录,请选择其他登录方式", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, "请先阅读并且同意隐私政策以及用户使用协议", Toast.LENGTH_LONG).show();
                }
            }
        });

        View viewLoginBtn = contentView.findViewById(R.id.login_login_btn);
        // This is the same view as viewLogin. Pressing shrinks it to 95% and releasing restores
        // it. Returning false lets the click listener still receive the tap.
        viewLoginBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(v.getId() == R.id.login_login_btn)
                        {
                            View btnLogin = contentView.findViewById(R.id.login_login_btn);
                            btnLogin.setScaleX(0.95f);
                            btnLogin.setScaleY(0.95f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(v.getId() == R.id.login_login_btn)
                        {
                            View btnLogin = contentView.findViewById(R.id.login_login_btn);
                            btnLogin.setScaleX(1.0f);
                            btnLogin.setScaleY(1.0f);
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void requestOrientation() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Draws the layout under a transparent status bar. On API 23 and above, the second
     * setSystemUiVisibility call replaces the first flag set: it drops LAYOUT_STABLE and asks for
     * dark status-bar icons. On API 28 and above the window also extends into short-edge display
     * cutouts.
     */
    private void setImmTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // Turned off so the container is not padded for the status bar it now draws under.
        vgContainer.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        setImmTheme();
        requestOrientation();
        vgBody.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        contentView = View.inflate(activity, R.layout.one_key_login, null);
        LinearLayout.LayoutParams lpContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT values from the constructor are replaced by a fixed 400x300 dp,
        // converted to pixels by ResHelper.dipToPx.
        lpContent.width = ResHelper.dipToPx(activity, 400);
        lpContent.height = ResHelper.dipToPx(activity, 300);
        vgContainer.setGravity(Gravity.CENTER);
        vgContainer.setBackgroundColor(activity.getResources().getColor(R.color.sec_verify_demo_background_transparent));

        // initOwnView must run after this call, because it looks up its views inside contentView.
        vgContainer.addView(contentView, lpContent);
        initOwnView();

        // Swallow the back key on the login view, which holds the focus so that the key reaches it
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so the key does nothing while this
                    // view has focus.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs after onCreate. When either stored value compares equal to "", it copies the SDK's
     * number text again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreate and shows the SDK's number again, unless initOwnView showed a
        // stored number.
        if (SdkSetting.getSetting(activity, "phoneUserId") == "" || SdkSetting.getSetting(activity, "phoneNumber") == "") {
            tvOwnPhone.setText(tvSecurityPhone.getText());
        }
    }
}
