package gr.lanlaza.amlbarcodehandler;

import java.util.ArrayList;

/**
 * The data of a successful login, filled by Gson from the service's reply. btuId and checkInMode
 * go with every check-in; the routes are offered for selection.
 */
public class LoginData {
    private String btuId = "";
    private int checkInMode = 0;
    private ArrayList<Trip> routes = new ArrayList<>();

    public ArrayList<Trip> getRoutes() {
        return routes;
    }

    public String getBtuId() {
        return btuId;
    }

    public int getCheckInMode() {
        return checkInMode;
    }
}
