/*
 * Serializable news item with a name and a description in plain and En variants, a list of image
 * URLs and an integer sort order. Each accessor reads or stores one field as given, with no checks
 * or copies.
 */
package com.pelladex.estram.variables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsVariable implements Serializable{
	

    private static final long serialVersionUID = 1L;

	private  String haberName;
    private  String haberNameEn;
    private  String haberDescription;
    private  String haberDescriptionEn;
    
    /**
     * Starts empty, so getImgUrls gives a usable list until setImgUrls replaces it; the getter
     * returns this same list, so callers that add to it change this object.
     */
    private  List<String> imgUrls = new ArrayList<String>();

    /**
     * Stays 0 until set.
     */
    private int sortOrder;

    public  String getHaberName() {
        return haberName;
    }

    public  void setHaberName(String haberName) {
        this.haberName = haberName;
    }

    public  String getHaberNameEn() {
        return haberNameEn;
    }

    public  void setHaberNameEn(String haberNameEn) {
        this.haberNameEn = haberNameEn;
    }

    public  String getHaberDescription() {
        return haberDescription;
    }

    public  void setHaberDescription(String haberDescription) {
        this.haberDescription = haberDescription;
    }

    public  String getHaberDescriptionEn() {
        return haberDescriptionEn;
    }

    public  void setHaberDescriptionEn(String haberDescriptionEn) {
        this.haberDescriptionEn = haberDescriptionEn;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
    
    
}
