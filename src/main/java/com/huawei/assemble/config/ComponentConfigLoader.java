/*
 * Reads every XML file under the assets component directory and builds one map of component
 * settings keyed by component name, in file-then-document order. The parse loop hands each start
 * and end element to a handler chosen by element name. Handlers share static state: the map being
 * built, the open component and the open product. A product closing attaches to the open
 * component, and a component closing adds it to the map. Only after all files are read does load
 * swap the finished map into the volatile configs field that getConfigs returns.
 */
package com.huawei.assemble.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.assemble.AssembleException;
import com.huawei.assemble.product.Product;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 组件配置加载器
 */
public class ComponentConfigLoader {
    /**
     * Used only as an initial capacity, here and for the discriminator's result list; both
     * collections grow past it.
     */
    public static final int NUM_COMPONENT = 32;

    private static final String TAG = "ComponentConfigLoader";

    /**
     * Element names without an entry here, such as wrapper elements, are ignored by the parse
     * loop. The map is filled once during class initialisation.
     */
    private static final Map<String, TagProcessor> TAG_PROCESSOR_MAP = new HashMap<String, TagProcessor>() {
        {
            put(TAG_COMPONENT, new ComponentTagProcessor());
            put(TAG_PRODUCT, new ProductTagProcessor());
        }

        private static final long serialVersionUID = 7442100215352241832L;
    };

    /**
     * 组件配置目录名称
     */
    private static final String COMPONENT_CONFIG_DIR = "component";

    /**
     * 标签名，非log
     */
    private static final String TAG_COMPONENT = "component";

    private static final String TAG_PRODUCT = "product";

    private static final String ATTR_REGION = "region";

    /**
     * 属性，类名
     */
    private static final String ATTR_CLASS = "class";

    /**
     * 属性，设备
     */
    private static final String ATTR_DEVICE = "device";

    /**
     * 属性，组件名
     */
    private static final String ATTR_NAME = "name";

    /**
     * 属性，子进程挂载
     */
    private static final String ATTR_MOUNT_IN_SUBPROCESS = "isMountInSubProcess";

    /**
     * 当前正在加载的配置
     */
    private static LinkedHashMap<String, ComponentConfig> loadingConfigs;

    /**
     * The component element currently open, or null outside one. Product handlers only act while
     * it is set.
     */
    private static ComponentConfig componentConfig = null;

    /**
     * Set by a product start tag and cleared once its end tag appends it to the open component.
     */
    private static Product product = null;

    /**
     * 组件配置
     */
    private volatile Map<String, ComponentConfig> configs = Collections.emptyMap();

    private static void assertNotNull(String item, String field) {
        // Whitespace-only counts as missing, so name="  " fails with the message "name is empty".
        if (item == null || item.trim().isEmpty()) {
            throw new AssembleException(field + " is empty");
        }
    }

    private static boolean getBooleanAttribute(XmlPullParser parser, String attrName, boolean isEmpty) {
        String attr = getStringAttribute(parser, attrName, isEmpty);
        // Only the exact lowercase "true" yields true; "TRUE", "1" or an absent attribute yield
        // false.
        return !TextUtils.isEmpty(attr) && TextUtils.equals(attr, "true");
    }

    public static ComponentConfigLoader getInstance() {
        return ComponentConfigLoader.SingletonHolder.INSTANCE;
    }

    private static String getStringAttribute(XmlPullParser parser, String attrName, boolean isEmpty) {
        String attr = parser.getAttributeValue(null, attrName);
        // isEmpty true means the attribute may be absent, in which case null is returned instead
        // of throwing.
        if (!isEmpty) {
            assertNotNull(attr, attrName);
        }
        return attr;
    }

    private static void setLoadingConfigs(LinkedHashMap<String, ComponentConfig> configs) {
        ComponentConfigLoader.loadingConfigs = configs;
    }

    private String[] getPluginFiles(Context context) {
        try {
            return context.getAssets().list(COMPONENT_CONFIG_DIR);
        } catch (IOException e) {
            Logger.error(TAG, "failed to load component config");
            // An unreadable directory is treated like an empty one, so load only logs a warning.
            return new String[0];
        }
    }

