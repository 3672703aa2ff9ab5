/*
 * Wraps a raw user identity code and answers role questions by comparing it to one fixed code per
 * role; any other code, such as the -1 used for a failed lookup, makes every check return false.
 */
package com.huawei.atom.account;

/**
 * 用户身份类型
 *
 */
public class HmiAccountType {

    private int userIdentity;

    public HmiAccountType(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    /**
     * 当前用户是否是授权用户
     */
    public boolean isAuthorizedUser() {
        return this.userIdentity == 102;
    }

    /**
     * 当前用户是否是临时授权用户
     */
    public boolean isCasualAuthorizedUser() {
        return this.userIdentity == 103;
    }

    /**
     * 当前用户是否是车主
     */
    public boolean isVehicleOwner() {
        return this.userIdentity == 101;
    }

    /**
     * 当前用户是否是游客
     */
    public boolean isVisitor() {
        return this.userIdentity == 999;
    }
}
