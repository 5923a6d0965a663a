/*
 * Serializable holder for a name and a description, each in a plain and an _en variant, read and
 * written through getters and setters that store values as given with no checks.
 */
package com.pelladex.estram.variables;

import java.io.Serializable;

public class HtmlVariable implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * These fields have package access, so classes in this package can also set them directly.
	 */
	String html_name;
	String html_name_en;
	String html_description;
	String html_description_en;

	public String getHtml_name() {
		return html_name;
	}

	public void setHtml_name(String html_name) {
		this.html_name = html_name;
	}

	public String getHtml_name_en() {
		return html_name_en;
	}

	public void setHtml_name_en(String html_name_en) {
		this.html_name_en = html_name_en;
	}

	public String getHtml_description() {
		return html_description;
	}

	public void setHtml_description(String html_description) {
		this.html_description = html_description;
	}

	public String getHtml_description_en() {
		return html_description_en;
	}

	public void setHtml_description_en(String html_description_en) {
		this.html_description_en = html_description_en;
	}

}
