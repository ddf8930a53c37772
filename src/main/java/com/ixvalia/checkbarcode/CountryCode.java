/*
 * Holds one inclusive barcode prefix range with its country name string id and flag drawable id.
 * BarcodeDataHelper tests values against it through isCodeInRange.
 */
package com.ixvalia.checkbarcode;

/**
 * Class represent a country code, and flag and country name ID's
 */
public class CountryCode {
	
	private int lowBound;
	private int heighBound;
	private int stringResId;
	private int flagImgId;
	
	public CountryCode(int low, int heigh, int strId, int imgId){
		lowBound = low;
		heighBound = heigh;
		stringResId = strId;
		flagImgId = imgId;
	}
	
	/**
	 * Both ends are inclusive, so 380–380 matches only 380.
	 */
	public boolean isCodeInRange(int code){
		return code >= lowBound && code <= heighBound;
	}
	
	public int getCountryNameStrId(){
		return stringResId;
	}

	public int getFlagImgId(){
		return flagImgId;
	}
	
	public int getLowBound(){ return lowBound; }

}
