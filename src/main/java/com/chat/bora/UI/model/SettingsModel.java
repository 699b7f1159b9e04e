/*
 * Holds a pair of left and right text strings with value-based equality. equals compares both
 * texts null-safely and calls canEqual on the other object, so a subclass that overrides canEqual
 * can refuse to equal a plain SettingsModel. hashCode mixes the same two fields, so equal objects
 * hash alike. Because setRightText changes a field used by hashCode, the hash also changes.
 */
package com.chat.bora.UI.model;

public class SettingsModel {
	
	private String leftText;
	private String rightText;
	
	public SettingsModel(String leftText,String rightText){
		this.leftText=leftText;
		this.rightText=rightText;
	}

	public String getLeftText() {
		return leftText;
	}
	
	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	protected boolean canEqual(Object other) {
		return other instanceof SettingsModel;
	}

	public String getRightText() {
		return rightText;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof SettingsModel))
			return false;
		SettingsModel other = (SettingsModel) o;
		// Asking the other object's canEqual, not only this one's instanceof check, keeps equals
		// symmetric when a subclass narrows canEqual.
		if (!other.canEqual(this))
			return false;
		Object this$leftText = this.getLeftText();
		Object other$leftText = other.getLeftText();
		if (this$leftText == null ? other$leftText != null
				: !this$leftText.equals(other$leftText))
			return false;
		Object this$rightText = this.getRightText();
		Object other$rightText = other.getRightText();
		if (this$rightText == null ? other$rightText != null
				: !this$rightText.equals(other$rightText))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $leftText = this.getLeftText();
		// A null text contributes 43. With both texts null the result is 1*59+43=102, then
		// 102*59+43=6061.
		result = result * PRIME + ($leftText == null ? 43 : $leftText.hashCode());
		Object $rightText = this.getRightText();
		result = result * PRIME + ($rightText == null ? 43 : $rightText.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SettingsModel(leftText=" + this.getLeftText() + ", rightText=" + this.getRightText() + ")";
	}
}
