package com.huawei.recsys.dfx.log;

/**
 * Checked error the decision log handler throws when setup fails.
 */
class DecisionLogThrowable extends Throwable {
    private static final long serialVersionUID = 2113183601242228448L;

    DecisionLogThrowable(String msg) {
        super(msg);
    }
}
