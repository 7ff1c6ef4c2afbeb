/*
 * Turns API JSON text into Slider and Element objects. getSliders picks the "discover" or "search"
 * object and walks its numbered keys "1", "2" and so on, passing each value as text to getSlider.
 * getSlider reads "type" to choose a SliderType, lets Gson fill the Slider, and then attaches
 * elements. These come either from an "elements" array through getElements or from a single
 * "element" through getElement. Errors are caught and printed: a bad entry becomes null and is
 * skipped, and a top-level failure returns whatever was collected so far.
 */
package com.selrino.selrino.gson;

import android.util.Log;

import com.google.gson.Gson;
import com.selrino.selrino.enumerations.ElementType;
import com.selrino.selrino.enumerations.SliderType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonParser {
    private static final String TAG = "GsonParser";

    public static ArrayList<Slider> getSliders(boolean isDiscover, String jsonString) {
        ArrayList<Slider> sliders;
        JSONObject json, jsonSliders;
        String sliderJson;
        Slider slider;
        int i;

        sliders = new ArrayList<>();
        try {
            json = new JSONObject(jsonString);
            jsonSliders = json.getJSONObject(isDiscover ? "discover" : "search");
            i = 1;
            // Keys must be contiguous from 1, because the loop stops at the first gap. A missing
            // "3" drops "4" and everything after it.
            while (jsonSliders.has("" + i)) {
                sliderJson = jsonSliders.getString(i+"");
                slider = getSlider(sliderJson);
                if(slider != null)
                    sliders.add(slider);
                i++;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sliders;
    }

    public static Slider getSlider(String jsonString) {
        Slider slider;
        JSONObject json;
        Element element;

        try {
            json = new JSONObject(jsonString);
            SliderType sliderType = SliderType.getFromString(json.getString("type"));
            if(sliderType == SliderType.UNKNOWN) {
                Log.e(TAG, "Error getSlider: Unknown slider: " + jsonString);
                return null;
            }
            // The element lists are set afterwards through getElements or getElement, so each
            // Element has its elementType filled.
            slider = new Gson().fromJson(jsonString, Slider.class);
            slider.setSliderType(sliderType);
            // Only these slider types read an "elements" array, and sponsoWeatherElements is read
            // only in this branch.
            if(json.has("elements") && (sliderType == SliderType.MIRETTE_SLIDER || sliderType == SliderType.NEARBY_SLIDER || sliderType == SliderType.TAG_SLIDER || sliderType == SliderType.THEME || sliderType == SliderType.WEATHER)) {
                slider.setElements(getElements(json.getString("elements")));
                if(json.has("sponsoWeatherElements"))
                    slider.setSponsoWeatherElements(getElements(json.getString("sponsoWeatherElements")));
            } else if(json.has("element") && (sliderType == SliderType.NEWS || sliderType == SliderType.AD || sliderType == SliderType.RECOMMENDED_INSPI || sliderType == SliderType.SPONSORED_MIRETTE || sliderType == SliderType.SPONSORED_INSPI)) {
                // The whole slider JSON is passed in, because getElement reads "type" and
                // "element" from the same object. The slider's type string must therefore also be
                // known to ElementType.getFromString, or nothing is added.
                element = getElement(jsonString);
                if(element != null)
                    slider.getElements().add(element);
            } else {
                // A MESSAGE slider is valid without any elements; any other type that reaches here
                // is rejected.
                if(sliderType == SliderType.MESSAGE)
                    return slider;
                Log.e(TAG, "Error getSlider: missing element(s): " + jsonString);
                return null;
            }
            return slider;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Element> getElements(String jsonString) {
        ArrayList<Element> elements;
        JSONArray jsonArray;
        int i;
        Element element;

        elements = new ArrayList<>();
        try {
            jsonArray = new JSONArray(jsonString);
            // Each entry is parsed on its own, so one bad entry is dropped without losing the
            // rest. If the array text itself fails to parse, an empty list is returned.
            for(i = 0; i < jsonArray.length(); i++) {
                element = getElement(jsonArray.getString(i));
                if(element != null)
                    elements.add(element);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return elements;
    }

    public static Element getElement(String jsonString) {
        Element element;
        JSONObject json;
        ElementType elementType;
        try {
            json = new JSONObject(jsonString);
            elementType = ElementType.getFromString(json.getString("type"));
            if(elementType == ElementType.UNKNOWN) {
                Log.e(TAG, "Error getElement: Unknown slider: " + jsonString);
                return null;
            }
            // Gson maps only the nested "element" object. The type comes from the outer "type" key
            // and must be set by hand, since no JSON field feeds elementType.
            element = new Gson().fromJson(json.getString("element"), Element.class);
            element.setElementType(elementType);
            return element;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
