/*
 * Carries the eleven text fields of one ticket and lets Android pass it between components as a
 * Parcelable. writeToParcel and the private Parcel constructor move the fields in the same fixed
 * order, and CREATOR rebuilds instances from a Parcel. toString lists every field by name.
 */
package gr.lanlaza.amlbarcodehandler;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketInfo implements Parcelable {

    /**
     * Leaves every field null until the setters fill them.
     */
    public TicketInfo() {
    }

    /**
     * Every field is a nullable String; Parcel's writeString and readString carry a null through
     * as null.
     */
    private String ticid ;
    private String surname ;
    private String name ;
    private String company ;
    private String ticno ;
    private String plate ;
    private String gender ;
    private String agecat ;
    private String nationality ;
    private String discounts ;
    private String ticstatus ;

    public String getTicid() {
        return ticid;
    }

    public void setTicid(String ticid) {
        this.ticid = ticid;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTicno() {
        return ticno;
    }

    public void setTicno(String ticno) {
        this.ticno = ticno;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgecat() {
        return agecat;
    }

    public void setAgecat(String agecat) {
        this.agecat = agecat;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getDiscounts() {
        return discounts;
    }

    public void setDiscounts(String discounts) {
        this.discounts = discounts;
    }

    public String getTicstatus() {
        return ticstatus;
    }

    public void setTicstatus(String ticstatus) {
        this.ticstatus = ticstatus;
    }


    /**
     * Null fields print as null inside the quotes, for example surname='null'.
     */
    @Override
    public String toString() {
        return "TicketInfo{" +
                "ticid='" + ticid + '\'' +
                ", surname='" + surname + '\'' +
                ", name='" + name + '\'' +
                ", company='" + company + '\'' +
                ", ticno='" + ticno + '\'' +
                ", plate='" + plate + '\'' +
                ", gender='" + gender + '\'' +
                ", agecat='" + agecat + '\'' +
                ", nationality='" + nationality + '\'' +
                ", discounts='" + discounts + '\'' +
                ", ticstatus='" + ticstatus + '\'' +
                '}';
    }


    /**
     * Returns the same object that Android finds through the public static CREATOR field.
     */
    public static Parcelable.Creator<TicketInfo> getCreator() {
        return CREATOR;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must exactly match the reading order in the Parcel constructor. Parcel
     * stores values without names, so swapping two writes would, for example, put the surname into
     * name on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticid);
        dest.writeString(this.surname);
        dest.writeString(this.name);
        dest.writeString(this.company);
        dest.writeString(this.ticno);
        dest.writeString(this.plate);
        dest.writeString(this.gender);
        dest.writeString(this.agecat);
        dest.writeString(this.nationality);
        dest.writeString(this.discounts);
        dest.writeString(this.ticstatus);
    }

    /**
     * Android requires a public static CREATOR field on a Parcelable so it can recreate instances;
     * newArray lets it allocate arrays of this type.
     */
    public static final Creator<TicketInfo> CREATOR = new Creator<TicketInfo>() {
        @Override
        public TicketInfo createFromParcel(Parcel in) {
            return new TicketInfo(in);
        }

        @Override
        public TicketInfo[] newArray(int size) {
            return new TicketInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order they were written. A field added to the class needs a
     * matching write and read at the same position in both methods.
     */
    private TicketInfo(Parcel in) {
        this.ticid = in.readString();
        this.surname = in.readString();
        this.name = in.readString();
        this.company = in.readString();
        this.ticno = in.readString();
        this.plate = in.readString();
        this.gender = in.readString();
        this.agecat = in.readString();
        this.nationality = in.readString();
        this.discounts = in.readString();
        this.ticstatus = in.readString();
    }
}
