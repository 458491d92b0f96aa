/*
 * Holds UI strings for several languages and serves those of one chosen language by key. After
 * Gson fills languages, loadLanguages indexes them by code and setLanguage copies the chosen
 * language's pairs into elementMap. get then reads from elementMap and returns an empty string for
 * unknown keys.
 */
package gr.lanlaza.amlbarcodehandler;

import java.util.ArrayList;
import java.util.HashMap;

public class StringList {
    private ArrayList<CountryStringElement> languages= new ArrayList<>();
    private HashMap<String,CountryStringElement> langMap=new HashMap<>();
    private HashMap<String,String> elementMap=new HashMap<>();

    public StringList() {
    }

    public ArrayList<CountryStringElement> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<CountryStringElement> languages) {
        this.languages = languages;
    }

    public HashMap<String, CountryStringElement> getLangMap() {
        return langMap;
    }

    public void setLangMap(HashMap<String, CountryStringElement> langMap) {
        this.langMap = langMap;
    }

    public HashMap<String, String> getElementMap() {
        return elementMap;
    }

    public void setElementMap(HashMap<String, String> elementMap) {
        this.elementMap = elementMap;
    }

    public void loadLanguages(){

        // If two entries share a code, the last one in the list wins.
        for (CountryStringElement countryElem : languages) {
            langMap.put(countryElem.getCode(),countryElem);
        }
    }
    public void setLanguage(String language){
        // An unknown code leaves elementMap unchanged. Entries are added without clearing the map,
        // so keys from an earlier language remain unless they are overwritten.
        if (langMap.containsKey(language)) {

            CountryStringElement countryEl=langMap.get(language);

            for (StringElement strElement: countryEl.getElements()) {
                elementMap.put(strElement.getCode(),strElement.getValue());
            }
        }
    }

    public String get(String key){
        if (elementMap.containsKey(key)){
            return elementMap.get(key);
        } else {
            return "";
        }
    }
}
