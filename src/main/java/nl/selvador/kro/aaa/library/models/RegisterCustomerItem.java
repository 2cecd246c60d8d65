/*
 * Holds a single customer hash, read from the JSON field "uuid" and carried through a Parcel as
 * one string.
 */
package nl.selvador.kro.aaa.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import nl.selvador.android.library.models.BaseJsonModel;

import org.json.JSONObject;

/**
 * Register customer model.
 */
public class RegisterCustomerItem extends BaseJsonModel implements Parcelable {

    /**
     * Starts empty until parseJson, the setter or the Parcel fills it.
     */
    private String mCustomerHash = "";

    @Override
    public void parseJson(JSONObject json) {
        // The JSON field is named "uuid", but its value is stored as the customer hash.
        setCustomerHash(getStringFromJson("uuid", json));
    }

    // ----------------------------------------------------------------
    // PARCELABLE
    // ----------------------------------------------------------------

    public static final Parcelable.Creator<RegisterCustomerItem> CREATOR = new Parcelable.Creator<RegisterCustomerItem>() {
        public RegisterCustomerItem createFromParcel(Parcel source) {
            RegisterCustomerItem registerCustomerItem = new RegisterCustomerItem();

            // The single string read here is the one writeToParcel writes.
            registerCustomerItem.setCustomerHash(source.readString());

            return registerCustomerItem;
        }

        public RegisterCustomerItem[] newArray(int size) {
            return new RegisterCustomerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCustomerHash());
    }

    // ----------------------------------------------------------------
    // GETTERS & SETTERS
    // ----------------------------------------------------------------

    public String getCustomerHash() {
        return this.mCustomerHash;
    }

    public void setCustomerHash(String customerHash) {
        this.mCustomerHash = customerHash;
    }

}
