/*
 * Reads property files through the FileManager component and writes every key into a CachedConfig.
 * Keys go under the configured local space, or under the global space when none is set. load walks
 * the file paths in the order given, so a key repeated in a later file replaces the earlier value
 * in the same space. setLocalSpace has to be called before load for it to take effect.
 */
package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.component.ComponentLoader;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.FileManager;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import lombok.NonNull;

/**
 * Load configurations from {@code .properties} files into a {@link CachedConfig}.
 *
 */
public class ConfigLoader extends AbstractInitializableComponent implements ComponentLoader<CachedConfig> {
    private static final String LOG_TAG = "ConfigLoader";
    private String localSpace;
    private String[] filePaths;

    public ConfigLoader(String... filePath) {
        this.filePaths = filePath;
    }

    /**
     * Each key becomes Item.of(namespace, key) and goes through setValue, so any cached parse of
     * that key is also dropped.
     */
    public static void loadProperties(InputStream inputStream, @NonNull CachedConfig to, String namespace) throws IOException {
        ResourceBundle resource = new PropertyResourceBundle(inputStream);
        for (String key : resource.keySet()) {
            to.setValue(IntelligenceConfig.Item.of(namespace, key), resource.getString(key));
        }
    }

    private void loadFile(String fromFile, CachedConfig to) {
        // A null or empty local space maps to "", the same value as DEFAULT_SPACE, so these
        // properties land in the global map.
        if (StringUtils.isEmpty(localSpace)) {
            loadFileIntoSpace(fromFile, to, "");
        } else {
            loadFileIntoSpace(fromFile, to, localSpace);
        }
    }

    private void loadFileIntoSpace(String fromFile, CachedConfig to, String namespace) {
        try {
            ComponentAware.getComponent(FileManager.class).readFile(fromFile,
                    content -> loadProperties(content, to, namespace));
            Logger.trace(LOG_TAG, "Load %s into space %s successfully.", fromFile, "".equals(namespace) ? "global" : namespace);
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked, which stops load before it reaches any
            // remaining files.
            throw new IntelligenceRuntimeException(e);
        }
    }

    @Override
    public void load(CachedConfig cachedConfig) {
        for (String file : filePaths) {
            loadFile(file, cachedConfig);
        }
    }

    @Override
    protected void doInit() {

    }

    /**
     * Set up a space for storing configuration locally.
     *
     */
    public void setLocalSpace(final String localSpace) {
        this.localSpace = localSpace;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // FileManager is declared as a dependency because loadFileIntoSpace fetches it from
        // ComponentAware when reading a file.
        return asKeys(FileManager.class);
    }

}
