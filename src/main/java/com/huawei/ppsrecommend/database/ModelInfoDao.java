/*
 * Copies model settings from the ModelInfo returned by IdsKvHelper into the ModelInfoCache table
 * as flat key/value strings. updateIfNeeded compares the model's version with the value stored
 * under "version". Only when needsUpdate agrees does it clear the table (in the main process) and
 * save the beans built by buildModelBeans. Flattening turns each section into dotted keys such as
 * "preprocess.ad.adType.type", adds one key per entry of a JSON lookup map, and joins list values
 * with commas; missing parts become empty strings. All members are static, and the cache component
 * is fetched from the Container on each use.
 */
package com.huawei.ppsrecommend.database;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.polymeric.idschannel.ids.IdsKvHelper;
import com.huawei.ppsrecommend.data.ModelBean;
import com.huawei.ppsrecommend.model.ModelInfo;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Description model version data obtained from ids.
 *
 */
public class ModelInfoDao {
    private static final String TAG = "ModelInfoDao";

    /**
     * Turns an array or a Collection into a list and anything else into an empty list, so a scalar
     * map value ends up stored as an empty string. obj must not be null, because its class is read
     * first.
     */
    private static List<?> toList(Object obj) {
        List<?> list = new ArrayList<>();
        if (obj.getClass().isArray()) {
            // The cast to Object[] throws ClassCastException for a primitive array;
            // addObjectMapItems catches that and skips the entry.
            list = Arrays.asList((Object[]) obj);
        } else if (obj instanceof Collection) {
            // For example, a collection holding 1 and 2 gives a list whose joined form is "1,2".
            list = new ArrayList<>((Collection<?>) obj);
        }
        return list;
    }

    private ModelInfoDao() {
    }

    /**
     * Only the main process empties the table. In any other process, updateIfNeeded still saves,
     * which overwrites keys that already exist and leaves every other row as it was.
     */
    public static void clearCacheIfMainProcess() {
        // only the main process clears the cache
        if (HwRecSysApp.getInstance().isMainProcess()) {
            getCache().deleteAll();
        } else {
            Logger.info(TAG, "not MainProcess, no need process");
        }
    }

    /**
     * Adds type, dims and position under "preprocess.ad.adType", then one key per lookup entry.
     * The three fixed keys are added even when the ad section is missing, with empty values.
     */
    private static void addAdItems(ModelInfo modelInfo, List<ModelBean> list) {
        // ad
        final String adType = "preprocess.ad.adType";
        final Optional<ModelInfo.SingleType> ad = Optional.ofNullable(modelInfo)
                .map(ModelInfo::getPreprocess)
                .map(ModelInfo.Preprocess::getAd)
                .map(ModelInfo.Ad::getAdType);

        final String typeStr = "type";
        // With the prefix above, the format yields the key "preprocess.ad.adType.type".
        list.add(createBean(String.format("%s" + "." + typeStr, adType), ad
                .map(ModelInfo.SingleType::getType)
                .orElse("")));
        // ad.adType.dims
        final String dimStr = "dims";
        list.add(createBean(String.format("%s" + "." + dimStr, adType), ad
                .map(ModelInfo.SingleType::getDims)
                .orElse("")));
        // ad.adType.position
        final String positionStr = "position";
        list.add(createBean(String.format("%s" + "." + positionStr, adType), ad
                .map(ModelInfo.SingleType::getPosition)
                .orElse("")));
        // ad.adType.lookup
        Map<String, Object> result = JsonUtils.jsonObjectToMap(ad
                .map(ModelInfo.SingleType::getLookup)
                .orElse(new JsonObject()));
        final String lookupStr = "lookup";
        // A missing lookup was replaced by an empty JsonObject, so in that case no lookup keys are
        // added and nothing null reaches the map helper.
        addObjectMapItems(list, result, String.format("%s" + "." + lookupStr, adType));
    }

