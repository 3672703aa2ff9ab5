package com.huawei.intelligence.hibrain.devicedb;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

public interface Upgrader {
    /**
     * check if upgrading action applied already, no need to apply then.
     * @return the result of the check
     */
    boolean check();
    
    /**
     * do upgrading action, like creating tables, inserting data or updating column in tables(data and schema)
     * !!!CAUTION!!!
     * 1. must do DB upgrade action via database
     * 2. you should ensure all sql methods start with execSql
     */
    void execute();
    
    /**
     * setup database 
     * @param db database
     */
    void setDatabase(Database db);
    
    /**
     * a class to build upgradeChain <br>
     * upgradeChain is a map of integer(DB version) and upgrader <br>
     * upgrader for same version will be combined to a chain upgrader <br>
     */
    public static class UpgradeChainBuilder {
        private Map<Integer, Upgrader> upgraderChain = new HashMap<>();

        private Database currentDatabase = null;
        
        /**
         * Upgraders added before any to() call are filed under version 1.
         */
        private int currentVersion = 1;
        
        public static UpgradeChainBuilder create() {
            return new UpgradeChainBuilder();
        }
        
        /**
         * Returns the live map, not a copy; later then() calls still change it.
         */
        public Map<Integer, Upgrader> buildUpgraders() {
            return upgraderChain;
        }

        /**
         * Binds the upgrader to the database set by the latest with(). A second upgrader for the
         * same version is wrapped with the existing one, so they run in registration order.
         */
        public UpgradeChainBuilder then(@NonNull Upgrader upgrader) {
            upgrader.setDatabase(currentDatabase);
            Upgrader existingUpgrader = upgraderChain.get(currentVersion);
            if (existingUpgrader != null) {
                upgrader = new ComposedUpgrader(existingUpgrader, upgrader);
            }
            upgraderChain.put(currentVersion, upgrader);
            return this;
        }
        
        public UpgradeChainBuilder to(int version) {
            this.currentVersion = version;
            return this;
        }
        
        public UpgradeChainBuilder with(Database db) {
            this.currentDatabase = db;
            return this;
        }
    }
    
    public static class ComposedUpgrader implements Upgrader {
        private final Upgrader upgrader1;
        
        private final Upgrader upgrader2;
        
        public ComposedUpgrader(final Upgrader upgrader1, final Upgrader upgrader2) {
            this.upgrader1 = upgrader1;
            this.upgrader2 = upgrader2;
        }

        /**
         * The pair counts as applied only when both parts are, so one unapplied part is enough for
         * the pair to report that work remains.
         */
        @Override
        public boolean check() {
            return upgrader1.check() && upgrader2.check();
        }

        /**
         * Runs the first registered upgrader before the second; an exception from the first stops
         * the second.
         */
        @Override
        public void execute() {
            upgrader1.execute();
            upgrader2.execute();
        }

        @Override
        public void setDatabase(Database db) {
            upgrader1.setDatabase(db);
            upgrader2.setDatabase(db);
        }
    }
}
