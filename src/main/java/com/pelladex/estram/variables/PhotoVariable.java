/*
 * One photo record with public fields and matching accessors; PhotosFragment fills it from each
 * JSON entry and sorts a list of them by sort_order, which is stored as text and parsed to an
 * integer there.
 */
package com.pelladex.estram.variables;

public  class PhotoVariable {

	public String image;
	public float photo_id;
	public String sort_order;
	public String update_date;

	public float getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(float photo_id) {
		this.photo_id = photo_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
}
