/*
 * Tests NormalReportAspectJ without weaving. report uses AspectJ's runtime Factory to build a
 * method-execution join point for the annotated reported method, with the given first argument and
 * body, and passes it to the aspect's around advice. It then returns the messages logged under
 * MS-DLog. The cases are: the annotation's own values, a NormalInfo first argument replacing them,
 * a NormalInfo without an event id, and a body that throws.
 */
package com.ms.sdk.plugin.questionnaire.custom.report.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** What the aspect reports for an annotated method, with and without a NormalInfo. */
@RunWith(RobolectricTestRunner.class)
public class NormalReportAspectJTest {

    /**
     * These values are reported when the first argument is not a NormalInfo.
     */
    @NormalReport(eventId = "annotation_id", eventParam = "annotation_param", eventParamValue = "annotation_value")
    public void reported(Object first) {
    }

    /** Runs the aspect around reported(first), as woven code does, with body as the method's body. */
    private List<String> report(Object first, AroundClosure body) throws Throwable {
        Factory factory = new Factory("NormalReportAspectJTest.java", NormalReportAspectJTest.class);
        // makeMethodSig takes modifiers, name, declaring type, parameter types, parameter names,
        // exceptions and return type as strings; modifier 1 is public, as reported is.
        JoinPoint.StaticPart part = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "reported",
                NormalReportAspectJTest.class.getName(), "java.lang.Object", "first", "", "void"), 1);
        // The test instance serves as both this and target, and first is the single argument the
        // aspect inspects.
        ProceedingJoinPoint joinPoint = (ProceedingJoinPoint) Factory.makeJP(part, this, this, first);
        // The closure is what proceed runs; the one-argument report passes null, so there is no
        // body to run.
        joinPoint.set$AroundClosure(body);
        // aspectOf returns the aspect's singleton, whose advice is called directly here.
        NormalReportAspectJ.aspectOf().report(joinPoint);
        return ShadowLog.getLogsForTag("MS-DLog").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private List<String> report(Object first) throws Throwable {
        return report(first, null);
    }

    @Test
    public void annotationValuesAreReported() throws Throwable {
        assertEquals("[dlog/sdkCustomEventFlow {EventId=annotation_id, EventParam=annotation_param, "
                + "EventParamValue=annotation_value}]", report("plain argument").toString());
    }

    @Test
    public void normalInfoFirstArgumentTakesTheirPlace() throws Throwable {
        // Each NormalInfo field replaces its annotation counterpart, and the fourth field goes out
        // as extStr1.
        assertEquals("[dlog/sdkCustomEventFlow {EventId=info_id, EventParam=info_param, EventParamValue=info_value, "
                + "extStr1=info_ext}]", report(new NormalInfo("info_id", "info_param", "info_value", "info_ext")).toString());
    }

    @Test
    public void normalInfoWithoutEventIdReportsNothing() throws Throwable {
        // An empty event id stops the report altogether, although the other fields are set.
        assertEquals("[]", report(new NormalInfo("", "info_param", "info_value", "")).toString());
    }

    @Test
    public void aFailingBodyRunsOnceAndItsExceptionReachesTheCaller() throws Throwable {
        List<String> runs = new ArrayList<>();
        AroundClosure failingBody = new AroundClosure() {
            @Override
            public Object run(Object[] args) {
                runs.add("body");
                throw new IllegalStateException("body failed");
            }
        };
        try {
            report(new NormalInfo("info_id", "info_param", "info_value", ""), failingBody);
            // Reached only if the advice returns normally, which would mean the body's exception
            // was lost.
            fail("the body's exception was swallowed");
        } catch (IllegalStateException expected) {
            assertEquals("body failed", expected.getMessage());
        }
        assertEquals(Collections.singletonList("body"), runs);
        // The body ran once, its exception came out unchanged, and the report was still logged
        // once.
        assertEquals(1, ShadowLog.getLogsForTag("MS-DLog").size());
    }
}
