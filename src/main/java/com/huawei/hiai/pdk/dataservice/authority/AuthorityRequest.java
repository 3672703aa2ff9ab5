/*
 * Describes an authority operation on packages and carries it through a Parcel. Three builders
 * share AuthorityBaseBuilder's package-to-int map: QueryBuilder and DepriveBuilder store 0 for
 * each package, GrantBuilder stores the given value, and each build sets its own method name and
 * wraps an AuthorityCallImpl in a BaseOperation. At call time AuthorityCallImpl packs the common
 * data and map into a new AuthorityRequest, whose writeToParcel and Parcel constructor must keep
 * the common-data-then-map order.
 */
package com.huawei.hiai.pdk.dataservice.authority;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.IdsCommonData;

import java.util.HashMap;
import java.util.Map;

/**
 * Authority Request
 */
public class AuthorityRequest implements Parcelable {
    private IdsCommonData mIdsCommonData;

    /**
     * Keyed by package name; the int is the given authority value for grants and 0 for query and
     * deprive requests.
     */
    private Map<String, Integer> mAuthority;

    public AuthorityRequest(IdsCommonData idsCommonData, Map<String, Integer> authority) {
        mIdsCommonData = idsCommonData;
        mAuthority = authority;
    }

    /**
     * getAuthority
     *
     * @return authority map
     */
    public Map<String, Integer> getAuthority() {
        return mAuthority;
    }

    /**
     * getCaller
     *
     * @return callerstring
     */
    public String getCaller() {

        // Caller, package name and table name all come from the common data, so each of these
        // getters returns null when none was given.
        if (mIdsCommonData != null) {
            return mIdsCommonData.getCaller();
        } else {
            return null;
        }
    }

    /**
     * getPackageName
     *
     * @return package name
     */
    public String getPackageName() {

        if (mIdsCommonData != null) {
            return mIdsCommonData.getPackageName();
        } else {
            return null;
        }
    }

    /**
     * getTableName
     *
     * @return table name
     */
    public String getTableName() {
        if (mIdsCommonData != null) {
            return mIdsCommonData.getTableName();
        } else {
            return null;
        }
    }

    /**
     * setAuthority
     *
     * @param authority authority
     */
    public void setAuthority(Map<String, Integer> authority) {
        mAuthority = authority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorityRequest> CREATOR = new Creator<AuthorityRequest>() {
        @Override
        public AuthorityRequest createFromParcel(Parcel in) {
            return new AuthorityRequest(in);
        }

        @Override
        public AuthorityRequest[] newArray(int size) {
            return new AuthorityRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mIdsCommonData, flags);
        // Map keys and values go through Parcel's generic value writing; readHashMap in the
        // constructor reads them back after the common data.
        dest.writeMap(mAuthority);
    }

    protected AuthorityRequest(Parcel in) {
        mIdsCommonData = in.readParcelable(getClass().getClassLoader());
        // Rebuilds the map as a HashMap whatever Map type was written; the common data is read
        // first to match writeToParcel.
        mAuthority = in.readHashMap(getClass().getClassLoader());
    }

    /**
     * Base Builder
     *
     * @param <T> concrete builder type
     */
    public abstract static class AuthorityBaseBuilder<T extends AuthorityBaseBuilder<T>> extends BaseBuilder<T> {

        /**
         * Created empty for each builder; getAuthority returns this live map, which
         * AuthorityCallImpl keeps.
         */
        private Map<String, Integer> mAuthority;

        public AuthorityBaseBuilder() {
            mAuthority = new HashMap<>();
        }

        /**
         * addAuthority
         *
         * @param packageName packageName
         * @param authority   authority
         */
        protected void addAuthorityBase(String packageName, int authority) {
            // Put replaces any earlier value for the same package: adding "a" with 1 and then with
            // 8 leaves {a=8}, one entry.
            mAuthority.put(packageName, authority);
        }

        /**
         * clear Authority Base
         */
        protected void clearAuthorityBase() {
            mAuthority.clear();
        }

        /**
         * getAuthority
         *
         * @return map
         */
        public Map<String, Integer> getAuthority() {
            return mAuthority;
        }
    }

    /**
     * QueryBuilder
     */
    public static class QueryBuilder extends AuthorityBaseBuilder<QueryBuilder> {

        /**
         * Method name handed to setMethod in build and from there to AuthorityCallImpl.
         */
        private static final String AUTHORITY_QUERY = "ids_authority_local_queryAuthority";

        /**
         * add PackageName
         *
         * @param packageName packageName
         * @return QueryBuilder
         */
        public QueryBuilder addPackageName(String packageName) {
            // Only the package name varies here; the stored value is always 0.
            super.addAuthorityBase(packageName, 0);
            return this;
        }

        @Override
        public BaseOperation build() {
            // The method must be set before the AuthorityCallImpl is created, because its
            // constructor reads it from the builder.
            setMethod(AUTHORITY_QUERY);
            return new BaseOperation(new AuthorityCallImpl(this));

        }

        @Override
        protected QueryBuilder self() {
            // Returns this typed as QueryBuilder, the T of AuthorityBaseBuilder.
            return this;
        }

        /**
         * Clear PackageName
         *
         * @return QueryBuilder
         */
        public QueryBuilder clearPackageName() {
            // Empties the shared map, so an operation already built from this builder also loses
            // its packages.
            super.clearAuthorityBase();
            return this;
        }
    }

    /**
     * GrantBuilder add Authority
     */
    public static class GrantBuilder extends AuthorityBaseBuilder<GrantBuilder> {

        private static final String AUTHORITY_GRANT = "ids_authority_local_grantAuthority";

        /**
         * add Authority
         *
         * @param packageName packageName
         * @param authority   authority
         * @return GrantBuilder
         */
        public GrantBuilder addAuthority(String packageName, int authority) {
            // A later call for the same package overwrites its value rather than combining the
            // two.
            super.addAuthorityBase(packageName, authority);
            return this;
        }

        @Override
        public BaseOperation build() {
            // Same build steps as QueryBuilder, with the grant method name.
            setMethod(AUTHORITY_GRANT);
            return new BaseOperation(new AuthorityCallImpl(this));

        }

        @Override
        protected GrantBuilder self() {
            return this;
        }

        /**
         * clear Authority
         *
         * @return GrantBuilder
         */
        public GrantBuilder clearAuthority() {
            super.clearAuthorityBase();
            return this;
        }
    }

    /**
     * DepriveBuilder deprive Authority
     */
    public static class DepriveBuilder extends AuthorityBaseBuilder<DepriveBuilder> {

        private static final String AUTHORITY_DEPRIVE = "ids_authority_local_depriveAuthority";

        /**
         * add PackageName
         *
         * @param packageName PackageName
         * @return DepriveBuilder
         */
        public DepriveBuilder addPackageName(String packageName) {
            // Like QueryBuilder, only package names are collected, and each maps to 0.
            super.addAuthorityBase(packageName, 0);
            return this;
        }

        @Override
        public BaseOperation build() {
            // The deprive method name selects the operation; the map layout matches a query.
            setMethod(AUTHORITY_DEPRIVE);
            return new BaseOperation(new AuthorityCallImpl(this));

        }

        @Override
        protected DepriveBuilder self() {
            return this;
        }

        /**
         * clear PackageName
         *
         * @return DepriveBuilder
         */
        public DepriveBuilder clearPackageName() {
            super.clearAuthorityBase();
            return this;
        }
    }


}
