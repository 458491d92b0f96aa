package gr.lanlaza.amlbarcodehandler;

/**
 * One label of the labels file, filled by Gson: the key that the activities ask for and its text.
 */
public class StringElement {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
