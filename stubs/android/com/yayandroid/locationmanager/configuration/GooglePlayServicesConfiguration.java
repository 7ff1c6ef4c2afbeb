// Stand-in for com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration (yayandroid
// LocationManager 2.x, not served here), as utils/LocationService builds it. There is no Play Services
// location here: the last known location is used unless ignoreLastKnowLocation(true), then LocationManager
// falls back to the default providers when fallbackToDefault(true), else fails. setWaitPeriod has no effect.
package com.yayandroid.locationmanager.configuration;

public class GooglePlayServicesConfiguration {

    private final boolean ignoreLastKnowLocation;
    private final boolean fallbackToDefault;

    private GooglePlayServicesConfiguration(Builder builder) {
        this.ignoreLastKnowLocation = builder.ignoreLastKnowLocation;
        this.fallbackToDefault = builder.fallbackToDefault;
    }

    public boolean ignoreLastKnowLocation() {
        return ignoreLastKnowLocation;
    }

    public boolean fallbackToDefault() {
        return fallbackToDefault;
    }

    public static class Builder {

        private boolean ignoreLastKnowLocation = false;
        private boolean fallbackToDefault = true;

        public Builder ignoreLastKnowLocation(boolean ignore) {
            this.ignoreLastKnowLocation = ignore;
            return this;
        }

        public Builder fallbackToDefault(boolean fallbackToDefault) {
            this.fallbackToDefault = fallbackToDefault;
            return this;
        }

        /**
         * A negative time is accepted here, where the library throws.
         */
        public Builder setWaitPeriod(long milliseconds) {
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
