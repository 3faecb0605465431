// Stand-in for Google Play services' places AutocompletePrediction (needs the Play services app
// on a device): one suggestion of the web autocomplete answer.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The style (for matched parts) is not applied: the text comes back plain. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        // The style is ignored here too, where the real prediction applies it to the matched
        // parts.
        return secondaryText;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
