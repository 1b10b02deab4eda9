/*
 * Holds the terms-and-conditions text nested under an instructions object.
 */
package com.accenture.lincoln.model;

public class LegalJSON
{
	public instructions instructions; 
	public  class instructions
	{
		public String termsAndConditionsAbout;
	}
}
