// Stand-in for the lljjcoder city picker library, which no registry serves: how a CityPickerView
// opens: the province and city picked at first and which of the three wheels wrap around (Hong
// Kong, Macao and Taiwan are always listed).
package com.lljjcoder.citywheel;

public class CityConfig {
    public final String province;
    public final String city;
    public final boolean provinceCyclic;
    public final boolean cityCyclic;
    public final boolean districtCyclic;

    private CityConfig(Builder builder) {
        province = builder.province;
        city = builder.city;
        provinceCyclic = builder.provinceCyclic;
        cityCyclic = builder.cityCyclic;
        districtCyclic = builder.districtCyclic;
    }

    public static class Builder {
        private String province;
        private String city;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /**
         * This stub ignores the flag. In the library, setShowGAT(false) leaves Hong Kong, Macao
         * and Taiwan off the province wheel.
         */
        public Builder setShowGAT(boolean showGAT) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
