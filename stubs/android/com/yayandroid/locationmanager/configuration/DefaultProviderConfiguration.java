// Stand-in for com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration (yayandroid
// LocationManager 2.x, not served here), as utils/LocationService builds it: the minimum time and distance
// between updates, and how long to wait for a fix from the GPS (provider type 2) and the network provider (3).
package com.yayandroid.locationmanager.configuration;

/**
 * Keeps the builder's update intervals and one wait period per provider; both waits start at 20000
 * ms, and setWaitPeriod silently ignores any provider type other than 2 or 3.
 */
public class DefaultProviderConfiguration {

    public static final int PROVIDER_GPS = 2;
    public static final int PROVIDER_NETWORK = 3;

    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final long gpsWaitPeriod;
    private final long networkWaitPeriod;

    private DefaultProviderConfiguration(Builder builder) {
        this.requiredTimeInterval = builder.requiredTimeInterval;
        this.requiredDistanceInterval = builder.requiredDistanceInterval;
        this.gpsWaitPeriod = builder.gpsWaitPeriod;
        this.networkWaitPeriod = builder.networkWaitPeriod;
    }

    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    public long requiredDistanceInterval() {
        return requiredDistanceInterval;
    }

    public long waitPeriod(int providerType) {
        return providerType == PROVIDER_GPS ? gpsWaitPeriod : networkWaitPeriod;
    }

    public static class Builder {

        private long requiredTimeInterval = 0;
        private long requiredDistanceInterval = 0;
        private long gpsWaitPeriod = 20000L;
        private long networkWaitPeriod = 20000L;

        public Builder requiredTimeInterval(long requiredTimeInterval) {
            this.requiredTimeInterval = requiredTimeInterval;
            return this;
        }

        public Builder requiredDistanceInterval(long requiredDistanceInterval) {
            this.requiredDistanceInterval = requiredDistanceInterval;
            return this;
        }

        public Builder setWaitPeriod(int providerType, long milliseconds) {
            if (providerType == PROVIDER_GPS) {
                this.gpsWaitPeriod = milliseconds;
            } else if (providerType == PROVIDER_NETWORK) {
                this.networkWaitPeriod = milliseconds;
            }
            return this;
        }

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
