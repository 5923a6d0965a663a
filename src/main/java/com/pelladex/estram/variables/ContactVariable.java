/*
 * Holds one contact's fields as the contact JSON gives them, with an _en field beside the
 * description and the address. Coordinates and the update date stay as text, with no parsing here.
 * Only the name, the description and the phone have getters; the other fields are filled through
 * setters and are not read back in this class.
 */
package com.pelladex.estram.variables;

/**
 * One contact entry of the operator, as the contact JSON gives it.
 */
public class ContactVariable {

    /**
     * The only numeric field; the rest are strings.
     */
    private long contact_id;
    private String name;
    private String contact_description;
    private String contact_description_en;
    private String address;
    private String address_en;
    private String phone;
    private String email;
    /**
     * Kept as text, like longitude; any conversion to numbers is left to the reader.
     */
    private String latitude;
    private String longitude;
    /**
     * Stored exactly as received, with no date parsing.
     */
    private String update_date;

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact_description() {
        return contact_description;
    }

    public void setContact_description(String contact_description) {
        this.contact_description = contact_description;
    }

    public void setContact_description_en(String contact_description_en) {
        this.contact_description_en = contact_description_en;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_en(String address_en) {
        this.address_en = address_en;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
