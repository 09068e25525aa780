/*
 * Decides whether a request's HTTP version is at or above a base version, comparing major numbers
 * first and minor numbers only when the majors match.
 */
package com.fenbenia.webserver;

/** 
* @ClassName: HttpVer 
* @Description: the tool class to support http server version<br> 
* 
*/
public class HttpVer {
	/** 
	* @Title: isSupport<br> 
	* @Description: should http version support request http version. if yes反回 true , no反回 false <br> 
	* @param requestHttpVer:<br> 
	* 			int[0]-> main version  <br>
	* 			int[1]-> sub version   <br>
	* @param baseHttpVer:<br> 
	* 			int[0]-> main version  <br>
	* 			int[1]-> sub version   <br>
	* 例如：1.0 基线 请求1.1 -> true;1.1 基线 请求1.0 ->false  <br>
	* @return boolean<br> 
	*/
	public static boolean isSupport(int[] requestHttpVer , int[] baseHttpVer){
		if(baseHttpVer[0]>requestHttpVer[0]){
			return false;
		}else if(baseHttpVer[0]<requestHttpVer[0]){
			return true;
		}else if(baseHttpVer[0]==requestHttpVer[0]){
			// With base {1,1} and request {1,0} the test is 1 <= 0, so the result is false; the
			// final else never runs, since the three integer tests cover every case.
			if(baseHttpVer[1]<=requestHttpVer[1]){
				return true;
			}else{
				return false;
			}
		}else{
			//此处该情形不可能
			return false;
		}
	}
}
