/*
 * Serializable point of interest: an id, a name and description in plain and en variants,
 * coordinates kept as strings, a list of photo strings, a sort order and an update date. Besides
 * plain accessors it offers a bounded lookup and a filtered append on the photo list.
 */
package com.pelladex.estram.variables;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SightVariable implements Serializable{


    private static final long serialVersionUID = 1L;
    public long poi_id;
    public String poi_name;
    public  String poi_name_en;
    public  String poi_description;
    public  String poi_description_en;
 
    public String longitude;
    public  String latitude;
    /**
     * Public and started empty; appendPhoto recreates it if it was set to null.
     */
    public  List<String> photo = new ArrayList<String>();
    public String sortOrder;
    public String update_date;


    public long getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(long poi_id) {
        this.poi_id = poi_id;
    }

    public String getPoi_name() {
        return poi_name;
    }

    public void setPoi_name(String poi_name) {
        this.poi_name = poi_name;
    }

    public String getPoi_name_en() {
        return poi_name_en;
    }

    public void setPoi_name_en(String poi_name_en) {
        this.poi_name_en = poi_name_en;
    }

    public String getPoi_description() {
        return poi_description;
    }

    public void setPoi_description(String poi_description) {
        this.poi_description = poi_description;
    }

    public String getPoi_description_en() {
        return poi_description_en;
    }

    public void setPoi_description_en(String poi_description_en) {
        this.poi_description_en = poi_description_en;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
	
	public String getPhotoAtIndex(int index) {
		
		// An index outside the list gives null instead of an exception: with 3 photos, index 3
		// fails 3 > 2 and returns null while index 2 returns the last; an empty list returns null
		// for every index.
		if(index<0 ||index>photo.size()-1){
			return null;
		} else{
			return photo.get(index);
		}
		
		
	}
	
	public void appendPhoto(String photo){
		
		if(this.photo==null)
			this.photo = new ArrayList<String>();
		
		// Logs the argument at info level under tag "ph"; the concatenation prints null as "null".
		Log.i("ph",""+photo);
		// Only the empty string is skipped, so a null argument is still added.
		if(!"".equals(photo)){
			this.photo.add(photo);
		}
	}

	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}

	public List<String> getPhoto() {
		return photo;
	}

	
	
	
    
}
