/*
 * Keeps the app's chosen language in a lazily created singleton and answers translation lookups
 * from a Translations object built for that language. loadLang or LoadTranslations must run first:
 * they take the language from the argument, the stored preference or the device locale, and set
 * the default Locale. translate then reads keys through the shared instance, and getTranslation
 * reloads translations from the remembered Context when they are missing.
 */
package com.selrino.selrino.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selrino.selrino.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;



/**
 * Classe gérant les traductions de l'application
 *
 */

public class Localize {
    private static final String TAG = "Localize";

    private static Localize sharedInstance;
    private String lang;
    private String locale;
    private Translations translations;
    /**
     * Remembered from loadLang so getTranslation can rebuild translations later without a Context
     * argument.
     */
    private Context context;

    /**
     * Constructeur privée (singleton oblige)
     */
    private Localize() {}

    public static Localize getInstance() {
        if (sharedInstance==null) {
            sharedInstance = new Localize();
        }
        return sharedInstance;
    }

    /**
     * An explicit lang is validated and stored by setLang. Otherwise the stored preference wins,
     * and only when nothing is stored does the device language go through setLang.
     */
    public void loadLang(Context context, String lang) {
        this.context = context;

        if (lang != null) {
            this.setLang(context, lang);
            return;
        }

        // check last lang selected in preferences
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_language_key), Context.MODE_PRIVATE);
        String lastLanguage = prefs.getString(context.getString(R.string.sp_language_key), null);
        if (lastLanguage == null) {
            // aucune langue enregistrée : langue de l'appareil
            setLang(context, Locale.getDefault().getLanguage());
        } else {
            // The stored value is used as is, without the authorized-code check that setLang
            // applies.
            this.lang = lastLanguage;
            this.setLocale();
            Locale.setDefault(this.getLocaleObject());
        }

    }

    /**
     * Loads nothing when lang ends up null, leaving translations as they were.
     */
    public void LoadTranslations(Context context, String lang) {
        this.loadLang(context, lang);
        if (this.lang == null) {
            Log.e(TAG, "lang is null. Cannot load translation");
            return;
        }
        this.LoadTranslations(context);
    }

    private void LoadTranslations(Context context) {
        this.translations = new Translations(this.lang, context);
    }








    /**
     * Example: "de" is not authorized, so it falls back to "fr", which is stored and yields locale
     * "fr_FR". commit writes synchronously, which is why the lint warning is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    private void setLang(Context context, String lang) {
        List<String> languesCode= this.getAuthorizedLanguageCodes();
        if (!languesCode.contains(lang)) {
            Log.e(TAG, "Translations " + lang + " not found (default [fr] will be selected)");
            lang = "fr";
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_language_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(R.string.sp_language_key), lang);
        editor.commit();
        this.lang = lang;

        Locale.setDefault(this.getLocaleObject());
        this.setLocale();
        Log.i(TAG, "Translations " + lang + " (" + locale + ") selected");
    }

    public String getLang() {
        return lang;
    }


    /**
     * Returns the key itself when no translations or no data can be loaded, but an empty string
     * when data exists and lacks the key. Example: with nothing loaded and no Context,
     * translate("app_organizer_push_event_reminder") returns that same key.
     */
    private String getTranslation(String key) {
        if (this.translations == null) {
            Log.e(TAG, "translations is null");

            if (this.context != null) {
                Log.e(TAG, "try to recover translations..");

                this.LoadTranslations(this.context);
            }

            if (this.translations == null) {
                Log.e(TAG, "recover translations fail");

                return key;
            }

        }

        if (this.translations.getData() == null) {
            Log.e(TAG, "langMap is null");
            return key;
        }

        String translation = this.translations.getData().get(key);

        if (translation!=null) {
            return translation;
        }

        Log.e(TAG, "key " + key + " undefined");
        return "";
    }

    /**
     * Traduit une clé selon la langue de l'utilisateur.
     * Si la clé n'a pas de traduction, retourne une chaine de caractère vide.
     *
     * @param key La clé a traduire
     * @return la valeur de la clé si elle existe, un string vide sinon.
     */
    public static String translate(String key) {
        // Reads sharedInstance directly, so getInstance must have been called before any
        // translation.
        return Localize.sharedInstance.getTranslation(key);
    }

    public String currentLocale() {
        return this.locale;
    }


    /**
     * Maps "en" to "en_EN"; a lang outside the map leaves locale null.
     */
    private void setLocale() {
        if (this.lang == null) {
            Log.e(TAG, "lang is null cannot set locale");
            return;
        }
        Map<String, String> langLocaleMap = new HashMap<>();
        langLocaleMap.put("fr", "fr_FR");
        langLocaleMap.put("en", "en_EN");
        langLocaleMap.put("nl", "nl_NL");
        this.locale = langLocaleMap.get(this.lang);
        return;
    }

    /**
     * Any lang other than "en" or "nl", including null, gives Locale.FRANCE.
     */
    public Locale getLocaleObject() {
        if (this.lang != null && this.lang.equals("en")) {
            return Locale.UK;
        }
        if (this.lang != null && this.lang.equals("nl")) {
            return new Locale("nl");
        }
        return Locale.FRANCE;
    }

    /**
     * Builds a new list on each call, so callers may modify it freely.
     */
    public List<String> getAuthorizedLanguageCodes() {
        List<String> langs = new ArrayList<>();
        langs.add("fr");
        langs.add("en");
        langs.add("nl");
        return langs;
    }
}
