/*
 * Carries one driver's details: real name, photo, phone, plate number, DriverAge, ID and comments,
 * all stored as strings with plain getters and setters and no validation.
 */
package com.belrimex.vberhkuser.bean;

public class DriverInfo {
	private String TrueName;
	private String Photo;
	private String Phone;
	private String PlateNumber;
	/**
	 * DriverAge is a string like every other field, so any numeric use needs parsing by the
	 * caller.
	 */
	private String DriverAge;
	private String ID;
	private String Comments;

	public String getComments() {
		return Comments;
	}

	public void setComments(String Comments) {
		this.Comments = Comments;
	}

	public void setPhoto(String Photo) {
		this.Photo = Photo;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String TrueName) {
		this.TrueName = TrueName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}

	public String getDriverAge() {
		return DriverAge;
	}

	public void setDriverAge(String DriverAge) {
		this.DriverAge = DriverAge;
	}

	public String getPlateNumber() {
		return PlateNumber;
	}

	public void setPlateNumber(String PlateNumber) {
		this.PlateNumber = PlateNumber;
	}

}
