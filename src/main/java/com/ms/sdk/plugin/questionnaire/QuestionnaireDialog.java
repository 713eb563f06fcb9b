/*
 * Shows a questionnaire page full-screen in a WebView dialog and reports its outcome to the
 * caller's SDKRouterCallBack and to the analytics reporter. The constructor stores the URL and
 * callback, onCreate builds the view, starts loading the page and reports a show event, and show()
 * then stretches the window. Navigation to the finish address reports success and dismisses,
 * main-frame load errors report a failure, and the close button reports a cancel. Each reported
 * method builds a join point from a static part prepared once at class load, and passes it to a
 * matching advice method that reads the method's NormalReport annotation, sends the event, then
 * runs the body.
 */
package com.ms.sdk.plugin.questionnaire;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ms.sdk.base.gson.JsonObject;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.questionnaire.custom.report.DlogReport;
import com.ms.sdk.plugin.questionnaire.custom.report.normal.NormalInfo;
import com.ms.sdk.plugin.questionnaire.custom.report.normal.NormalReport;
import com.ms.sdk.plugin.questionnaire.custom.report.normal.NormalReportAspectJ;
import com.ms.sdk.utils.ScreenUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import java.lang.reflect.Method;

/**
 * Handles its own close-button clicks through onClick, matched by resource id.
 */
