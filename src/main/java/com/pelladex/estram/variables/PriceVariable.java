/*
 * Carries one fare: its amount as text, a description in each of two languages, and the date of
 * its last update. Each field is set and read through its own accessor and stays null until it is
 * set.
 */
package com.pelladex.estram.variables;

import java.util.Date;

/**
 * One fare with its description in two languages and the date it was last updated.
 */
public class PriceVariable {

    /**
     * Kept as text rather than as a number, so an amount written with a decimal comma comes back
     * exactly as it was set.
     */
    private String price;
    private String priceDescription;
    private String priceDescriptionEn;
    private Date updateDate;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getPriceDescriptionEn() {
        return priceDescriptionEn;
    }

    public void setPriceDescriptionEn(String priceDescriptionEn) {
        this.priceDescriptionEn = priceDescriptionEn;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
