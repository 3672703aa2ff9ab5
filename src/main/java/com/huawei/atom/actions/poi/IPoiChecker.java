package com.huawei.atom.actions.poi;

import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.decision.bean.PoiSubRuleBean;

import java.util.Map;
import java.util.Optional;

/**
 * POI触发条件运行时额外校验出口
 */
public interface IPoiChecker {
    /**
     * 判断POI触发规则运行时的参数是否合法
     *
     * @param subRuleBean poi类型参数项
     * @param valueMap    poi参数列表
     * @param needDelay   是否需要执行延迟逻辑
     * @param tracelog    个性化trace上报信息
     * @return 针对特定POI类型的触发参数合法性的校验
     */
    boolean isPoiValid(PoiSubRuleBean subRuleBean, Map valueMap, boolean needDelay, Optional<TraceReport> tracelog);

    /**
     * 清除poi缓存
     *
     * @param poiType poi类型
     * @param key     poi值(具体站点等)
     * @return True,清除成功;
     */
    boolean removePoiFromCache(String poiType, String key);
}