public class QuestionnaireDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "d5g-QuestionnaireDialog";

    private static final String REPORT_TAG = "d5g-QuestionnaireReportAspectJ";

    private static final String QUESTIONNAIRE_FINISH_URL = "localhost/survey_finish";

    /**
     * Context used to inflate the layout; the URL and callback below are fixed at construction and
     * read later by the report bodies.
     */
    private Context mContext;
    private ImageButton ibClose;
    private WebView webView;
    private SDKRouterCallBack mCallBack;
    private String mUrl;

    public QuestionnaireDialog(Context context, String url, SDKRouterCallBack callback) {
        // The theme is looked up by name at runtime, so the named style must exist in the host
        // app's resources.
        super(context, getStyle("ms_sdk_questionnaire_dialog_style"));
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        mContext = context;
        mUrl = url;
        mCallBack = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        MSLog.d(TAG, "mUrl: " + mUrl);
        // Layout, view ids, style and strings are all looked up by name through
        // ResourceToolsUtils, so renaming a resource silently breaks the lookup here.
        setContentView(LayoutInflater.from(mContext).inflate(getLayout("ms_sdk_questionnaire_ui_dialog"), null));

        // Back press cannot dismiss the dialog, so it only ends through the close button or the
        // finish URL, and each of those paths calls the callback.
        setCancelable(false);

        //点击关闭按钮
        ibClose = findViewById(getId("ms_sdk_questionnaire_ui_ib_close"));
        ibClose.setOnClickListener(this);

        webView = findViewById(getId("ms_sdk_questionnaire_ui_webview"));
        // Scripts and DOM storage are switched on because the survey page runs in the WebView;
        // wide viewport with overview mode scales it to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This setting exists only from API 16, hence the version check.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        webView.getSettings().setBlockNetworkImage(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                MSLog.i(TAG, "onPageFinished ");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                MSLog.d(TAG, "onReceivedSslError ");
                // Cancelling the handler stops loading the page when its certificate is rejected.
                sslErrorHandler.cancel();
            }

            /**
             * （低于API23）
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MSLog.i(TAG, "onReceivedError -- old");
                //提交失败的原因,低于android6(原来的方法)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    submitFail();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            /**
             * （API23或以上）
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                MSLog.i(TAG, "onReceivedError -- new");
                //提交失败的原因(android 6+的新方法)
                if (request.isForMainFrame()) {
                    submitFail();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MSLog.d(TAG, "shouldOverrideUrlLoading url:" + url);

                // A null URL is skipped; any other URL not containing the finish address loads
                // normally because false is returned.
                if (url != null && url.contains(QUESTIONNAIRE_FINISH_URL)) {
                    MSLog.i(TAG, "提交成功");
                    finishSubmit();
                    // The dialog is dismissed only after finishSubmit has already invoked the
                    // success callback.
                    dismiss();
                    // Returning true keeps the WebView from actually loading the finish address.
                    return true;
                }
                return false;
            }
        });

        webView.loadUrl(mUrl);
        // The show event is reported as soon as loading is started, not when the page has
        // finished.
        showSuccess();
    }

    @Override
    public void show() {
        super.show();
        MSLog.i(TAG, "show ----> width:" + ScreenUtils.getScreenWidth() + ",  height:" + ScreenUtils.getScreenHeight());
        //设置宽高
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    ////////////////////////////// 数据埋点 ///////////////////

    private static JoinPoint.StaticPart showSuccessJoinPoint;
    /**
     * These static parts are filled in once by initJoinPoints from the static block and shared by
     * every dialog instance.
     */
    private static JoinPoint.StaticPart finishSubmitJoinPoint;
    private static JoinPoint.StaticPart submitFailJoinPoint;
    private static JoinPoint.StaticPart closeDialogJoinPoint;

    @NormalReport(eventId = "mssdk_questionnaire", eventParam = "questionnaire_show", eventParamValue = "show_success")
    private static void showSuccess() {
        // Static method, so the join point has no this or target object.
        JoinPoint joinPoint = Factory.makeJP(showSuccessJoinPoint, null, null);

        showSuccessAdvice(joinPoint, NormalReportAspectJ.aspectOf(),(ProceedingJoinPoint) joinPoint);
    }

    private static final void showSuccessBody(JoinPoint joinPoint){

    }

    /**
     * Shared reporting flow, repeated for the other three events: read NormalReport from the
     * method, report either a NormalInfo first argument or the annotation values, then run the
     * body exactly once on every path and return null.
     */
    private static final Object showSuccessAdvice(JoinPoint joinPoint,NormalReportAspectJ aspectJ,ProceedingJoinPoint proceedingJoinPoint){
        //切面注解代码
        MSLog.i(REPORT_TAG, "report: ");
        //获取此方法上的注解
        MethodSignature methodSignature = (MethodSignature)proceedingJoinPoint.getSignature();
        Method method = methodSignature.getMethod();

        // When the annotation cannot be found, nothing is reported, but the body still runs so the
        // dialog's behaviour does not depend on reporting.
        NormalReport normalReport = method.getAnnotation(NormalReport.class);

        // 方法没有这个注解,不做处理
        if(normalReport == null){
            MSLog.w(REPORT_TAG, "report: normalReport为空???");
            showSuccessBody(proceedingJoinPoint);
            return null;
        }

        // These methods take no parameters and their join points carry no arguments, so the
        // annotation values are what get reported.
        Object[] args = proceedingJoinPoint.getArgs();

        // 方法参数为0,直接上报注解的内容
        if(args.length == 0){
            MSLog.i(REPORT_TAG, "通用数据埋点,参数数量为0");
        }else {
            // 方法参数不为0,尝试解析有没有是NormalInfo的参数
            try {
                // A NormalInfo with an empty eventId suppresses the report entirely instead of
                // falling back to the annotation.
                if(args[0] instanceof NormalInfo){
                    NormalInfo info = (NormalInfo) args[0];
                    if(TextUtils.isEmpty(info.eventId)){
                        MSLog.i(REPORT_TAG, "通用数据埋点: eventId为空");
                        showSuccessBody(proceedingJoinPoint);
                        return null;
                    }else {
                        // 解析出来,上报的内容有,则使用解析出的内容进行上报
                        DlogReport.report(info.eventId,info.eventParam,info.eventParamValue,info.eventExtValue);

                        MSLog.i(REPORT_TAG, "通用数据埋点 - 数据上报");
                        showSuccessBody(proceedingJoinPoint);
                        return null;
                    }
                }
            } catch (Exception e){
                MSLog.w(REPORT_TAG, "通用数据埋点, e：",e);
            }
        }

        MSLog.i(REPORT_TAG, "report: 通用的数据上报(因无特殊处理,不做预解析,无区分地进行上报)");
        // For showSuccess this sends eventId mssdk_questionnaire, param questionnaire_show, value
        // show_success, plus the annotation's extraStr.
        DlogReport.report(normalReport.eventId(),normalReport.eventParam(),normalReport.eventParamValue(),normalReport.extraStr());

        showSuccessBody(proceedingJoinPoint);
        return null;
    }

    @NormalReport(eventId = "mssdk_questionnaire", eventParam = "questionnaire_submit", eventParamValue = "submit_success")
    private void finishSubmit() {
        // This instance is passed as both this and target so the advice can hand the dialog to the
        // body.
        JoinPoint joinPoint = Factory.makeJP(finishSubmitJoinPoint, this, this);

        finishSubmitAdvice(this,joinPoint,NormalReportAspectJ.aspectOf(),(ProceedingJoinPoint) joinPoint);

    }

    /**
     * Builds the success payload, e.g. {"url":"<mUrl>"}; if JSON building throws, an empty string
     * is sent instead.
     */
    private static final void finishSubmitBody(QuestionnaireDialog dialog,JoinPoint joinPoint){
        String data = "";
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("url", dialog.mUrl);
            data = jsonObject.toString();
            MSLog.i(TAG, "finishSubmit data:" + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback receives an empty first argument and the JSON string as the second.
        dialog.mCallBack.onSuccess("",data);
    }

    /**
     * Same flow as showSuccessAdvice, but carries the dialog through to finishSubmitBody.
     */
    private static final Object finishSubmitAdvice(QuestionnaireDialog dialog, JoinPoint joinPoint,NormalReportAspectJ aspectJ,ProceedingJoinPoint proceedingJoinPoint){
        //切面注解代码
        MSLog.i(REPORT_TAG, "report: ");
        //获取此方法上的注解
        MethodSignature methodSignature = (MethodSignature)proceedingJoinPoint.getSignature();
        Method method = methodSignature.getMethod();

        NormalReport normalReport = method.getAnnotation(NormalReport.class);

        // 方法没有这个注解,不做处理
        if(normalReport == null){
            MSLog.w(REPORT_TAG, "report: normalReport为空???");
            finishSubmitBody(dialog,proceedingJoinPoint);
            return null;
        }

        Object[] args = proceedingJoinPoint.getArgs();

        // 方法参数为0,直接上报注解的内容
        if(args.length == 0){
            MSLog.i(REPORT_TAG, "通用数据埋点,参数数量为0");
        }else {
            // 方法参数不为0,尝试解析有没有是NormalInfo的参数
            try {
                if(args[0] instanceof NormalInfo){
                    NormalInfo info = (NormalInfo) args[0];
                    if(TextUtils.isEmpty(info.eventId)){
                        MSLog.i(REPORT_TAG, "通用数据埋点: eventId为空");
                        finishSubmitBody(dialog,proceedingJoinPoint);
                        return null;
                    }else {
                        // 解析出来,上报的内容有,则使用解析出的内容进行上报
                        DlogReport.report(info.eventId,info.eventParam,info.eventParamValue,info.eventExtValue);

                        MSLog.i(REPORT_TAG, "通用数据埋点 - 数据上报");
                        finishSubmitBody(dialog,proceedingJoinPoint);
                        return null;
                    }
                }
            } catch (Exception e){
                MSLog.w(REPORT_TAG, "通用数据埋点, e：",e);
            }
        }

        MSLog.i(REPORT_TAG, "report: 通用的数据上报(因无特殊处理,不做预解析,无区分地进行上报)");
        DlogReport.report(normalReport.eventId(),normalReport.eventParam(),normalReport.eventParamValue(),normalReport.extraStr());

        finishSubmitBody(dialog,proceedingJoinPoint);
        return null;
    }

    @NormalReport(eventId = "mssdk_questionnaire", eventParam = "questionnaire_submit", eventParamValue = "submit_fail")
    private static void submitFail() {
        JoinPoint joinPoint = Factory.makeJP(submitFailJoinPoint, null, null);

        submitFailAdvice(joinPoint, NormalReportAspectJ.aspectOf(),(ProceedingJoinPoint) joinPoint);
    }

    /**
     * Empty body: a failed load is only reported, the dialog stays open and the callback is not
     * called.
     */
    private static final void submitFailBody(JoinPoint joinPoint){

    }

    /**
     * Same flow as showSuccessAdvice, ending in the empty submitFailBody.
     */
    private static final Object submitFailAdvice(JoinPoint joinPoint,NormalReportAspectJ aspectJ,ProceedingJoinPoint proceedingJoinPoint){
        //切面注解代码
        MSLog.i(REPORT_TAG, "report: ");
        //获取此方法上的注解
        MethodSignature methodSignature = (MethodSignature)proceedingJoinPoint.getSignature();
        Method method = methodSignature.getMethod();

        NormalReport normalReport = method.getAnnotation(NormalReport.class);

        // 方法没有这个注解,不做处理
        if(normalReport == null){
            MSLog.w(REPORT_TAG, "report: normalReport为空???");
            submitFailBody(proceedingJoinPoint);
            return null;
        }

        Object[] args = proceedingJoinPoint.getArgs();

        // 方法参数为0,直接上报注解的内容
        if(args.length == 0){
            MSLog.i(REPORT_TAG, "通用数据埋点,参数数量为0");
        }else {
            // 方法参数不为0,尝试解析有没有是NormalInfo的参数
            try {
                if(args[0] instanceof NormalInfo){
                    NormalInfo info = (NormalInfo) args[0];
                    if(TextUtils.isEmpty(info.eventId)){
                        MSLog.i(REPORT_TAG, "通用数据埋点: eventId为空");
                        submitFailBody(proceedingJoinPoint);
                        return null;
                    }else {
                        // 解析出来,上报的内容有,则使用解析出的内容进行上报
                        DlogReport.report(info.eventId,info.eventParam,info.eventParamValue,info.eventExtValue);

                        MSLog.i(REPORT_TAG, "通用数据埋点 - 数据上报");
                        submitFailBody(proceedingJoinPoint);
                        return null;
                    }
                }
            } catch (Exception e){
                MSLog.w(REPORT_TAG, "通用数据埋点, e：",e);
            }
        }

        MSLog.i(REPORT_TAG, "report: 通用的数据上报(因无特殊处理,不做预解析,无区分地进行上报)");
        DlogReport.report(normalReport.eventId(),normalReport.eventParam(),normalReport.eventParamValue(),normalReport.extraStr());

        submitFailBody(proceedingJoinPoint);
        return null;
    }

    @NormalReport(eventId = "mssdk_questionnaire", eventParam = "questionnaire_close")
    private void closeDialog() {
        JoinPoint joinPoint = Factory.makeJP(closeDialogJoinPoint, this, this);

        closeDialogAdvice(this,joinPoint,NormalReportAspectJ.aspectOf(),(ProceedingJoinPoint) joinPoint);
    }

    /**
     * Reports cancellation to the caller with error code -11001 and the localized cancel text,
     * then closes the dialog.
     */
    private static final void closeDialogBody(QuestionnaireDialog dialog,JoinPoint joinPoint){
        dialog.mCallBack.onFail(-11001, getString("ms_sdk_questionnaire_tip_cancel"), "");
        dialog.dismiss();
    }

    /**
     * Same flow as showSuccessAdvice, carrying the dialog to closeDialogBody so the failure
     * callback and dismiss always happen.
     */
    private static final Object closeDialogAdvice(QuestionnaireDialog dialog, JoinPoint joinPoint,NormalReportAspectJ aspectJ,ProceedingJoinPoint proceedingJoinPoint){
        //切面注解代码
        MSLog.i(REPORT_TAG, "report: ");
        //获取此方法上的注解
        MethodSignature methodSignature = (MethodSignature)proceedingJoinPoint.getSignature();
        Method method = methodSignature.getMethod();

        NormalReport normalReport = method.getAnnotation(NormalReport.class);

        // 方法没有这个注解,不做处理
        if(normalReport == null){
            MSLog.w(REPORT_TAG, "report: normalReport为空???");
            closeDialogBody(dialog,proceedingJoinPoint);
            return null;
        }

        Object[] args = proceedingJoinPoint.getArgs();

        // 方法参数为0,直接上报注解的内容
        if(args.length == 0){
            MSLog.i(REPORT_TAG, "通用数据埋点,参数数量为0");
        }else {
            // 方法参数不为0,尝试解析有没有是NormalInfo的参数
            try {
                if(args[0] instanceof NormalInfo){
                    NormalInfo info = (NormalInfo) args[0];
                    if(TextUtils.isEmpty(info.eventId)){
                        MSLog.i(REPORT_TAG, "通用数据埋点: eventId为空");
                        closeDialogBody(dialog,proceedingJoinPoint);
                        return null;
                    }else {
                        // 解析出来,上报的内容有,则使用解析出的内容进行上报
                        DlogReport.report(info.eventId,info.eventParam,info.eventParamValue,info.eventExtValue);

                        MSLog.i(REPORT_TAG, "通用数据埋点 - 数据上报");
                        closeDialogBody(dialog,proceedingJoinPoint);
                        return null;
                    }
                }
            } catch (Exception e){
                MSLog.w(REPORT_TAG, "通用数据埋点, e：",e);
            }
        }

        MSLog.i(REPORT_TAG, "report: 通用的数据上报(因无特殊处理,不做预解析,无区分地进行上报)");
        DlogReport.report(normalReport.eventId(),normalReport.eventParam(),normalReport.eventParamValue(),normalReport.extraStr());

        closeDialogBody(dialog,proceedingJoinPoint);
        return null;
    }

    private static void initJoinPoints() {
        // Builds the static parts that describe each reported method, which the advice methods
        // later resolve to the annotated Method.
        Factory factory = new Factory("QuestionnaireDialog.java", QuestionnaireDialog.class);
        // The method name and declaring type given here must match the real method, since the
        // advice looks up NormalReport through this signature.
        showSuccessJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("a", "showSuccess", "com.ms.sdk.plugin.questionnaire.QuestionnaireDialog", "", "", "", "void"), 148);
        finishSubmitJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "finishSubmit", "com.ms.sdk.plugin.questionnaire.QuestionnaireDialog", "", "", "", "void"), 153);
        submitFailJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("a", "submitFail", "com.ms.sdk.plugin.questionnaire.QuestionnaireDialog", "", "", "", "void"), 169);
        closeDialogJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "closeDialog", "com.ms.sdk.plugin.questionnaire.QuestionnaireDialog", "", "", "", "void"), 174);

    }

    // 静态的初始化块儿放在最后面
    static {
        // Runs at class initialization, so the join-point fields are set before any dialog method
        // can use them.
        initJoinPoints();
    }

    ////////////////////////////// 数据埋点 ///////////////////

    @Override
    public void onClick(View v) {
        // The view id is resolved by name on every click and compared with the clicked view's id.
        if (v.getId() == getId("ms_sdk_questionnaire_ui_ib_close")) {
            closeDialog();
        }
    }

    /**
     * Resolves a string resource by name in two steps, name to id and then id to text.
     */
    private static String getString(String stringName) {
        return ResourceToolsUtils.getString(ResourceToolsUtils.getStringId(stringName));
    }

    /**
     * These helpers resolve resources by name, which lets the dialog work without generated R
     * constants.
     */
    private static int getId(String id) {
        return ResourceToolsUtils.getid(id);
    }

    private static int getLayout(String id) {
        return ResourceToolsUtils.getLayout(id);
    }

    private static int getStyle(String styleId) {
        return ResourceToolsUtils.getStyle(styleId);
    }
}
