package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import android.support.v7.widget.AppCompatTextView;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationManagerCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.rz.R;
import com.elrotro.mgarden.config.LegalUrls;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.AppInitUtils;
import com.elrotro.mgarden.utils.DensityUtils;
import com.elrotro.mgarden.utils.PrefsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    public static final HashSet<String> trustedPackages = new HashSet<>();
    private static int titleColor = Color.parseColor("#1F5171");
    private static AtomicInteger attachedCount = new AtomicInteger();

    static {
        trustedPackages.add("com.elrotro.children.en");
        trustedPackages.add("com.tiantian.appstore.ma");
        trustedPackages.add("com.tiantian.appstore.lo");
        trustedPackages.add("com.elrotro.appstore.rz01");
        trustedPackages.add("com.elrotro.pinyin01");
    }

    private Context context;
    private int bookTitleStart = -1;
    private Runnable agreeCallback;

    public AgreementDialog(Context context, Runnable agreeCallback) {
        super(context, R.style.loadingDialog);
        try {
            if (context instanceof Activity) {
                // Failures to set up the immersive bar are ignored, so the dialog is still built.
                ImmersionBar.with((Activity) context, this).init();
            }
        } catch (Exception ex) {
        }
        this.context = context;
        this.agreeCallback = agreeCallback;
        setContentView(R.layout.dialog_agreement);
        AppCompatTextView textView = findViewById(R.id.DialogTitle);
        if (trustedPackages.contains("com.elrotro.appstore.rz")) {
            textView.setText(textView.getText().toString().replaceAll("禾苗", "星河启航"));
        }
        textView = findViewById(R.id.DialogText);
        textView.setText(Html.fromHtml("欢迎来到禾苗儿童APP。<br/>根据法律法规，我们发布了《禾苗用户协议》和《禾苗个人隐私政策》以及接入禾苗儿童App中的《第三方收集个人信息的情况》。<br/>(1)《禾苗个人隐私政策》关于个人设备用户信息收集和使用说明。<br/>(2)《第三方收集个人信息的情况》中与第三方sdk类服务商数据共享、相关信息收集和使用说明。<br/>对于其中需要您注意的内容，我们已进行了标注。<br/><b>手机号码：用于账户注册登录，保存学习进度。</b><br/><b>行为信息：孩子学习时间控制，防止长时间使用。</b><br/><b>设备信息、IMEI、MAC地址：对机型、操作系统、分辨率来改善不同设备的体验,IMEI和MAC地址用于防止一个账号在多台设备上登录以及防止外部恶意调用接口。</b><br/><b>存储信息：提供给课程的下载和缓存。</b><br/><b>WiFi状态：提供给课程的下载和缓存。</b><br/><b>移动网络信息：用于一键登录功能。</b><br/><b>收集软件安装列表：用于应用内打开同系列app。</b><br/><b>收集传感器：为了更健康地学习。</b><br/>请您在使用禾苗儿童APP服务之前，建议务必认真阅读。您点击\"已阅读并同意\"代表您接受上述所有文件，我们建议您在操作前仔细阅读。<br/>保护您和/或您孩子的个人信息始终是我们工的作核心。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现和管理个人信息权力的方式。如需了解更多儿童信息保护内容，详见《禾苗儿童隐私保护指引》。"));
        // The name replacement works on toString(), which drops spans, so it has to run before
        // linkifyBookTitles.
        if (trustedPackages.contains("com.elrotro.appstore.rz")) {
            textView.setText(textView.getText().toString().replaceAll("禾苗", "星河启航"));
        }
        SpannableString spannableString = new SpannableString(textView.getText());
        linkifyBookTitles(spannableString);
        textView.setText(spannableString);
        // ClickableSpan only receives taps when the view uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLineSpacing(1, 1.5f);
        // A transparent highlight stops the tapped title from being shaded.
        textView.setHighlightColor(0);
        textView = findViewById(R.id.DialogTextBottom);
        textView.setText("您确认并承诺您本人为使用禾苗产品/服务之儿童监护人或使用禾苗产品/服务的成年用户，您并同意禾苗根据《禾苗个人隐私政策》收集和使用您和/或您孩子的个人信息。");
        if (trustedPackages.contains("com.elrotro.appstore.rz")) {
            textView.setText(textView.getText().toString().replaceAll("禾苗", "星河启航"));
        }
        spannableString = new SpannableString(textView.getText());
        linkifyBookTitles(spannableString);
        textView.setText(spannableString);
        textView.setLineSpacing(1, 1.5f);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
        findViewById(R.id.OkButton).setOnClickListener(this);
        findViewById(R.id.CancelButton).setOnClickListener(this);

    }

    // 将《》括起的标题设为可点击的链接，点击后打开对应的协议页面
    private void linkifyBookTitles(final SpannableString spannableString) {
        for(int i = 0; i < spannableString.length(); i++) {
            char c = spannableString.charAt(i);
            if (c == '《') {
                // A second 《 before a 》 restarts the title, so only the innermost opening bracket
                // is used.
                bookTitleStart = i;
            } else if (c == '》') {
                // A 》 with no open title is ignored; the start is reset after every 》, whether or
                // not a span was added.
                if (-1 != bookTitleStart && bookTitleStart < i) {
                    // The title keeps both brackets, because the end index is i + 1 and exclusive.
                    String bookTitle = spannableString.subSequence(bookTitleStart, i + 1).toString();
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url;
                            // Titles that match none of the keywords, such as the user agreement,
                            // fall through to the user agreement URL.
                            if (bookTitle.contains("隐私政策")) {
                                url = LegalUrls.privacyPolicyUrl;
                            } else if (bookTitle.contains("第三方收集个人信息的情况")) {
                                url = LegalUrls.thirdPartyInfoUrl;
                            } else if (bookTitle.contains("儿童隐私保护指引")) {
                                url = LegalUrls.childPrivacyUrl;
                            } else {
                                url = LegalUrls.userAgreementUrl;
                            }
                            Uri uri = Uri.parse(url);
                            if (trustedPackages.contains("com.elrotro.appstore.rz")) {
                                // The URL must have a path segment. For ".../privacy.html" the
                                // segment becomes "privacy" and the URL becomes
                                // ".../privacy_qiumai.html". replaceAll changes every occurrence
                                // of that text in the whole URL.
                                String lastPathSegment = uri.getLastPathSegment().replaceAll("\\.html", "");
                                uri = Uri.parse(uri.toString().replaceAll(lastPathSegment, String.format("%s%s", lastPathSegment, "_qiumai")));
                            }
                            CourseCenterActivity.launcher(context,
                                    uri.buildUpon().appendQueryParameter("platForm", "android")
                                            .appendQueryParameter("version", "130")
                                            .appendQueryParameter("appNames", "com.elrotro.appstore.rz")
                                    .build().toString(), CourseCenterActivity.class);
                        }
                    }, bookTitleStart, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(titleColor),
                            bookTitleStart, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(15.0F)),
                            bookTitleStart, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                bookTitleStart = -1;
            }
        }
    }

    @Override
    public void show() {
        // The count is static, so while any AgreementDialog is attached to a window, further
        // show() calls on any instance do nothing.
        if (attachedCount.get() > 0) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 70% of screen width and 80% of height, for example 756 x 1536 px on a 1080
        // x 1920 display.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7f);
        params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        getWindow().setAttributes(params);
        // The back key is handled here because onBackPressed is overridden to do nothing.
        setOnKeyListener((dialog, keyCode, event) -> {
            // 按下返回键时关闭对话框
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        super.show();
    }

    /**
     * Empty, so the default back handling does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Incremented on attach and decremented on detach, so the count equals the number of these
        // dialogs currently on screen.
        attachedCount.incrementAndGet();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedCount.decrementAndGet();
    }

    public void showSingleButton() {
        // show() runs first, so the single-button layout applies even when show() returned early.
        show();
        findViewById(R.id.CancelButton).setVisibility(View.GONE);
        View okButton = findViewById(R.id.OkButton);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.leftToLeft = 0;
        lp.rightToRight = 0;
        lp.bottomToBottom = 0;
        okButton.setLayoutParams(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.CancelButton) {
            // Refusing hands the same callback to RefuseDialog, so it can still run later.
            new RefuseDialog(context).showWithCallback(agreeCallback);
        } else if (v.getId() == R.id.OkButton) {
            // Agreement is stored before the notification check, so it is kept whatever the user
            // picks in the alert.
            PrefsUtils.putBoolean((Application) context.getApplicationContext(), "USER_AGREEMENT_STATUS", true);
            boolean hasNotificationPermission = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if (hasNotificationPermission) {
                // With notifications on, init and the callback run at once. Otherwise init runs
                // only if the user taps 同意 in the alert.
                AppInitUtils.init((Application) context.getApplicationContext());
                if (null != agreeCallback) {
                    agreeCallback.run();
                }
            } else {
                // The dismiss listener runs the callback when the alert closes by either button,
                // so the callback runs once on both paths.
                new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle("提示")
                        .setMessage("(*^_^*)为了给您提供更优质的服务体验，希望您能够打开应用的推送通知功能！")
                        .setOnDismissListener(dialog -> onAlertDismissed(dialog))
                        .setPositiveButton("同意", (dialog, which) -> openNotificationSettings(dialog, which))
                        .setNegativeButton("拒绝", null)
                        .show();
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ResultType", v.getId() == R.id.OkButton);

    }

    private void onAlertDismissed(DialogInterface dialog) {
        if (null != agreeCallback) {
            agreeCallback.run();
        }
    }

    private void openNotificationSettings(DialogInterface dialog, int which) {
        try {
            AppInitUtils.init((Application) context.getApplicationContext());
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
