/*
 * Holds one trip's numeric id, code, descriptions, date and a selected flag. Fields start as 0,
 * empty strings and false, so getters return null only if a setter stores null. TicketInfoActivity
 * reads the selected trip's values for its header and check-in request.
 */
package gr.lanlaza.amlbarcodehandler;

public class Trip {

    private int sceId = 0;
    private String phaCode = "";
    private String phaDescr = "";
    private String sepDate = "";
    private String sceDescr = "";
    private String ObjDescr = "";
    /**
     * Marks the trip whose details are shown and sent; nothing in this class keeps it unique
     * across a list.
     */
    private boolean selected = false;

    public int getSceId() {
        return sceId;
    }

    public void setSceId(int sceId) {
        this.sceId = sceId;
    }

    public String getPhaCode() {
        return phaCode;
    }

    public void setPhaCode(String phaCode) {
        this.phaCode = phaCode;
    }

    public String getPhaDescr() {
        return phaDescr;
    }

    public void setPhaDescr(String phaDescr) {
        this.phaDescr = phaDescr;
    }

    public String getSepDate() {
        return sepDate;
    }

    public void setSepDate(String sepDate) {
        this.sepDate = sepDate;
    }

    public String getSceDescr() {
        return sceDescr;
    }

    public void setSceDescr(String sceDescr) {
        this.sceDescr = sceDescr;
    }

    public String getObjDescr() {
        return ObjDescr;
    }

    public void setObjDescr(String objDescr) {
        ObjDescr = objDescr;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Lists all seven fields, strings in quotes, for logging.
     */
    @Override
    public String toString() {
        return "Trip{" +
                "sceId=" + sceId +
                ", phaCode='" + phaCode + '\'' +
                ", phaDescr='" + phaDescr + '\'' +
                ", sepDate='" + sepDate + '\'' +
                ", sceDescr='" + sceDescr + '\'' +
                ", ObjDescr='" + ObjDescr + '\'' +
                ", selected=" + selected +
                '}';
    }
}
