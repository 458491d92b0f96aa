package gr.lanlaza.amlbarcodehandler;

import java.util.ArrayList;

/**
 * One language of the labels file, filled by Gson: its code, such as "EN", and its labels.
 */
public class CountryStringElement {
    private String code;
    private ArrayList<StringElement> elements = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public ArrayList<StringElement> getElements() {
        return elements;
    }
}
