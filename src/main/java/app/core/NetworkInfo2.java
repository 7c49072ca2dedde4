/*
 * Immutable value holding a network type and a mobile subtype. It can only be created through the
 * nested Builder, because the constructor is private. Equality compares both getters against any
 * NetworkInfoBase, with a null matching only a null.
 */
package app.core;

final class NetworkInfo2 extends NetworkInfoBase {
    private final NetworkType networkType;
    private final MobileSubtype mobileSubtype;

    private NetworkInfo2(NetworkType networkType, MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public final MobileSubtype getMobileSubtype() {
        return this.mobileSubtype;
    }

    @Override
    public final String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof NetworkInfoBase)) {
            return false;
        } else {
            NetworkInfoBase that = (NetworkInfoBase) other;
            return (this.networkType == null ? that.getNetworkType() == null : this.networkType.equals(that.getNetworkType())) &&
                    (this.mobileSubtype == null ? that.getMobileSubtype() == null : this.mobileSubtype.equals(that.getMobileSubtype()));
        }
    }

    @Override
    public final int hashCode() {
        int typeHash = this.networkType == null ? 0 : this.networkType.hashCode();
        int subtypeHash = this.mobileSubtype == null ? 0 : this.mobileSubtype.hashCode();
        // A null field counts as 0. With both fields null, the int arithmetic gives 1000003 *
        // 1000003, which wraps to -721379959.
        return (typeHash ^ 1000003) * 1000003 ^ subtypeHash;
    }

    /**
     * Setters return the builder so calls can be chained; fields left unset stay null and pass
     * straight into the built value.
     */
    static final class Builder extends NetworkInfoBase.Builder {
        private MobileSubtype mobileSubtype;
        private NetworkType networkType;

        @Override
        public final Builder setNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        @Override
        public final Builder setMobileSubtype(MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public final NetworkInfo2 build() {
            return new NetworkInfo2(this.networkType, this.mobileSubtype);
        }
    }
}
