/*
 * Immutable snapshot of a player's game role, reported through GameSdk.reportRoleInfo. The nested
 * Build collects values through chained setters, and build() copies them into a new RoleInfo, so
 * later setter calls on the same builder never alter an instance already built. Only the behavior
 * is fixed up front, via the builder constructor. Every other field left unset stays null for
 * strings and 0 for numbers.
 */
package com.valmelor.global.gamesdk;

public final class RoleInfo {

    /**
     * Kind of event the report describes; each constant carries an explicit numeric code separate
     * from its ordinal, e.g. CREATE_ROLE has ordinal 3 but getValue() returns 4.
     */
    public enum Behavior {
        ENTER_GAME(1),
        LEVEL_UP(2),
        ENTER_INSTANCE_DUNGEON(3),
        CREATE_ROLE(4);

        private final int value;

        Behavior(int value) {
            this.value = value;
        }

        /**
         * Returns the explicit code, not ordinal(), so reordering constants keeps the codes stable
         * as long as the constructor arguments stay the same.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Fields mirror the builder one for one; adding a field needs a builder field, a setter, a
     * copy line in the constructor and a getter.
     */
    private final Behavior behavior;
    private final String id;
    private final String userId;
    private final String name;
    private final int level;
    private final int campaignLevel;
    private final int cityLevel;
    private final String serverId;
    private final String serverName;
    private final int virtualCurrencyAmount;
    private final int vipLevel;
    /**
     * Stored as a long and passed through unchanged; the code applies no unit or conversion.
     */
    private final long createdTime;

    /**
     * Private so instances come only from Build.build(); it copies each builder field once into
     * final fields.
     */
    private RoleInfo(Build builder) {
        this.behavior = builder.behavior;
        this.id = builder.id;
        this.userId = builder.userId;
        this.name = builder.name;
        this.level = builder.level;
        this.campaignLevel = builder.campaignLevel;
        this.cityLevel = builder.cityLevel;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.virtualCurrencyAmount = builder.virtualCurrencyAmount;
        this.vipLevel = builder.vipLevel;
        this.createdTime = builder.createdTime;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public int getCampaignLevel() {
        return campaignLevel;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserId() {
        return userId;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    @Override
    public String toString() {
        return "RoleInfo{" +
            "behavior=" + behavior +
            ", id='" + id + '\'' +
            ", userId='" + userId + '\'' +
            ", name='" + name + '\'' +
            ", level=" + level +
            ", campaignLevel=" + campaignLevel +
            ", cityLevel=" + cityLevel +
            ", serverId='" + serverId + '\'' +
            ", serverName='" + serverName + '\'' +
            ", virtualCurrencyAmount=" + virtualCurrencyAmount +
            '}';
    }

    /**
     * Every setter returns this for chaining, and build() may be called repeatedly, each time
     * yielding a new RoleInfo with the values current at that moment.
     */
    public final static class Build {

        /**
         * Final and set only in the constructor, so a builder's behavior can't change; to report a
         * different behavior, start a new builder.
         */
        private final Behavior behavior;
        private String id;
        private String userId;
        private String name;
        private int level;
        private int campaignLevel;
        private int cityLevel;
        private String serverId;
        private String serverName;
        private int virtualCurrencyAmount;
        private int vipLevel;
        private long createdTime;

        public Build(Behavior behavior) {
            this.behavior = behavior;
        }

        public RoleInfo build() {
            return new RoleInfo(this);
        }

        public Build setCampaignLevel(int campaignLevel) {
            this.campaignLevel = campaignLevel;
            return this;
        }

        public Build setCityLevel(int cityLevel) {
            this.cityLevel = cityLevel;
            return this;
        }

        public Build setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
            return this;
        }

        public Build setId(String id) {
            this.id = id;
            return this;
        }

        public Build setLevel(int level) {
            this.level = level;
            return this;
        }

        public Build setName(String name) {
            this.name = name;
            return this;
        }

        public Build setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Build setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Build setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Build setVirtualCurrencyAmount(int virtualCurrencyAmount) {
            this.virtualCurrencyAmount = virtualCurrencyAmount;
            return this;
        }

        public Build setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
            return this;
        }
    }
}
