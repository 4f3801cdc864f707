/*
 * Holds the display data for one popup entry: text, text color, background color, an icon resource
 * id, and whether a divider is shown. Fields that no constructor sets stay 0, and the divider flag
 * starts as true.
 */
package cn.evritor.qiyu.view;

import java.io.Serializable;

public class PopDataItem implements Serializable{


	private int txtColor;
	private String text;
	private int resourceId;
	private int bgColor;
	private boolean isShowDivider = true;

	public PopDataItem(){}

	public PopDataItem(int bgColor, String text,int resourceId){
		this.bgColor = bgColor;
		this.text = text;
		this.resourceId = resourceId;
	}
	
	
	/**
	 * The argument order differs from the three-argument constructor: textColor sits between text
	 * and resourceId.
	 */
	public PopDataItem(int bgColor, String text, int textColor,int resourceId){
		this.text = text;
		this.txtColor = textColor;
		this.resourceId = resourceId;
		this.bgColor = bgColor;
	}
	
	public PopDataItem(String text ,int resourceId){
		this.text = text;
		this.resourceId = resourceId;
	}

	public int getTxtColor( ) {
		return txtColor;
	}

	public void setTxtColor( int txtColor ) {
		this.txtColor = txtColor;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getBgColor( ) {
		return bgColor;
	}

	public void setBgColor( int bgColor ) {
		this.bgColor = bgColor;
	}
	
	/**
	 * Only positive arguments overwrite the current values, so passing 0 for either leaves that
	 * field unchanged; e.g. setDisabled(0, id) changes only the resource id.
	 */
	public void setDisabled(int bgColcor, int resId){
		if(bgColcor > 0){
			setBgColor(bgColcor);
		}
		
		if(resId > 0){
			setResourceId(resId);
		}
	}

	public boolean isShowDivider( ) {
		return isShowDivider;
	}

	public void setShowDivider( boolean isShowDivider ) {
		this.isShowDivider = isShowDivider;
	}
}
