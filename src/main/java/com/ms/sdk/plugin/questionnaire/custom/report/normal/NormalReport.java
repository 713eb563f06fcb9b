/*
 * Runtime-retained method annotation whose four values, empty by default, are reported when the
 * annotated method runs and its first argument is not a usable NormalInfo.
 */
package com.ms.sdk.plugin.questionnaire.custom.report.normal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NormalReport {
    String eventId() default "";
    String eventParam() default "";
    String eventParamValue() default "";
    String extraStr() default "";
}