    /**
     * Adds the same three fixed keys as the ad type under "preprocess.ad.generalizedCategory". It
     * also adds the lookup entries, joined as lists, and the content_id2group entries, which are
     * stored only when their value is a String.
     */
    private static void addGeneralizedCategoryItems(ModelInfo modelInfo, List<ModelBean> list) {
        // generalizedCategory
        final String generalizedCategory = "preprocess.ad.generalizedCategory";
        final Optional<ModelInfo.GeneralizedCategoryType> generalizedCategoryType =
                Optional.ofNullable(modelInfo)
                .map(ModelInfo::getPreprocess)
                .map(ModelInfo.Preprocess::getAd)
                .map(ModelInfo.Ad::getGeneralizedCategory);
        final String typeStr = "type";
        list.add(createBean(String.format("%s" + "." + typeStr, generalizedCategory),
                generalizedCategoryType.map(ModelInfo.GeneralizedCategoryType::getType)
                .orElse("")));
        // ad.generalizedCategory.dims
        final String dimStr = "dims";
        list.add(createBean(String.format("%s" + "." + dimStr, generalizedCategory),
                generalizedCategoryType.map(ModelInfo.GeneralizedCategoryType::getDims)
                .orElse("")));
        // ad.generalizedCategory.position
        final String positionStr = "position";
        list.add(createBean(String.format("%s" + "." + positionStr, generalizedCategory),
                generalizedCategoryType.map(ModelInfo.GeneralizedCategoryType::getPosition)
                .orElse("")));
        // ad.generalizedCategory.lookup
        Map<String, Object> lookupResult = JsonUtils.jsonObjectToMap(
                generalizedCategoryType.map(ModelInfo.GeneralizedCategoryType::getLookup)
                .orElse(new JsonObject()));
        final String lookup = "lookup";
        addObjectMapItems(list, lookupResult,
                String.format("%s" + "." + lookup, generalizedCategory));
        // ad.generalizedCategory.content_id2group
        Map<String, Object> contentId2groupResult =
                JsonUtils.jsonObjectToMap(generalizedCategoryType.map(
                        ModelInfo.GeneralizedCategoryType::getContentId2group)
                        .orElse(new JsonObject()));
        final String contentId2groupStr = "content_id2group";
        // Entries here are cast to String, so a non-string value is logged with its key and left
        // out, and the remaining entries are still added.
        addStringMapItems(list, contentId2groupResult,
                String.format("%s" + "." + contentId2groupStr, generalizedCategory));
    }

    /**
     * Adds type, dims, position and topK under "preprocess.fusionData.dsIntents". The lookup sits
     * one level deeper, so its entries get keys like
     * "preprocess.fusionData.dsIntents.lookup.id.<entry key>".
     */
    private static void addFusionIntentItems(ModelInfo modelInfo, List<ModelBean> list) {
        // dsIntents
        final String dsIntents = "preprocess.fusionData.dsIntents";
        final Optional<ModelInfo.IntentsType> intentsType = Optional.ofNullable(modelInfo)
                .map(ModelInfo::getPreprocess)
                .map(ModelInfo.Preprocess::getFusionData)
                .map(ModelInfo.FusionData::getDsIntents);
        final String typeStr = "type";
        list.add(createBean(String.format("%s" + "." + typeStr, dsIntents), intentsType
                .map(ModelInfo.IntentsType::getType)
                .orElse("")));
        // fusionData.dsIntents.dims
        final String dims = "dims";
        list.add(createBean(String.format("%s" + "." + dims, dsIntents),
                intentsType.map(ModelInfo.IntentsType::getDims).orElse("")));
        // fusionData.dsIntents.position
        final String position = "position";
        list.add(createBean(String.format("%s" + "." + position, dsIntents), intentsType
                .map(ModelInfo.IntentsType::getPosition)
                .orElse("")));
        // fusionData.dsIntents.topK
        final String topK = "topK";
        list.add(createBean(String.format("%s" + "." + topK, dsIntents),
                intentsType.map(ModelInfo.IntentsType::getTopK).orElse("")));
        // fusionData.dsIntents.lookup
        final Optional<ModelInfo.LookupID> lookupId = intentsType
                .map(ModelInfo.IntentsType::getLookup);
        // fusionData.dsIntents.lookup.id
        Map<String, Object> idResult = JsonUtils.jsonObjectToMap(lookupId
                .map(ModelInfo.LookupID::getId)
                .orElse(new JsonObject()));
        final String id = "id";
        // lookupId is empty when the intents or their lookup are missing; that leads to an empty
        // JsonObject and therefore no id keys.
        addObjectMapItems(list, idResult,
                String.format("%s" + "." + "lookup" + "." + id, dsIntents));
    }

