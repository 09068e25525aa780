/*
 * Supplies the US English text set: the constructor fills the region code, language, HTML charset
 * and time zone, the enable/disable words, and each message group by fixed slot number. The fields
 * come from AbstractVersion. The single-value fields are appended to, so they must already hold a
 * StringBuilder. Each array needs room for the highest slot written here, for example 18 slots for
 * E_C_CreateJava. Callers fetch a message by group and slot, so moving a message to another slot
 * changes what those callers show.
 */
package com.fenbenia.region;

public class Us extends AbstractVersion {
	
	public Us() {
		
		// Appending keeps the StringBuilder objects the superclass created; the time zone is an
		// IANA zone ID in the form java.util.TimeZone accepts.
		region.append("US");
		language.append("en");
		htmlCharSet.append("US-ASCII");
		timeZone.append("America/New_York");
		
		enable.append("Enable");
		disable.append("Disable");
		
		// Start-up info lines end in "= " or ": " so the configured value can be appended right
		// after; this group fills slots 0 to 5.
		I_StartServer[0] = new StringBuilder("Kangaroo-egg webserver started successfully! Listen-port = ");
		I_StartServer[1] = new StringBuilder("Web application folder = ");
		I_StartServer[2] = new StringBuilder("Maximum of connection number at the same time = ");
		I_StartServer[3] = new StringBuilder("Maximum of invalid connection number = ");
		I_StartServer[4] = new StringBuilder("Save the logs to file: ");
		I_StartServer[5] = new StringBuilder("Core connection number = ");
		
		// Slot 0 starts with a space, so a folder name joined in front of it stays separated from
		// the text.
		E_StartServer[0] = new StringBuilder(" folder not exist");
		// Slots 1 and 2 name the config path to change when a listen port is already taken; slot 3
		// covers the case where neither connector is started.
		E_StartServer[1] = new StringBuilder("Listen-port of HTTPS was existed alread, change \"webconfig.xml-->connectors-->HTTPS-->port\" attribute please.");
		E_StartServer[2] = new StringBuilder("Listen-port of HTTP was existed alread, change \"webconfig.xml-->connectors-->HTTP-->port\" attribute please.");
		E_StartServer[3] = new StringBuilder("HTTP and HTTPS connection must start one at least.");
		
		// CreateErr uses slot 0 as the title of every page error report and slot 7 as the text for
		// a page line it cannot locate.
		E_C_CreateJava[0] = new StringBuilder("Program has error, detail underside");
		E_C_CreateJava[1] = new StringBuilder("directive expression has error");
		// Slots 2 and 15 end in ": " so the list of allowed values or required attributes can
		// follow.
		E_C_CreateJava[2] = new StringBuilder(" value only can use: ");
		E_C_CreateJava[3] = new StringBuilder("First line not found tag");
		E_C_CreateJava[4] = new StringBuilder("Can't find <% in the front of %>");
		E_C_CreateJava[5] = new StringBuilder("System found <% among the <%%>");
		E_C_CreateJava[6] = new StringBuilder("System just found a single <% or %>");
		E_C_CreateJava[7] = new StringBuilder("Unknown line");
		E_C_CreateJava[8] = new StringBuilder("Directive name that after <%@ can't support");
		E_C_CreateJava[9] = new StringBuilder("Your dynamic web page file name dosen't accord with java standardization");
		E_C_CreateJava[10] = new StringBuilder("The folder's name that include dynamic web page dosen't accord with java standardization");
		E_C_CreateJava[11] = new StringBuilder("directive expression include invalid attribute");
		E_C_CreateJava[12] = new StringBuilder("You must add \"return;\" after \"response.outBinFile\" method");
		E_C_CreateJava[13] = new StringBuilder("The file that you want to include not exist");
		E_C_CreateJava[14] = new StringBuilder("You must add \"return;\" after \"response.sendRedirect\" method");
		E_C_CreateJava[15] = new StringBuilder("directive expression must include these attributes: ");
		E_C_CreateJava[16] = new StringBuilder("Because compiler reason, please delete this folder manually: ");
		E_C_CreateJava[17] = new StringBuilder("You can't loop-include a file.");
		
		// Labels used when a folder listing is shown.
		I_W_ListFile[0] = new StringBuilder("Up folder");
		I_W_ListFile[1] = new StringBuilder("Gzip enable");
		I_W_ListFile[2] = new StringBuilder("Gzip disable");
		I_W_ListFile[3] = new StringBuilder("Java Anywhere");
		
		E_D_DRequest[0] = new StringBuilder("Don't support coding = ");
		
		// The angle brackets are written as &lt; and &gt; because this text is shown inside an
		// HTML page, where a raw <% would be read as markup.
		E_D_MyOut[0] = new StringBuilder("method can't use because not enable buffer. Please use this directive expression &lt;%@ page buffer=\"true\"%&gt; to enable buffer.");
		
		E_D_DResponse[0] = new StringBuilder("method can't use because not enable buffer. Please use this directive expression &lt;%@ page buffer=\"true\"%&gt; to enable buffer.");
		// Slot 1 covers both a null and an empty redirect target.
		E_D_DResponse[1] = new StringBuilder("Parameter of redirect can't equals null or zero length string");
		E_D_DResponse[2] = new StringBuilder("The file that you want to include is not exist or it's a folder");
		
		E_D_DMpFormData[0] = new StringBuilder("The file can't save. Mabye folder not exist or file can't created.");
		
		E_D_DApplication[0] = new StringBuilder("The method of \"application.setAttribute\" first parameter can't be null");
		
		E_D_DSession[0] = new StringBuilder("The method of \"session.setAttribute\" first parameter can't be null");
		
		// Ends in "= " so the session limit can be appended.
		I_D_DSessionTable[0] = new StringBuilder("Warning: Current sessions too many to process it. System will clear all current sessions. System can process max session number = ");
		
		E_D_DCookie[0] = new StringBuilder(" parameter is keyword or include illegal character, so it can't be used.");
		
		E_W_MyURLDecoder[0] = new StringBuilder("Please check \"webconfig.xml-->systemSet-->urlEnc\" item's value.");
		
		// Each message names the webconfig.xml item by its path, with "-->" separating nesting
		// levels.
		E_S_WebSystem[0] = new StringBuilder("systemSet-->bufferSize item's value must be integer");
		E_S_WebSystem[1] = new StringBuilder("systemSet-->threadPriority item's value must be integer");
		// Slot 2 has no item name, so it reads after a name placed in front of it.
		E_S_WebSystem[2] = new StringBuilder("it's value must be setted >=1 and <=1000");
		E_S_WebSystem[3] = new StringBuilder("connectors-->connectionTimeout item's value must be positive integer");
		E_S_WebSystem[4] = new StringBuilder("systemSet-->clearTimeoutSession item's value must be positive integer(except zero)");
		E_S_WebSystem[5] = new StringBuilder("maxPostLen item's value must be positive integer(except zero)");
		E_S_WebSystem[6] = new StringBuilder("timeOut item's value must be positive integer(except zero)");
		E_S_WebSystem[7] = new StringBuilder("connectors-->HTTP-->port item's value must be setted >=1 and <=65535");
		E_S_WebSystem[8] = new StringBuilder("systemSet-->clearDhtmlInstance-->clearTime item's value must be setted >=1 and <=365");
		// 2147483647 is Integer.MAX_VALUE, the largest value an int setting can hold.
		E_S_WebSystem[9] = new StringBuilder("connectors-->maxPersistentConnectionsNumber item's value must be setted >=1 and <= 2147483647");
		E_S_WebSystem[10] = new StringBuilder("connectors-->HTTPS-->port item's value must be setted >=1 and <=65535");
		E_S_WebSystem[11] = new StringBuilder("connectors-->HTTPS-->keystoreFile not exist");
		E_S_WebSystem[12] = new StringBuilder("you defined class not exist");
		E_S_WebSystem[13] = new StringBuilder("you defined parameter can't match constructor of the class");
		E_S_WebSystem[14] = new StringBuilder("you defined class not extends \"com.fenbenia.webserver.CheckServerPSW\"");
		E_S_WebSystem[15] = new StringBuilder("allowedMaxNumber item's value must be integer");
		E_S_WebSystem[16] = new StringBuilder("systemSet-->savelogs-->bufSize(and logFileMaxSize) item's value must be setted >=1 and <=2097151");
		// Slot 17 states an ordering rule between two settings instead of a range.
		E_S_WebSystem[17] = new StringBuilder("maxConnectionNumber item's value must >= coreConnectionNumber item's value");
		E_S_WebSystem[18] = new StringBuilder("connectors-->maxConnectionNumber-->timeOut item's value must be setted >=1 and <=2147483647");
		E_S_WebSystem[19] = new StringBuilder("you defined class not extends \"com.fenbenia.webserver.RequestRedirect\"");
		
		// Console prompts and results for rebuilding one host's pages; slots 7 and 8 expect the
		// 'y' key to agree.
		A_T_Rebuild[0] = new StringBuilder("Please input host number that you want to compile: ");
		A_T_Rebuild[1] = new StringBuilder("You input the host number isn't a integer or input stream found some errors!");
		A_T_Rebuild[2] = new StringBuilder("You input the host number not exist.");
		A_T_Rebuild[3] = new StringBuilder("System can't delete the files that alread compiled, please delete this folder manually: ");
		// Slots 4, 6 and 10 end in "\r\n" so the detail text starts on its own line.
		A_T_Rebuild[4] = new StringBuilder("Compile errors:\r\n");
		A_T_Rebuild[5] = new StringBuilder("You've successfully compiled the web files!");
		A_T_Rebuild[6] = new StringBuilder("Error of hide dynamic web file's sourecode:\r\n");
		A_T_Rebuild[7] = new StringBuilder("Need to hide sourcecode?(press 'y' key to agree, else key to disagree)");
		A_T_Rebuild[8] = new StringBuilder("Warning: hide sourcecode operation will delete all sourcecode, please confirm you backup all sourcecode. Continue?(press 'y' key to continue, else key to exit)");
		A_T_Rebuild[9] = new StringBuilder("Function of hide sourcecode:");
		A_T_Rebuild[10] = new StringBuilder("Error of hide dynamic web java file's sourecode:\r\n");
		A_T_Rebuild[11] = new StringBuilder("To hide dynamic web file's sourecode");
		A_T_Rebuild[12] = new StringBuilder("To hide dynamic web java file's sourecode");
		A_T_Rebuild[13] = new StringBuilder("System can't change dynamic web file's lastmodify time");
		
		// Ends in ": " so the log file path can follow.
		E_L_LogUnit[0] = new StringBuilder("Log can't wirte to file: ");
		
	}
}
