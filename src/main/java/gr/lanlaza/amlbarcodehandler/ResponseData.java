package gr.lanlaza.amlbarcodehandler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of one check-in call: the service's status ("1" is success) and message, and the
 * ticket it returned. Parcelable, so it can travel to TicketInfoActivity as the "ticketinfo" extra.
 */
public class ResponseData implements Parcelable {

    private String status = "";
    private String message = "";
    private TicketInfo ticketInfo;

    public ResponseData() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    /**
     * Clears the result before a new call; status and message become "" rather than null.
     */
    public void empty() {
        status = "";
        message = "";
        ticketInfo = null;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", ticketInfo=" + ticketInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeParcelable(this.ticketInfo, flags);
    }

    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel in) {
            return new ResponseData(in);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    private ResponseData(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
        this.ticketInfo = in.readParcelable(TicketInfo.class.getClassLoader());
    }
}
