package com.huawei.hiai.pdk.dataservice.authority;

/**
 * AuthorityValue
 */
public interface AuthorityValue {

    /**
     * insert authority
     */
    int AUTH_INSERT = 1;

    /**
     * update authority
     */
    int AUTH_UPDATE = 1 << 1;

    /**
     * delete authority
     */
    int AUTH_DELETE = 1 << 2;

    /**
     * query authority
     */
    int AUTH_QUERY = 1 << 3;

    /**
     * grant authority
     */
    int AUTH_GRANT = 1 << 30;

    /**
     * all authority
     * @return int
     */
    static int getAuthorityAll() {
        // Gives 1|2|4|8 plus 1<<30, which is 1073741839.
        return AUTH_INSERT | AUTH_UPDATE | AUTH_DELETE | AUTH_QUERY | AUTH_GRANT;
    }
}
