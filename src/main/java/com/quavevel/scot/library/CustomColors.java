/*
 * Maps colour names to a fixed palette of AWT colours used by the interface.
 */
package com.quavevel.scot.library;

import java.awt.Color;

public class CustomColors {
	
	/**
	 * The palette entries are instance fields, so getColor needs a CustomColors object.
	 */
	final Color green = new Color(15,150,25);
	final Color blue = new Color(51,102,204);
	final Color red = new Color(220,30,15);
	final Color orange = new Color(255, 127, 0);
	final Color purple = new Color(200, 30,200);
	final Color bordeaux = new Color(109, 7, 26);
	final Color yellow = new Color(255, 200, 00);
	final Color gray = new Color(155, 155, 155);
	final Color lightgray = new Color(245, 245, 245);
	/**
	 * This "black" is a dark gray (63,63,63), unlike the Color.BLACK fallback.
	 */
	final Color black = new Color(63, 63, 63);
	/**
	 * Alpha 50 of 255 makes these two about 20 percent opaque, for tinted backgrounds.
	 */
	final Color backgroundred = new Color(200,0,0, 50);
	final Color backgroundgreen = new Color(0,200,0, 50);
	
	/**
	 * Matches only the all-lowercase spelling and the listed capitalised one, so "LightGray" works
	 * but "lightGray" does not; any other name returns Color.BLACK, and a null name throws
	 * NullPointerException from the string switch.
	 */
	public Color getColor(String colorName)
	{
		Color customColor = Color.BLACK;
		
		switch(colorName)
		{
			case "green":
			case "Green":
				customColor = green;
				break;
				
			case "blue":
			case "Blue":
				customColor = blue;
				break;
				
			case "red":
			case "Red":
				customColor = red; 
				break;
				
			case "orange":
			case "Orange":
				customColor = orange; 
				break;
				
			case "purple":
			case "Purple":
				customColor = purple; 
				break;
				
			case "bordeaux":
			case "Bordeaux":
				customColor = bordeaux; 
				break;
                        case "yellow":
                                case "Yellow":
                                        customColor = yellow; 
                                    break;
                        case "gray":
                        case "Gray":
                            customColor = gray;
                                break;
                            
                        case "lightgray":
                            case "LightGray":
                                customColor = lightgray;
                                break;            
                                
                            case "black":
                                case "Black":
                                    customColor = black;
                                    break; 
                            case "backgroundred":
                            case "BackgroundRed":
                                customColor = backgroundred;
                                break;            
                            case "backgroundgreen":
                            case "BackgroundGreen":
                                customColor = backgroundgreen;
                                break;     
		}
		
		return customColor;
		
	}
}