    /**
     * 加载本地assets目录下的配置
     */
    private void loadConfigFrom(final Context context, final String fileName) {
        try (InputStream in = context.getAssets()
            .open(COMPONENT_CONFIG_DIR + File.separator + fileName)) {
            // Any failure stops this file at that point and is logged, and load moves on to the
            // next file. Components already closed earlier in the file stay in the map.
            loadConfigFrom(in);
        } catch (IOException | XmlPullParserException | AssembleException e) {
            Logger.error(TAG, "something error happen config from %s ,error message :%s", fileName,
                SensitiveUtil.getMessage(e));
        }

    }

    public Map<String, ComponentConfig> getConfigs() {
        // Empty until a load finds at least one file. After that it is the map built by the most
        // recent such load.
        return this.configs;
    }

    public void load(Context context) {
        String[] files = getPluginFiles(context);
        // When nothing is found, the previously published configs are kept unchanged.
        if (files != null && files.length != 0) {
            // Static so the static tag handlers can reach it during parsing.
            setLoadingConfigs(new LinkedHashMap<>(NUM_COMPONENT));

            for (String file: files) {
                this.loadConfigFrom(context, file);
            }
            // Published only after every file has been parsed, so readers keep seeing the old map
            // until then.
            this.configs = loadingConfigs;
            setLoadingConfigs(null);
        } else {
            Logger.warn(TAG, "no component configuration found");
        }
    }

    private void loadConfigFrom(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the element name as written, which is what the
        // handler map is keyed on.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        parser.setInput(inputStream, "UTF-8");
        // Starts at START_DOCUMENT. Each pass advances with next() until END_DOCUMENT.
        int eventType = parser.getEventType();

        while (true) {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                TagProcessor processor;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String cmpList = parser.getName();
                        processor = TAG_PROCESSOR_MAP.get(cmpList);
                        if (processor != null) {
                            // AssembleException thrown by a handler escapes this loop and ends
                            // parsing of the current file.
                            processor.startTag(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String cmpName = parser.getName();
                        processor = TAG_PROCESSOR_MAP.get(cmpName);
                        if (processor != null) {
                            processor.endTag(parser);
                        }
                        break;
                    case XmlPullParser.TEXT:
                    default:
                        break;
                }

                eventType = parser.next();
            }
            return;
        }
    }

    private interface TagProcessor {
        void endTag(XmlPullParser parser);

        void startTag(XmlPullParser parser);
    }

    private static class ComponentTagProcessor implements TagProcessor {
        @Override
        public void endTag(XmlPullParser parser) {
            if (componentConfig == null) {
                return;
            }
            // Names must be unique across all files in one load. If two files both declare
            // name="x", the second throws, and the first stays in the map.
            ComponentConfig configed = loadingConfigs.putIfAbsent(componentConfig.getComponentName(), componentConfig);
            if (configed != null) {
                throw new AssembleException("component config " + componentConfig.getComponentName() + " is repeated");
            }
            // Cleared so that a product element appearing after this component is rejected rather
            // than attached to it.
            componentConfig = null;
        }

        @Override
        public void startTag(XmlPullParser parser) {
            componentConfig = new ComponentConfig();
            // Name and class are required and throw when blank; the mount flag is optional.
            componentConfig.setComponentName(getStringAttribute(parser, ATTR_NAME, false));
            componentConfig.setComponentClass(getStringAttribute(parser, ATTR_CLASS, false));
            componentConfig.setMountInSubProcess(getBooleanAttribute(parser, ATTR_MOUNT_IN_SUBPROCESS, true));
        }
    }

    private static class ProductTagProcessor implements TagProcessor {
        @Override
        public void endTag(XmlPullParser parser) {
            // Product is null when its start tag was rejected, so nothing is appended.
            if (componentConfig == null || product == null) {
                return;
            }
            List<Product> products = componentConfig.getProducts();
            if (products == null) {
                products = new ArrayList<>();
                componentConfig.setProducts(products);
            }
            products.add(product);
            product = null;
        }

        @Override
        public void startTag(XmlPullParser parser) {
            if (componentConfig == null) {
                Logger.error(TAG, "product is not the chile of component/products");
                return;
            }
            // Device is required; region may be absent, leaving it null, which matching treats as
            // any region.
            product = new Product(getStringAttribute(parser, ATTR_DEVICE, false),
                getStringAttribute(parser, ATTR_REGION, true));
        }
    }

    private static class SingletonHolder {
        /**
         * Created once, by class initialisation on the first getInstance call.
         */
        private static final ComponentConfigLoader INSTANCE = new ComponentConfigLoader();
    }
}
