// Stand-in for Google Play services' places AutocompleteFilter (needs the Play services app on a
// device): the kind of place that suggestions are narrowed to.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_CITIES = 5;
    public static final int TYPE_FILTER_ESTABLISHMENT = 34;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    /**
     * The "types" value of the web autocomplete request for this filter: 2 address, 4 regions,
     * 5 cities, 34 establishment, 1007 geocode; null for none.
     */
    String toWebTypes() {
        switch (typeFilter) {
            case 2:
                return "address";
            case 4:
                return "(regions)";
            case 5:
                return "(cities)";
            case 34:
                return "establishment";
            case 1007:
                return "geocode";
            default:
                return null;
        }
    }

    public static class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
