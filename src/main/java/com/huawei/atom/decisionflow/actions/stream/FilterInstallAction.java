/*
 * Stream step that prunes the shared service list in place, keeping only ServiceRecommend entries
 * whose package is installed on the device. StreamAction supplies the list from the context, so
 * later actions reading the same key see the pruned list.
 */
package com.huawei.atom.decisionflow.actions.stream;

import com.huawei.atom.data.ServiceRecommend;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;

import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

/**
 * @ClassName FilterInstallAction
 */
public class FilterInstallAction extends StreamAction {
    private static final long serialVersionUID = 1L;

    private String tag = "FilterInstallAction";

    /**
     * mapConsumer
     *
     * @param services services
     */
    @Override
    protected void mapConsumer(@NonNull List services) {
        // Removal goes through the iterator so the list can be edited while it is walked. Anything
        // that is not a ServiceRecommend, including null, is dropped.
        Iterator<Object> iterator = services.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (!(object instanceof ServiceRecommend)) {
                iterator.remove();
                continue;
            }
            ServiceRecommend recommend = (ServiceRecommend) object;
            if (!SystemUtil.checkApkExist(recommend.getPackageName())) {
                Logger.info(tag, "package %s is filtered out", recommend.getPackageName());
                iterator.remove();
            }
        }
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }
}
