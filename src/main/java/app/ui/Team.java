/*
 * Holds one team's code, display name, a count and an optional image; the two-argument constructor
 * starts count at 1.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class Team {
	public String code;
	public String name;
	public int count;
	public Image image;
	public Team(){
		
	}
	public Team(String iCode,String iName){
		code= iCode;
		name = iName;
		count = 1;
		image = null;
	}
	public Team(String iCode,String iName,int iCount){
		code= iCode;
		name = iName;
		count = iCount;
		image = null;
	}
}
