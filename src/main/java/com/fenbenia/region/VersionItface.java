/*
 * Declares the localized text a region class supplies: single values such as region, language,
 * HTML charset and time zone, plus message groups in which each getter returns one message by its
 * offset within that group.
 */
package com.fenbenia.region;

public interface VersionItface {
	
	public String getRegion();
	public String getLanguage();
	
	public String getHtmlCharSet();
	public String getTimeZone();
	
	public String getEnable();
	public String getDisable();
	
	/**
	 * Us fills offsets 0 to 5 for this group and 0 to 3 for the error group below.
	 */
	public String getI_StartServer(int offset);
	public String getE_StartServer(int offset);
	
	public String getE_C_CreateJava(int offset);
	
	public String getE_D_MyOut(int offset);
	
	public String getE_D_DRequest(int offset);
	
	public String getE_D_DResponse(int offset);
	
	public String getE_D_DApplication(int offset);
	
	public String getE_D_DSession(int offset);
	
	public String getI_D_DSessionTable(int offset);
	
	public String getE_D_DCookie(int offset);
	
	public String getE_D_DMpFormData(int offset);
	
	public String getI_W_ListFile(int offset);
	
	public String getE_W_MyURLDecoder(int offset);
	
	public String getE_S_WebSystem(int offset);
	
	public String getA_T_Rebuild(int offset);
	
	public String getE_L_LogUnit(int offset);
}
