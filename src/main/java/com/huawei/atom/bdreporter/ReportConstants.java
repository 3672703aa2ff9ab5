package com.huawei.atom.bdreporter;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * ReportConstants class
 */
@DecisionflowImportable
public class ReportConstants {
    /**
     * decision start time
     */
    public static final String DECISION_SERVICE_START = "1";

    /**
     * execute event with cb
     */
    public static final String DECISION_EXECUTE_EVENT_WITH_CALLBACK = "2";

    /**
     * execute event without cb
     */
    public static final String DECISION_EXECUTE_EVENT_WITHOUT_CALLBACK = "3";

    /**
     * get business rule start time
     */
    public static final String DECISION_GET_BUSINESS_RULES = "6";


    /**
     * get recommendation start time
     */
    public static final String FORECAST_GET_RECOMMENDATION_CHINA = "26";

    /**
     * get recommendation start time
     */
    public static final String FORECAST_GET_RECOMMENDATION_OVERSEA = "27";

    /**
     * string feature id
     */
    public static final String STR_FEATURE_ID = "feature_id";

    /**
     * Map keys used by ruleReporter for the recommendation event payload.
     */
    public static final String STR_TYPE = "type";
    public static final String STR_RESULT = "result";

    /**
     * Exception type labels, meant as the type argument of exceptionReporter.
     */
    public static final String DECISION_ENGINE_EXCEPTION = "DsEngine";
    public static final String TEMPLATE_RESOLVE_EXCEPTION = "templateResolve";
    public static final String XML_RULE_EXCEPTION = "XmlRule";

    /**
     * Scene trigger codes; they share values with the decision codes above, so read them only in
     * the scene context.
     */
    public static final String SCENE_APP_START = "1";
    public static final String SCENE_RESOURCE_UPDATE = "2";

    /**
     * Cost sentinel: a cost equal to this value is left out of the report payload.
     */
    public static final long DEFAULT_TIME = 0L;

    private ReportConstants() {
    }
}
