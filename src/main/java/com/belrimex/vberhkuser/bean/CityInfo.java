/*
 * Describes a city as a Serializable bean with an ID, a zip code, names, coordinates, a state and
 * a list of AirPortInfo entries.
 */
package com.belrimex.vberhkuser.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CityInfo implements Serializable{
	private String ID;

	/**
	 * ZipCode has a getter but no setter, so it stays null unless something writes the field
	 * directly.
	 */
	private String ZipCode;
	private String CityName;
	/**
	 * Longitude and latitude are strings, so callers must parse them before any arithmetic.
	 */
	private String Lng;
	private String Lat;
	private String State;

	private String EnName;

	/**
	 * For the city to serialize, this ArrayList and every AirPortInfo element in it must also be
	 * serializable.
	 */
	private ArrayList<AirPortInfo> AirList;

	public String getEnName() {
		return EnName;
	}

	public void setEnName(String enName) {
		EnName = enName;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String lng) {
		this.Lng = lng;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		this.Lat = lat;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setCityName(String CityName) {
		this.CityName = CityName;
	}

	public void setAirList(ArrayList<AirPortInfo> AirList) {
		this.AirList = AirList;
	}

	public void setState(String State) {
		this.State = State;
	}

	public ArrayList<AirPortInfo> getAirList() {
		return AirList;
	}

	public String getID() {
		return ID;
	}

	public String getCityName() {
		return CityName;
	}

	public String getState() {
		return State;
	}
}
