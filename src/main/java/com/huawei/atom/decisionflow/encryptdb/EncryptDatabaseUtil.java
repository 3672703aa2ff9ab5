package com.huawei.atom.decisionflow.encryptdb;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.decisionflow.util.AddPolicySecurityLabelUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.DatabaseSettings;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密数据库相关操作工具类
 */
public class EncryptDatabaseUtil extends ComponentAware {
    private static final String TAG = "EncryptDatabaseUtil";

    private static final String DATABASE_COMPONENT_NAME = "dsEncryptDatabase";
    private static final String PROXY_COMPONENT_NAME = "dsEncryptDatabaseProxy";
    private static final String MODULE_VERSION_MANAGER_COMPONENT_NAME = "dsEncryptDbModuleVersionManager";

    /**
     * 返回数据库proxy，调用异常统一包装为IntelligenceRuntimeException
     * @return Database
     */
    public static Database createDatabaseProxy() {
        // The handler fetches the database component per invocation rather than capturing it, so
        // the proxy itself holds no database reference.
        Object databaseProxy = Proxy.newProxyInstance(Database.class.getClassLoader(), new Class[]{Database.class},
                (proxy, method, args) -> {
                    Database database = (Database) getComponent(DATABASE_COMPONENT_NAME);
                    return invokeWithWrappingDbException(database, method, args);
                });
        // Proxy.newProxyInstance returns an object implementing the listed interface, so this
        // check guards the cast below.
        Assert.assertTrue(databaseProxy instanceof Database, "Database initialization failed");
        return (Database) databaseProxy;
    }

    /**
     * 注册数据库相关的各组件
     */
    public static void registerComponents() {
        // All three suppliers are registered before any lookup, because the version manager's
        // supplier resolves the proxy name and the last lines of this method resolve the database
        // name.
        getContainer().registerSupplierByName(DATABASE_COMPONENT_NAME, () -> new EncryptAndroidDatabase(
                new DsEncryptDatabaseSettings()));
        getContainer().registerSupplierByName(PROXY_COMPONENT_NAME, EncryptDatabaseUtil::createDatabaseProxy);
        // The manager is built over the proxy from getDatabase, not the raw database, so its calls
        // get the same exception wrapping.
        getContainer().registerSupplierByName(MODULE_VERSION_MANAGER_COMPONENT_NAME,
                () -> new ModuleVersionManager(getDatabase()));
        Database database = (Database) getComponent(DATABASE_COMPONENT_NAME);
        database.execSql("PRAGMA default_cache_size=128");
    }

    /**
     * 获取数据库proxy
     * @return Database
     */
    public static Database getDatabase() {
        return (Database) getComponent(PROXY_COMPONENT_NAME);
    }

    /**
     * 获取数据库版本管理器
     * @return ModuleVersionManager
     */
    public static ModuleVersionManager getModuleVersionManager() {
        return (ModuleVersionManager) getComponent(MODULE_VERSION_MANAGER_COMPONENT_NAME);
    }

    private static Object invokeWithWrappingDbException(Object database, Method method, Object[] args)
            throws IntelligenceRuntimeException {
        try {
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so getCause hands the database's own exception to the wrapper. For other reflective
            // failures getCause can be null.
            return method.invoke(database, args);
        } catch (Exception e) {
            Logger.warn(TAG, "Invoke EncryptDatabase throw exception : %s", SensitiveUtil.getMessage(e));
            throw new IntelligenceRuntimeException(e.getCause(), "Invoke Exception");
        }
    }

    /**
     * Settings for the encrypted database: the fixed name ds_encrypt_db under the app files'
     * database directory, and a 128-bit key kept encrypted outside the keystore.
     */
    public static final class DsEncryptDatabaseSettings implements DatabaseSettings {
        private static final String TAG = "DsEncryptDatabaseSettings";
        private static final String KEY_STORE = "AndroidKeyStore";
        /**
         * This string serves as the keystore alias of the wrapping key. IV_KEY and KEY name the
         * DecisionflowKeyValue entries that hold the Base64 IV and the encrypted database key.
         */
        private static final String DATABASE_KEY_CATEGORY = "dsEncryptDatabase";
        private static final String IV_KEY = "ivKey";
        private static final String KEY = "cipherKey";
        private static final String TRANSFORMATION= "AES/CBC/PKCS7Padding";
        private static final int KEY_SIZE = 128;

