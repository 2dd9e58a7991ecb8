/*
 * Pairs a status label with two int values, shapeId and color, which the constructor sets together
 * and setters can change later; there is no no-argument constructor.
 */
package com.belrimex.vberhkuser.bean;

public class StatusInfo {
	private String statusName;
	private int shapeId;
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setShapeId(int shapeId) {
		this.shapeId = shapeId;
	}

	public String getStatusName() {
		return statusName;
	}

	public int getShapeId() {
		return shapeId;
	}

	public StatusInfo(String statusName, int shapeId, int color) {
		this.statusName = statusName;
		this.shapeId = shapeId;
		this.color = color;
	}
}