    /**
     * Same layout as the ad type but under "preprocess.ad.interactionType": three fixed keys, then
     * one key per lookup entry.
     */
    private static void addInteractionTypeItems(ModelInfo modelInfo, List<ModelBean> list) {
        // interactionType
        final String interactionType = "preprocess.ad.interactionType";
        final Optional<ModelInfo.SingleType> interactionTypeSingleType =
                Optional.ofNullable(modelInfo)
                .map(ModelInfo::getPreprocess)
                .map(ModelInfo.Preprocess::getAd)
                .map(ModelInfo.Ad::getInteractionType);
        final String typeStr = "type";
        list.add(createBean(String.format("%s" + "." + typeStr, interactionType),
                interactionTypeSingleType.map(ModelInfo.SingleType::getType)
                .orElse("")));
        // ad.interactionType.dims
        final String dims = "dims";
        list.add(createBean(String.format("%s" + "." + dims, interactionType),
                interactionTypeSingleType.map(ModelInfo.SingleType::getDims)
                .orElse("")));
        // ad.interactionType.position
        final String position = "position";
        list.add(createBean(String.format("%s" + "." + position, interactionType),
                interactionTypeSingleType.map(ModelInfo.SingleType::getPosition)
                .orElse("")));
        // ad.interactionType.lookup
        Map<String, Object> lookupResult = JsonUtils.jsonObjectToMap(interactionTypeSingleType
                .map(ModelInfo.SingleType::getLookup)
                .orElse(new JsonObject()));
        final String lookup = "lookup";
        addObjectMapItems(list, lookupResult,
                String.format("%s" + "." + lookup, interactionType));
    }

    /**
     * Builds the list in a fixed order: version, fusion intents, interaction type, ad type,
     * generalized category, network. The 17 fixed keys are always present, even for a null
     * modelInfo, with empty strings where data is missing; map entries add further keys on top of
     * them.
     */
    private static List<ModelBean> buildModelBeans(ModelInfo modelInfo) {
        List<ModelBean> list = new ArrayList<>();
        // model version
        final String version = "version";
        Optional<ModelInfo> optionalModelInfo = Optional.ofNullable(modelInfo);
        // This is the value that needsUpdate later reads back under the key "version" to compare
        // against the next IDS model.
        list.add(createBean(version, optionalModelInfo
                .map(ModelInfo::getVersion)
                .orElse("")));
        addFusionIntentItems(modelInfo, list);
        addInteractionTypeItems(modelInfo, list);
        addAdItems(modelInfo, list);
        addGeneralizedCategoryItems(modelInfo, list);
        addNetworkItems(modelInfo, list);
        return list;
    }

