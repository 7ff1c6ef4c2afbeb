/*
 * Slider kinds parsed from camelCase strings into constants. UNKNOWN is the fallback for null or
 * unmatched input.
 */
package com.selrino.selrino.enumerations;

public enum SliderType {
    MIRETTE_SLIDER,
    NEARBY_SLIDER,
    TAG_SLIDER,
    THEME,
    WEATHER,
    NEWS,
    RECOMMENDED_INSPI,
    SPONSORED_MIRETTE,
    SPONSORED_INSPI,
    AD,
    TITLE,
    MESSAGE,
    BEFORE_EVENTS,
    AFTER_EVENTS,
    HEADER,
    PREMIUM,
    ILLUSTRATION,
    BUSINESS_SLIDER,
    UNKNOWN;

    /**
     * Each branch uses equals, so matching is exact and case-sensitive. "miretteSlider" gives
     * MIRETTE_SLIDER, while "MiretteSlider" or "mirette" give UNKNOWN. All strings are distinct,
     * so branch order does not change the result.
     */
    public static SliderType getFromString(String sliderType) {
        SliderType type;
        // Null is tested first because calling equals on a null sliderType would throw
        // NullPointerException.
        if(sliderType == null){
            type = UNKNOWN;
        } else if(sliderType.equals("miretteSlider")){
            type = MIRETTE_SLIDER;
        } else if(sliderType.equals("nearbySlider")){
            type = NEARBY_SLIDER;
        } else if(sliderType.equals("tagSlider")){
            type = TAG_SLIDER;
        } else if(sliderType.equals("theme")){
            type = THEME;
        } else if(sliderType.equals("weather")){
            type = WEATHER;
        } else if(sliderType.equals("news")){
            type = NEWS;
        } else if(sliderType.equals("recommendedInspi")){
            type = RECOMMENDED_INSPI;
        } else if(sliderType.equals("sponsoredMirette")){
            type = SPONSORED_MIRETTE;
        } else if(sliderType.equals("sponsoredInspi")){
            type = SPONSORED_INSPI;
        } else if(sliderType.equals("ad")){
            type = AD;
        } else if(sliderType.equals("title")){
            type = TITLE;
        } else if(sliderType.equals("message")){
            type = MESSAGE;
        } else if(sliderType.equals("beforeEvents")){
            type = BEFORE_EVENTS;
        } else if(sliderType.equals("afterEvents")){
            type = AFTER_EVENTS;
        } else if(sliderType.equals("header")){
            type = HEADER;
        } else if(sliderType.equals("premium")){
            type = PREMIUM;
        } else if(sliderType.equals("illustration")){
            type = ILLUSTRATION;
        } else if(sliderType.equals("businessSlider")){
            type = BUSINESS_SLIDER;
        } else {
            type = UNKNOWN;
        }
        return type;
    }
}
