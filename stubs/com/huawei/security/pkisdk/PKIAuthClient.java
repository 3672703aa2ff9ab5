/*
 * Stand-in for the device PKI SDK's com.huawei.security.pkisdk.PKIAuthClient. The device's PKI
 * attestation service is not rebuilt: the client exists, but it holds no app certificates, so
 * getAppAuthCert gives null for every alias.
 */
package com.huawei.security.pkisdk;

/**
 * Reads the app's attestation certificates from the device PKI service.
 */
public class PKIAuthClient {
    private PKIAuthClient() {
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    /**
     * The certificate chain stored under the alias, or null when there is none.
     */
    public String getAppAuthCert(String alias) {
        return null;
    }

    /**
     * Builds a PKIAuthClient.
     */
    public static class Builder {
        public PKIAuthClient build() {
            return new PKIAuthClient();
        }
    }
}