        /**
         * Tries two paths in order. First it reuses the keystore key to decrypt the stored
         * database key. If the alias is missing, decryption yields nothing, or anything throws, it
         * generates a fresh wrapping key and database key and decrypts those. If that also fails,
         * it returns empty.
         */
        @Override
        public Optional<byte[]> getEncryptKey() {
            Logger.info(TAG, "get encrypt key for encrypt database");
            try {
                KeyStore keyStore = openKeyStore();
                if (keyStore.containsAlias(DATABASE_KEY_CATEGORY)) {
                    Optional<byte[]> cipherKey = decryptStoredKey(keyStore);
                    if (cipherKey.isPresent()) {
                        Logger.info(TAG, "get existed key for encrypt database");
                        return cipherKey;
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Get encrypt key failed for encrypt database.");
            }

            // A fresh key overwrites the previous IV and encrypted key in DecisionflowKeyValue, so
            // data written under the old key can no longer be decrypted with what is stored.
            try {
                KeyStore keyStore = openKeyStore();
                generateAndStoreKey(keyStore);
                // generateAndStoreKey can return early without saving. In that case this read uses
                // whatever IV and key were stored before, or throws and ends in empty.
                return decryptStoredKey(keyStore);
            } catch (Exception e) {
                Logger.error(TAG, "Get encrypt key failed for encrypt database.");
            }
            return Optional.empty();
        }

        private KeyStore openKeyStore() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // AndroidKeyStore is initialised with load(null); it takes no stream or password.
            keyStore.load(null);
            return keyStore;
        }

        private void generateAndStoreKey(KeyStore keyStore) throws Exception {
            Logger.info(TAG, "Create encrypt key for database");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            // The same generator yields two keys. The first becomes the keystore wrapping key; the
            // second, generated after the IV is saved, is the database key that gets encrypted.
            keyGenerator.init(KEY_SIZE, new SecureRandom());
            KeyProtection.Builder builder = new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // The keystore entry is limited to CBC with PKCS7 padding, matching TRANSFORMATION, so
            // cipher init in both directions agrees with the entry's allowed modes.
            keyStore.setEntry(DATABASE_KEY_CATEGORY, new KeyStore.SecretKeyEntry(keyGenerator.generateKey()),
                    builder.build());
            // Reading the entry back checks that the keystore holds a usable secret key. If it
            // does not, the entry is removed so a later call starts over.
            Optional<SecretKey> secretKeyOptional = loadSecretKey(keyStore);
            if (!secretKeyOptional.isPresent()) {
                Logger.warn(TAG, "failed to get secret key from key store.");
                keyStore.deleteEntry(DATABASE_KEY_CATEGORY);
                return;
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyOptional.get());
            // No IV is passed in encrypt mode, so the cipher chooses one (16 bytes for AES/CBC).
            // It must be stored, because decryption needs it.
            byte[] ivKey = cipher.getIV();
            if (ivKey == null || ivKey.length == 0) {
                Logger.warn(TAG, "get invalid iv.");
                return;
            }

            // Both values are stored as Base64 text. A 16-byte key gains a full padding block
            // under PKCS7, giving 32 bytes of ciphertext, which is stored as 44 Base64 characters.
            getComponent(DecisionflowKeyValue.class).save(IV_KEY, Base64.getEncoder().encodeToString(ivKey));
            byte[] cipherKey = cipher.doFinal(keyGenerator.generateKey().getEncoded());
            getComponent(DecisionflowKeyValue.class).save(KEY, Base64.getEncoder().encodeToString(cipherKey));
            Logger.info(TAG, "Create encrypt key successfully!");
        }

        /**
         * Reverses generateAndStoreKey: it decrypts the Base64 key from DecisionflowKeyValue with
         * the keystore key and the Base64 IV saved beside it. Decoding or doFinal errors propagate
         * to getEncryptKey's catch.
         */
        private Optional<byte[]> decryptStoredKey(KeyStore keyStore) throws Exception {
            Optional<SecretKey> secretKeyOptional = loadSecretKey(keyStore);
            if (!secretKeyOptional.isPresent()) {
                Logger.debug(TAG, "get secretKeyFailed");
                // An alias that exists but holds no secret key entry is deleted, so
                // getEncryptKey's second path can regenerate it.
                keyStore.deleteEntry(DATABASE_KEY_CATEGORY);
                return Optional.empty();
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyOptional.get(), new IvParameterSpec(
                    Base64.getDecoder().decode(getComponent(DecisionflowKeyValue.class).getValue(IV_KEY))));
            byte[] cipherKey = Base64.getDecoder().decode(getComponent(DecisionflowKeyValue.class).getValue(KEY));
            byte[] result = cipher.doFinal(cipherKey);
            return Optional.of(result);
        }

        /**
         * Returns empty when the entry is missing, is not a secret key entry, or reading it
         * throws.
         */
        private Optional<SecretKey> loadSecretKey(KeyStore keyStore) {
            try {
                return Optional.ofNullable(keyStore.getEntry(DATABASE_KEY_CATEGORY, null))
                        .filter(entry -> entry instanceof KeyStore.SecretKeyEntry)
                        .map(entry -> ((KeyStore.SecretKeyEntry) entry).getSecretKey());
            } catch (Exception e) {
                Logger.error(TAG, "failed to get encrypt key");
                return Optional.empty();
            }
        }

        @Override
        public String getDatabaseName() {
            return "ds_encrypt_db";
        }

        @Override
        public void addPolicySecurityLabel(Context context) {
            // The labelled relative path, database/ds_encrypt_db, mirrors the tail of the path
            // built from getDecisonflowDbPath plus getDatabaseName.
            AddPolicySecurityLabelUtils.addPolicySecurityLabel(context, "database" + File.separator
                    + getDatabaseName());
        }

        @Override
        public String getDecisonflowDbPath() {
            // The trailing separator lets EncryptAndroidDatabase append the name directly, giving
            // <filesDir>/database/ds_encrypt_db.
            return HwRecSysApp.getInstance().getFilesDir() + File.separator + "database" + File.separator;
        }

        @Override
        public Context getApplicationContext() {
            return HwRecSysApp.getInstance().getApplicationContext();
        }
    }
}
