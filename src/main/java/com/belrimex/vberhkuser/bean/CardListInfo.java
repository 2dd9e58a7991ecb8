/*
 * A plain bean for one saved payment card: a token, a masked number, a card type, an image URL and
 * a default flag, each read and written through its own getter and setter with no checks.
 */
package com.belrimex.vberhkuser.bean;

public class CardListInfo {

	private String Token;
	private String MaskedNumber;
	private String CardType;
	private String ImageUrl;
	private boolean IsDefault;

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		this.Token = token;
	}

	public String getMaskedNumber() {
		return MaskedNumber;
	}

	public void setMaskedNumber(String maskedNumber) {
		this.MaskedNumber = maskedNumber;
	}

	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		this.CardType = cardType;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.ImageUrl = imageUrl;
	}

	/**
	 * The getter drops the Is prefix while the setter keeps it, so the pair is isDefault and
	 * setIsDefault.
	 */
	public boolean isDefault() {
		return IsDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.IsDefault = isDefault;
	}
}