    /**
     * Network dims are stored as given, while biases and weights are lists joined with commas; for
     * example, biases 0.5 and 1.0 become "0.5,1.0". A missing list becomes "". The bias list is
     * stored under "network.bias".
     */
    private static void addNetworkItems(ModelInfo modelInfo, List<ModelBean> list) {
        // network
        final String network = "network";
        // network.dims
        final String dims = "dims";
        list.add(createBean(String.format("%s" + "." + dims, network), Optional
                .ofNullable(modelInfo)
                .map(ModelInfo::getNetwork)
                .map(ModelInfo.Network::getDims)
                .orElse("")));
        // network.bias
        final String bias = "bias";
        list.add(createBean(String.format("%s" + "." + bias, network), Optional.ofNullable(modelInfo)
                .map(ModelInfo::getNetwork)
                .map(ModelInfo.Network::getBiases)
                .orElse(new ArrayList<>())
                .stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","))));
        // network.weights
        final String weights = "weights";
        list.add(createBean(String.format("%s" + "." + weights, network), Optional
                .ofNullable(modelInfo)
                .map(ModelInfo::getNetwork)
                .map(ModelInfo.Network::getWeights)
                .orElse(new ArrayList<>())
                .stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","))));
    }

    private static ModelBean createBean(String key, String value) {
        return ModelBean.builder().modelInfoKey(key).modelInfoValue(value).build();
    }

    /**
     * Adds one bean per map entry, keyed prefix + "." + entry key, with the value flattened
     * through toList and joined by commas. An entry that fails the cast is logged and skipped
     * while the others continue.
     */
    private static void addObjectMapItems(List<ModelBean> list, Map<String, Object> map,
                                          String prefix) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                String result = toList((e.getValue()))
                        .stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(","));
                list.add(createBean(prefix + "." + e.getKey(), result));
            } catch (ClassCastException cce) {
                Logger.error(TAG, "object type error");
            }
        }
    }

    /**
     * Each value is cast to String; a null value passes the cast and is handed on to the bean as
     * null.
     */
    private static void addStringMapItems(List<ModelBean> list, Map<String, Object> map,
                                          String prefix) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            try {
                list.add(createBean(prefix + "." + e.getKey(), (String) e.getValue()));
            } catch (ClassCastException cce) {
                Logger.error(TAG, String.format("ClassCastException %s %s", prefix, e.getKey()));
            }
        }
    }

    /**
     * Fetched from the Container on each call rather than kept in a field.
     */
    private static ModelInfoCache getCache() {
        return Container.getInstance().getComponent(ModelInfoCache.class);
    }

    /**
     * Store the key and value pairs of the model into the local table.
     *
     * @param modelBeans model data
     * @return number of successful inserts or updates
     */
    public static int saveBeans(List<ModelBean> modelBeans) {
        // Counts each bean whose saveBean result differs from -1, which covers both updated and
        // inserted rows. modelBeans must not be null.
        int num = 0;
        for (ModelBean modelBean : modelBeans) {
            if (getCache().saveBean(modelBean) != -1) {
                num += 1;
            }
        }
        Logger.info(TAG, "insertOrUpdate num: %d", num);
        return num;
    }

    /**
     * Decides whether the IDS model should replace the stored one. An empty stored version always
     * means yes. If the IDS version is not an integer, the answer is no. If only the stored
     * version is not an integer, the answer is yes. Otherwise the two are compared as numbers, so
     * "12" beats "9" even though it would lose as text.
     */
    private static boolean needsUpdate(ModelInfo modelInfo) {
        // model version
        String version = Optional.ofNullable(modelInfo)
                .map(ModelInfo::getVersion)
                .orElse("");
        String modelVersionFromDB = getCache().getValue("version");
        Logger.debug(TAG, String.format("ids version: %s, database version: %s",
                version, modelVersionFromDB));
        // This check comes first, so a table with no stored version is filled even when the IDS
        // model or its version is missing.
        if (TextUtils.isEmpty(modelVersionFromDB)) {
            return true;
        }
        try {
            int idsVersion = Integer.parseInt(version);
            try {
                int dbVersion = Integer.parseInt(modelVersionFromDB);
                return idsVersion > dbVersion;
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "NumberFormatException: parse database ModelVersion");
                return true;
            }
        } catch (NumberFormatException e) {
            Logger.debug(TAG, "NumberFormatException: parse ids ModelVersion");
            // For example, an IDS version of "" (no model) with a stored "3" lands here and keeps
            // the stored data.
            return false;
        }
    }

    /**
     * get value of key.
     *
     * @param key key
     * @return value string
     */
    public static String getValue(String key) {
        return getCache().getValue(key);
    }

    /**
     * model data is stored into the local table through ids interface.
     *
     * @return True
     */
    public static boolean updateIfNeeded() {
        // Clearing before saving drops keys, such as removed lookup entries, that the new model no
        // longer has. The method returns true whatever happened.
        ModelInfo modelInfo = IdsKvHelper.getModelInfo();
        if (needsUpdate(modelInfo)) {
            clearCacheIfMainProcess();
            List<ModelBean> modelBeans = buildModelBeans(modelInfo);
            saveBeans(modelBeans);
        } else {
            Logger.info(TAG, "model version not larger");
        }
        return true;
    }
}
