package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

/**
 * Interface class of IDS operator
 *
 * @see com.huawei.hiai.pdk.dataservice.orm.bean.operator.NoElementOperator
 * @see com.huawei.hiai.pdk.dataservice.orm.bean.operator.TwoElementOperator
 * @see com.huawei.hiai.pdk.dataservice.orm.bean.operator.SortOrderOperator
 */
public interface IdsOperator extends Parcelable {
    /**
     * This function returns id linked to this element.
     *
     * @return id
     */
    int getOperatorId();

    /**
     * This function returns operator string linked to this element.
     *
     * @return operator string
     */
    String getSqlOperator();
}
