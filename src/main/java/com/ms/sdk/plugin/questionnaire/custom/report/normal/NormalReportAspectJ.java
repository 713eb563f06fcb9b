/*
 * Around advice on every execution of a method annotated with NormalReport that sends one report
 * before the method body runs. If the first argument is a NormalInfo with a nonempty eventId, its
 * fields are reported. If that eventId is empty, nothing is reported. Otherwise the annotation's
 * own values are reported. The body's return value and exceptions pass through unchanged.
 */
package com.ms.sdk.plugin.questionnaire.custom.report.normal;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.plugin.questionnaire.custom.report.DlogReport;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;

/***
 * 问卷调查 数据上报到 dlog 切面类
 *
 * 不建议直接调用DlogReport.report
 * 必须使用该切面类去上报,否则无法对特殊情况进行处理
 *
 */
@Aspect
public class NormalReportAspectJ {
    private static final String TAG = "d5g-QuestionnaireReportAspectJ";
    /**
     * aspectOf gives the weaver this one shared instance.
     */
    private static final NormalReportAspectJ INSTANCE = new NormalReportAspectJ();

    public static NormalReportAspectJ aspectOf() {
        return INSTANCE;
    }

    @Pointcut("execution(@NormalReport * *(..))")
    public void executionNormalReport() {
    }

    @Around("executionNormalReport()")
    public Object report(ProceedingJoinPoint joinPoint) throws Throwable {
        MSLog.i(TAG, "report: ");
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        NormalReport normalReport = method.getAnnotation(NormalReport.class);
        // If no annotation can be read from the method, the body runs without a report.
        if (normalReport == null) {
            MSLog.w(TAG, "report: normalReport为空???");
            return joinPoint.proceed();
        }
        Object[] sourceArgs = joinPoint.getArgs();
        if (sourceArgs.length == 0) {
            MSLog.i(TAG, "通用数据埋点,参数数量为0");
        } else {
            // set once the method body runs, so that its own exception goes to the caller
            boolean proceeding = false;
            try {
                Object arg0 = sourceArgs[0];
                if (arg0 instanceof NormalInfo) {
                    NormalInfo info = (NormalInfo) arg0;
                    if (TextUtils.isEmpty(info.eventId)) {
                        MSLog.i(TAG, "通用数据埋点: eventId为空");
                        proceeding = true;
                        // An empty eventId skips reporting entirely, so the annotation values are
                        // not used either.
                        return joinPoint.proceed();
                    }
                    DlogReport.report(info.eventId,
                            info.eventParam,
                            info.eventParamValue,
                            info.eventExtValue);
                    MSLog.i(TAG, "通用数据埋点 - 数据上报");
                    proceeding = true;
                    // Returning here keeps the annotation values below from being reported a
                    // second time.
                    return joinPoint.proceed();
                }
            } catch (Exception e) {
                // Failures while reporting the NormalInfo are only logged and fall through to the
                // annotation report. Exceptions from the method body are rethrown.
                if (proceeding) {
                    throw e;
                }
                MSLog.w(TAG, "通用数据埋点, e：", e);
            }
        }
        MSLog.i(TAG, "report: 通用的数据上报(因无特殊处理,不做预解析,无区分地进行上报)");
        // Reached with no arguments, with a first argument that is not a NormalInfo, or after
        // reporting a NormalInfo failed. In that last case, the annotation values are reported
        // instead and the body still runs once.
        DlogReport.report(
                normalReport.eventId(),
                normalReport.eventParam(),
                normalReport.eventParamValue(),
                normalReport.extraStr()
        );
        return joinPoint.proceed();
    }


}
