/*
 * Carries one purchase request from the game to the payment screen. Build takes the required
 * product id plus optional order, role, server, callback and payload values, and build copies them
 * into an immutable PurchaseParams. launchPurchase passes the result to PaymentActivity, and
 * PurchaseParamsBundle flattens it into a Bundle and rebuilds it, storing the SKU type as its name
 * and reading it back through nameOf.
 */
package com.valmelor.global.gamesdk;

public final class PurchaseParams {

    public enum SkuType {
        INAPP,
        SUBS;

        /**
         * The constant of that name; an unknown or null name gives INAPP.
         */
        public static SkuType nameOf(String name) {
            // The match is exact and case-sensitive, so "SUBS" gives SUBS but "subs" falls through
            // to INAPP; a null name never equals a constant's name.
            for (SkuType skuType : values()) {
                if (skuType.name().equals(name)) {
                    return skuType;
                }
            }
            return INAPP;
        }
    }

    private final String productId;
    private final SkuType skuType;
    private final String productName;
    private final String orderId;
    private final String roleId;
    private final String serverId;
    private final String serverName;
    private final String payCallbackUrl;
    private final String payload;

    /**
     * Fields are copied once here, so setters called on the same Build afterwards change no
     * instance already built; one Build can make several objects.
     */
    private PurchaseParams(Build builder) {
        this.productId = builder.productId;
        this.skuType = builder.skuType;
        this.productName = builder.productName;
        this.orderId = builder.orderId;
        this.roleId = builder.roleId;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.payCallbackUrl = builder.payCallbackUrl;
        this.payload = builder.payload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayCallbackUrl() {
        return payCallbackUrl;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public SkuType getSkuType() {
        return skuType;
    }

    @Override
    public String toString() {
        // Each string is quoted and a null one prints as 'null', so an unset order id reads
        // orderId='null'.
        return "PurchaseParams{" +
            "productId='" + productId + '\'' +
            ", skuType=" + skuType +
            ", productName='" + productName + '\'' +
            ", orderId='" + orderId + '\'' +
            ", roleId='" + roleId + '\'' +
            ", serverId='" + serverId + '\'' +
            ", serverName='" + serverName + '\'' +
            ", payCallbackUrl='" + payCallbackUrl + '\'' +
            ", payload='" + payload + '\'' +
            '}';
    }

    public final static class Build {

        /**
         * Final and set only by the constructor; a null id is accepted here, but toPurchaseParams
         * rejects a bundle without one.
         */
        private final String productId;
        /**
         * This default is what build gives when setSkuType is never called, and also what nameOf
         * returns for unknown names.
         */
        private SkuType skuType = SkuType.INAPP;
        private String productName;
        private String orderId;
        private String roleId;
        private String serverId;
        private String serverName;
        private String payCallbackUrl;
        private String payload;

        public Build(String productId) {
            this.productId = productId;
        }

        /**
         * build checks nothing: unset fields stay null and the product id is taken as given.
         */
        public PurchaseParams build() {
            return new PurchaseParams(this);
        }

        public Build setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Build setPayCallbackUrl(String payCallbackUrl) {
            this.payCallbackUrl = payCallbackUrl;
            return this;
        }

        public Build setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Build setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Build setRoleId(String roleId) {
            this.roleId = roleId;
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

        /**
         * A null here is stored as is; toBundle then fails when it reads the type's name.
         */
        public Build setSkuType(SkuType skuType) {
            this.skuType = skuType;
            return this;
        }
    }
}
