/*
 * Holds locale settings and localized message texts as StringBuilders that subclasses fill, and
 * returns each of them as a String. Each plain setting has a getter with no arguments. Message
 * groups are fixed-size arrays, read by index through one getter per group.
 */
package com.fenbenia.region;

public abstract class AbstractVersion implements VersionItface {
	
	/**
	 * Settings start as empty builders, so a value that was never set reads as an empty string.
	 */
	protected StringBuilder region = new StringBuilder() ;
	public String getRegion(){
		return region.toString() ;
	}
	protected StringBuilder language = new StringBuilder() ;
	public String getLanguage(){
		return language.toString() ;
	}
	protected StringBuilder htmlCharSet = new StringBuilder() ;
	public String getHtmlCharSet(){
		return htmlCharSet.toString() ;
	}	
	protected StringBuilder timeZone = new StringBuilder() ;
	public String getTimeZone(){
		return timeZone.toString() ;
	}	
	
	

	protected StringBuilder enable = new StringBuilder() ;
	public String getEnable(){
		return enable.toString() ;
	}	
	protected StringBuilder disable = new StringBuilder() ;
	public String getDisable(){
		return disable.toString() ;
	}	
	
	
	
	/**
	 * Array elements start as null. A subclass must assign a builder to each slot before its
	 * getter is called, or toString throws a NullPointerException.
	 */
	protected StringBuilder[] I_StartServer = new StringBuilder[6] ;
	public String getI_StartServer( final int pos ){
		return I_StartServer[pos].toString() ;
	}
	protected StringBuilder[] E_StartServer = new StringBuilder[4] ;
	public String getE_StartServer( final int pos ){
		return E_StartServer[pos].toString() ;
	}
	
	/**
	 * The array length fixes the valid indexes, here 0 to 17. Any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected StringBuilder[] E_C_CreateJava = new StringBuilder[18] ;
	public String getE_C_CreateJava( final int pos ){
		return E_C_CreateJava[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_MyOut = new StringBuilder[1] ;
	public String getE_D_MyOut( final int pos ){
		return E_D_MyOut[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DRequest = new StringBuilder[1] ;
	public String getE_D_DRequest( final int pos ){
		return E_D_DRequest[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DResponse = new StringBuilder[3] ;
	public String getE_D_DResponse( final int pos ){
		return E_D_DResponse[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DApplication = new StringBuilder[1] ;
	public String getE_D_DApplication( final int pos ){
		return E_D_DApplication[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DSession = new StringBuilder[1] ;
	public String getE_D_DSession( final int pos ){
		return E_D_DSession[pos].toString() ;
	}
	
	protected StringBuilder[] I_D_DSessionTable = new StringBuilder[1] ;
	public String getI_D_DSessionTable( final int pos ){
		return I_D_DSessionTable[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DCookie = new StringBuilder[1] ;
	public String getE_D_DCookie( final int pos ){
		return E_D_DCookie[pos].toString() ;
	}
	
	protected StringBuilder[] E_D_DMpFormData = new StringBuilder[15] ;
	public String getE_D_DMpFormData( final int pos ){
		return E_D_DMpFormData[pos].toString() ;
	}
	
	protected StringBuilder[] I_W_ListFile = new StringBuilder[4] ;
	public String getI_W_ListFile( final int pos ){
		return I_W_ListFile[pos].toString() ;
	}
	
	/**
	 * This array has one slot, so 0 is the only valid index.
	 */
	protected StringBuilder[] E_W_MyURLDecoder = new StringBuilder[1] ;
	public String getE_W_MyURLDecoder( final int pos ){
		return E_W_MyURLDecoder[pos].toString() ;
	}
	
	protected StringBuilder[] E_S_WebSystem = new StringBuilder[20] ;
	public String getE_S_WebSystem( final int pos ){
		return E_S_WebSystem[pos].toString() ;
	}
	
	protected StringBuilder[] A_T_Rebuild = new StringBuilder[14] ;
	public String getA_T_Rebuild( final int pos ){
		return A_T_Rebuild[pos].toString() ;
	}
	
	/**
	 * This array also has a single slot, read with index 0.
	 */
	protected StringBuilder[] E_L_LogUnit = new StringBuilder[1] ;
	public String getE_L_LogUnit( final int pos ){
		return E_L_LogUnit[pos].toString() ;
	}
	
	
	
	
	
}
