/*
 * Carries a list of recently used apps with a count and a flag for whether the current user is an
 * admin. Each app is an AppInfo holding its package, intent and activity strings, icon presence,
 * flag, uid and admin state. All members are plain fields with getters and setters. No method
 * checks or derives one field from another, so count is not tied to the size of info, and the
 * outer admin flag is not tied to any AppInfo's isAdminUser.
 */
package com.huawei.atom.data;

import java.util.List;

/**
 * 最近使用应用数据
 *
 */
public class RecentlyUsedApps {
    /**
     * 安卓标志
     */
    public static final String FLAG_ANDROID_APP = "1";

    /**
     * 鸿蒙标志
     */
    public static final String FLAG_HM_APP = "2";

    /**
     * Set independently through setCount; nothing here keeps it equal to info.size().
     */
    private int count;

    /**
     * getInfo returns this same list reference and setInfo stores the caller's list, so changes
     * made through either side show up here. The field stays null until setInfo is called.
     */
    private List<AppInfo> info;

    /**
     * Kept separately from each AppInfo's isAdminUser; setting one does not change the other.
     */
    private boolean isCurrentAdminUser;

    /**
     * 获取一个RecentlyUsedApps的count
     *
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取一个RecentlyUsedApps的info
     *
     * @return info
     */
    public List<AppInfo> getInfo() {
        return info;
    }

    /**
     * 获取是否为管理员
     *
     * @return 是否
     */
    public boolean isCurrentAdminUser() {
        return isCurrentAdminUser;
    }

    /**
     * 设置count
     *
     * @param count 待设置count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置isCurrentAdminUser
     *
     * @param currentAdminUser 待设置是否为管理员
     */
    public void setCurrentAdminUser(boolean currentAdminUser) {
        isCurrentAdminUser = currentAdminUser;
    }

    /**
     * 设置info
     *
     * @param info 待设置的info
     */
    public void setInfo(List<AppInfo> info) {
        this.info = info;
    }

    /**
     * 应用信息类
     *
     */
    public static class AppInfo {
        private String packageName;

        private String intent;

        private String activityName;

        private boolean hasIcon;

        /**
         * Stored as a String, the same type as FLAG_ANDROID_APP and FLAG_HM_APP. setFlag still
         * accepts any value, not just those two.
         */
        private String flag;

        /**
         * No range check is applied; setUid stores any int, negatives included.
         */
        private int uid;

        private boolean isAdminUser;

        /**
         * Only packageName is set here. The other fields start as null, false or 0 until their
         * setters run.
         */
        public AppInfo(String packageName) {
            this.packageName = packageName;
        }

        /**
         * 获取一个AppInfo的activityName
         *
         * @return activityName
         */
        public String getActivityName() {
            return activityName;
        }

        /**
         * 获取一个AppInfo的flag
         *
         * @return flag
         */
        public String getFlag() {
            return flag;
        }

        /**
         * 获取一个AppInfo的intent
         *
         * @return intent
         */
        public String getIntent() {
            return intent;
        }

        /**
         * 获取一个AppInfo的packageName
         *
         * @return packageName
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * 获取一个AppInfo的uid
         *
         * @return uid
         */
        public int getUid() {
            return uid;
        }

        /**
         * 获取hasIcon
         *
         * @return 是否有icon
         */
        public boolean hasIcon() {
            return hasIcon;
        }

        /**
         * 获取是否为管理员
         *
         * @return 是否为管理员
         */
        public boolean isAdminUser() {
            return isAdminUser;
        }

        /**
         * 获取hasIcon
         *
         * @return 是否有hasIcon
         */
        public boolean isHasIcon() {
            // Reads the same field as hasIcon(), so both accessors always agree.
            return hasIcon;
        }

        /**
         * 设置activityName
         *
         * @param activityName 待设置的activityName
         */
        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        /**
         * 设置isAdminUser
         *
         * @param adminUser 待设置的isAdminUser
         */
        public void setAdminUser(boolean adminUser) {
            isAdminUser = adminUser;
        }

        /**
         * 设置flag
         *
         * @param flag 待设置的flag
         */
        public void setFlag(String flag) {
            this.flag = flag;
        }

        /**
         * 设置hasIcon
         *
         * @param hasIcon 待设置的hasIcon
         */
        public void setHasIcon(boolean hasIcon) {
            this.hasIcon = hasIcon;
        }

        /**
         * 设置intent
         *
         * @param intent 待设置的intent
         */
        public void setIntent(String intent) {
            this.intent = intent;
        }

        /**
         * 设置packageName
         *
         * @param packageName 待设置的packageName
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * 设置uid
         *
         * @param uid 待设置的uid
         */
        public void setUid(int uid) {
            this.uid = uid;
        }

        /**
         * Builds space-separated name:value pairs in field order, printing null strings as "null".
         * For example, new AppInfo("p") with no setters called gives "packageName:p intent:null
         * activityName:null hasIcon:false flag:null uid:0 isAdminUser:false".
         */
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("packageName:").append(this.packageName).append(" ");
            stringBuilder.append("intent:").append(this.intent).append(" ");
            stringBuilder.append("activityName:").append(this.activityName).append(" ");
            stringBuilder.append("hasIcon:").append(this.hasIcon).append(" ");
            stringBuilder.append("flag:").append(this.flag).append(" ");
            stringBuilder.append("uid:").append(this.uid).append(" ");
            stringBuilder.append("isAdminUser:").append(this.isAdminUser);
            return stringBuilder.toString();
        }
    }
}
