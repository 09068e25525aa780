/*
 * Deletes a file or a whole directory tree depth-first, returning false at the first deletion that
 * fails.
 */
package com.fenbenia.compile;

import java.io.File;

/**
 * 用于当一个明确的文件或文件夹 需要整个清空或者删除时用这个方法
 */
public class DeleteAll {
	
	public static boolean deleteAllFiles(File needDelFile){
		
//	  1.先列出当前目录的内容
		File[] allfile=needDelFile.listFiles();
		// listFiles gives null for a plain file or a directory that cannot be listed.
		if (allfile==null){//不是目录或无法列出，直接删除
			if(!needDelFile.delete())return false;
		}else{
//	  2.逐个处理目录中的内容
		for (int i=0;i<allfile.length;i++) {
			if(allfile[i].isDirectory()){//目录
//	  3.如果当前目录内容为目录则重复第1步处理
				if(!deleteAllFiles(allfile[i]))return false;
			}else {//文件
//	  4.如果当前目录内容为文件则直接删除
				if(!allfile[i].delete())return false;
				
			}
		}
		if (!needDelFile.delete())return false;
		}
		return true;
	}
}
