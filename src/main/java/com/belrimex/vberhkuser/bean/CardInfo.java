package com.belrimex.vberhkuser.bean;

import java.util.ArrayList;

/**
 * The saved cards of GetBraintreeCreditCardList.
 */
public class CardInfo {
	private ArrayList<CardListInfo> List;

	public ArrayList<CardListInfo> getList() {
		return List;
	}
}
