/*
 * Maps a resource id string to a new IdsBaseResource subclass and hands it to
 * DsResourceRegisterUtil under the fixed "RECSYS" domain. Both public methods follow the same
 * path: reject an empty id, build the instance through createResource, stop when the id is
 * unknown, then delegate. The class keeps no mutable state, and getInstance returns one eagerly
 * created object. Each call builds a fresh resource object rather than reusing an earlier one.
 */
package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.ResourceManagement;
import com.huawei.recengine.ids.RecEngineResource;

/**
 * register decision engine resource to IDS<br>
 * creates the resource instance by resource id:<br>
 * SceneConfigResource, PoiRulesResource, RecEngineResource,<br>
 * FlightEasyCheckConfigResource, DecisionEngineResource<br>
 *
 */

public class DecisionEngineResourceService {
    private static final String LOG_TAG = "DecisionEngineResourceService";
    /**
     * Every registration and version refresh made through this class uses this domain.
     */
    private static final String DOMAIN_RECSYS = "RECSYS";
    private static final String DECISION_ENGINE_ID = "decisionEngine";
    /**
     * Created when the class loads, so getInstance needs no locking or lazy check.
     */
    private static final DecisionEngineResourceService INSTANCE = new DecisionEngineResourceService();

    private DecisionEngineResourceService() {
    }

    /**
     * get the singleton instance
     *
     * @return singleton
     */
    public static DecisionEngineResourceService getInstance() {
        return INSTANCE;
    }

    /**
     * Matches the exact id string against five known ids and constructs the matching resource,
     * passing ResourceManagement's getId() as its version argument. Any other id, for example
     * "ds_scenes", is logged and yields an empty Optional. A null id would make the switch throw
     * NullPointerException, so callers check for empty first.
     */
    private java.util.Optional<IdsBaseResource> createResource(String resourceId) {
        switch (resourceId) {
            case "ds_scenes_config":
                return java.util.Optional.of(
                    new SceneConfigResource(resourceId,
                        ResourceManagement.getInstance().getId()));
            case "poi_rules_config":
                return java.util.Optional.of(new PoiRulesResource(resourceId,
                    ResourceManagement.getInstance().getId()));
            case "rec_engine_config":
                return java.util.Optional.of(new RecEngineResource(resourceId,
                    ResourceManagement.getInstance().getId()));
            case "flight_easy_check_config":
                return java.util.Optional.of(new FlightEasyCheckConfigResource(resourceId,
                    ResourceManagement.getInstance().getId()));
            case DECISION_ENGINE_ID:
                return java.util.Optional.of(new DecisionEngineResource(resourceId,
                    ResourceManagement.getInstance().getId()));
            default:
                Logger.warn(LOG_TAG, "invalid resource id, can't get IdsBaseResource");
                return java.util.Optional.empty();
        }
    }

    /**
     * The only way a null reaches this check is an unknown id, because createResource's empty
     * Optional is turned into null by orElse.
     */
    private boolean isNullResource(IdsBaseResource idsBaseResource) {
        if (idsBaseResource == null) {
            Logger.warn(LOG_TAG, "idsBaseResource should not be null");
            return true;
        }
        return false;
    }

    private boolean isEmptyResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(LOG_TAG, "resourceId should not be empty");
            return true;
        }
        return false;
    }

    /**
     * create the idsBaseResource instance for the resource id and register it to ids
     *
     * @param resourceId register resource id
     * @param version register resource version
     * @param recoverSupport support resource recorver
     */
    public void registerResource(String resourceId, int version, boolean recoverSupport) {
        // Must run before createResource, since switching on a null string throws instead of
        // falling to the default branch.
        if (isEmptyResourceId(resourceId)) {
            return;
        }
        java.util.Optional<IdsBaseResource> idsBase = createResource(resourceId);
        IdsBaseResource idsBaseResource = idsBase.orElse(null);
        if (isNullResource(idsBaseResource)) {
            return;
        }
        // recoverSupport is passed through unchanged; DsResourceRegisterUtil uses it to decide
        // whether the mobile-support registration is also made.
        DsResourceRegisterUtil.registerResource(DOMAIN_RECSYS, resourceId, version,
            recoverSupport, idsBaseResource);
    }

    /**
     * register resource version to ids
     *
     * @param resourceId register resource id
     * @param version register resource version
     * @return boolean type, successful is true, else false
     */
    public boolean refreshRegisterVersion(String resourceId, int version) {
        if (isEmptyResourceId(resourceId)) {
            return false;
        }
        // Called by DecisionEngineResource after it applies a newer config, so the version logged
        // here is the one just stored.
        Logger.info(LOG_TAG, "refreshRegisterVersion: resource %s, version %d register to ids.",
            resourceId, version);
        java.util.Optional<IdsBaseResource> idsBase = createResource(resourceId);
        IdsBaseResource idsBaseResource = idsBase.orElse(null);
        if (isNullResource(idsBaseResource)) {
            return false;
        }
        // Unlike registerResource, this path skips the IDS version comparison and registers the
        // given version directly.
        return DsResourceRegisterUtil.refreshRegisterVersion(DOMAIN_RECSYS, resourceId, version, idsBaseResource);
    }
}
