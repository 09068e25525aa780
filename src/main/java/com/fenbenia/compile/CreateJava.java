/*
 * Compiles one dqm page into a Java source file and then into a class. The constructor checks the
 * names, opens the output file, runs processDqm, and passes the result to CreateClass.javac,
 * throwing the captured compiler output if it fails. processDqm tags every source line with a
 * line-number marker, then splits the text into plain HTML, handled by html_out, and "<%...%>"
 * blocks, handled by processDhtmlFlag. Those append to the shared dhtmlBody (the runit body),
 * classBody (class members) and headBody lists, while nowLine, includeFileList and
 * includeFileNowLine track the source position for error messages. The header, method body and
 * class body are written, in that order, only after all input is consumed.
 */
package com.fenbenia.compile;

import com.fenbenia.compile.directives.BeanDirectivesFlag;
import com.fenbenia.compile.directives.Directive;
import com.fenbenia.compile.directives.IncludeDirectivesFlag;
import com.fenbenia.compile.directives.PageDirectivesFlag;
import com.fenbenia.dqm.DServer;
import com.fenbenia.region.VersionItface;
import com.fenbenia.systemfile.CreateErr;
import com.fenbenia.systemfile.MyException;
import com.fenbenia.systemfile.WebSystem;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 通过解析 dqm 文件并产生出 java 文件
 */
public class CreateJava {
//:变量、缓存:  
	private static VersionItface lg = WebSystem.getLg();//多语言资源
	
	private String nowWebPath;//dqm 文件所在的目录
	private String dqmFileName;//dqm 文件名
	private String sPackage;//生成的类对应的 package
	private String errDqmName;//用于显示异常信息时用的相对 dqm 文件名 
	private File javaFile;//dqm 经过解析之后生成的 java 文件
	private File f_http_file;//dqm 文件，绝对路径
	private PrintWriter javafileout=null;//打开生成的 java 文件，提供有关输出
	
	/**
	 * Holds a line number such as "12"; while one block is being checked it may read "12~15", the
	 * block's first and last line.
	 */
	String nowLine;//记录当前 dqm文件解析到的行
	String compileTime;//dqm 文件上次的修改时间
	/**
	 * Stack of include file names with the innermost last; html_out pushes and pops it as it meets
	 * include markers.
	 */
	private ArrayList<String> includeFileList=new ArrayList<String>();//包含文件列表，目前包含着关系
	/**
	 * When an include begins, holds the nowLine of the enclosing file (key "main" for the page
	 * itself) so it can be restored when the include ends.
	 */
	private HashMap<String,String> includeFileNowLine=new HashMap<String,String>();//主文件或者包含文件对应的 nowLine

	/**
	 * Shared scratch: processDqm uses it as the line counter, and elsewhere it holds an index or
	 * error code; each use overwrites it.
	 */
	private int tempInt;//临时变量
	private String tempLine;//临时变量

	private ArrayList<String> dhtmlBody=new ArrayList<String>();	//缓存一个 dhtml块的内容
	private Hashtable<String,String> pageTagTable=new Hashtable<String,String>(); //存入 pageTag的各种属性
	private ArrayList<String> classBody=new ArrayList<String>();//缓存所有 class的内容
	private ArrayList<String> headBody=new ArrayList<String>();//缓存头部标签生成内容
	private StringBuilder strReCompile=new StringBuilder();//缓存二次编译的内容
	
	
	/**
	 * 构造器           
	 * @param requestHostNumber：主机编号
	 * @param if_http_file：dqm 文件
	 * @param bin：输入流
	 * @throws Exception 
	 */
	public CreateJava(int requestHostNumber,File if_http_file,CompileReader bin) throws Exception{		
		this.f_http_file=if_http_file.getCanonicalFile();
		this.nowWebPath=f_http_file.getParent()+File.separatorChar;
		this.dqmFileName=f_http_file.getName();
		// The trailing "l" makes the timestamp a Java long literal for the generated
		// getCompileTime, e.g. "12345l".
		this.compileTime=f_http_file.lastModified()+"l";		
		sPackage=FileName.getPackage(requestHostNumber,f_http_file);//取得文件所在的 package 
		this.errDqmName=sPackage.replace('.','/')+'/';
		// Drops the "com/fenbenia/workfile/" prefix (22 characters) of the package path; the file
		// name is then appended for use in messages.
		this.errDqmName=this.errDqmName.substring(22);//去掉包路径的前缀
		this.errDqmName+=this.dqmFileName;			
		//检查 package 是否是 java package
		FileName.checkPackage(requestHostNumber,f_http_file);
		//检查文件名是否是 JAVA 合法
		StringBuilder className=new StringBuilder(this.dqmFileName.replace('.','_'));
		// The class name is the file name with dots replaced by underscores, e.g. "index.dqm"
		// becomes "index_dqm". The reported position is 1-based, and javafileout is still null
		// when these checks throw.
		if(!Character.isJavaIdentifierStart(className.codePointAt(0))){
			throw new MyException(javafileout,this.errDqmName,
					lg.getE_C_CreateJava(9)+" \""+dqmFileName+"\" at "+1);
		}
		for(int i=1;i<className.length();i++){
			if(!Character.isJavaIdentifierPart(className.codePointAt(i))){
			    	throw new MyException(javafileout,this.errDqmName,
					lg.getE_C_CreateJava(9)+" \""+dqmFileName+"\" at "+(i+1));
			}	
		}
		//不允许生成到这个 package 
		this.javaFile=FileName.getFile(requestHostNumber,f_http_file,".java");//先获取要生成的 java 文件名
		// A non-null result is the message to report because the target package is not allowed.
		if((tempLine=
			FileName.checkTwoPackage(requestHostNumber,javaFile))!=null){
			throw new MyException(javafileout,this.errDqmName,
				lg.getE_C_CreateJava(16)+tempLine);
		}

		if(!javaFile.getParentFile().exists())javaFile.getParentFile().mkdirs();//如果目录不存在，则创建，多级目录也能创建

		// Opened only after every name check has passed.
		javafileout=new PrintWriter(javaFile,WebSystem.getDataEnc());

				//解析 dqm 文件，异常一个都不允许有
					try{
						processDqm(bin);
					}catch(Exception ex){
						// MyException has closed the writer already; any other failure closes it here.
						if(!(ex instanceof MyException))javafileout.close();
						throw ex;
					}
					
				//清除输出流等资源	
				javafileout.flush();
				// Closed before javac runs so the compiler reads the complete file.
				javafileout.close();
			//编译生成的 java ，异常一个都不允许有
				CharArrayWriter cpErrChars=new CharArrayWriter();//缓存编译错误信息
				PrintWriter cpErr=new PrintWriter(cpErrChars,true);//用于 java 编译错误信息输出
				// A non-zero result means compilation failed, and the messages written to cpErr
				// are then in cpErrChars.
				if(CreateClass.javac(requestHostNumber,javaFile,cpErr)!=0){//编译错误只能抛出来了
					throw CreateErr.CreateDqmCompileError(cpErrChars.toString(),javaFile,errDqmName);
				}	
	}

	/**
	 * 处理解析 dqm 文件
	 * @param bin：dqm 文件的输入流
	 * @throws Exception 
	 */
	private void processDqm(CompileReader bin)throws Exception{
		//预先赋予一些如果不赋值 import将会出现异常
			pageTagTable.put("import",
				"import com.fenbenia.dqm.*;\r\nimport java.io.*;");

		StringBuilder oriContent=new StringBuilder();//原始数据流缓存
		while((tempLine=bin.readLine())!=null){
			// Each line becomes "<dhtmlLine=N>\r\n" plus the line plus "\r\n", so lines "a" and
			// "b" give "<dhtmlLine=1>\r\na\r\n<dhtmlLine=2>\r\nb\r\n". tempInt starts at 0, so
			// numbering starts at 1.
			oriContent.append("<dhtmlLine="+(++tempInt)+">\r\n"+tempLine+"\r\n");
		}
		// When the reader reports isEndWithEOF, the "\r\n" added after the last line is removed
		// again.
		if(bin.isEndWithEOF()&&oriContent.length()>=2)
			  oriContent.delete(oriContent.length()-2,oriContent.length());//删除最后的"\r\n"
		
		int sFlag;//"<%"标记的位置
		int scFlag;//short"<%"标记的位置
		int eFlag;//"%>"标记的位置	
		// Each pass consumes the text up to and including the next "%>", or all of it when no
		// markers remain.
		while(oriContent.length()!=0){ 
				sFlag=oriContent.indexOf("<%");
				scFlag=sFlag+2;
				eFlag=oriContent.indexOf("%>");
			if(sFlag!=-1&&eFlag!=-1){
				// processDflagErr always throws, so these checks stop parsing. "%>" before the end of
				// "<%" (as in "<%>") is error 4, and a second "<%" before the "%>" is error 5,
				// reported at its absolute position scFlag+tempInt.
				if(eFlag<scFlag)processDflagErr(oriContent,eFlag,4);
				if((tempInt=
						oriContent.substring(scFlag,eFlag).indexOf("<%"))!=-1)//看看 dhtml块里面是否还有 "<%"
					processDflagErr(oriContent,scFlag+tempInt,5);
					
				// Plain text before the block, with its line markers, goes through html_out first
				// so nowLine is current when the block is processed.
				if(sFlag>0)html_out(oriContent.substring(0,sFlag));//如果有单纯的没有标记的就写入 html输出里去
				processDhtmlFlag(oriContent,scFlag,eFlag);
				oriContent.delete(0,eFlag+2);//删除到 "%>" 为止

					
			}else if(sFlag==-1&&eFlag==-1){//如果文件里只有单纯的 html没有 dhtml
				html_out(oriContent.toString());
				oriContent.delete(0,oriContent.length());
			}else{//如果不配对，报错
				// Only one kind of marker is left, so error 6 is raised at whichever one was
				// found.
				processDflagErr(oriContent,(sFlag!=-1?sFlag:eFlag),6); 
			}
		}

	//生成的域和方法的内容
		PageDirectivesFlag.processPageDirectivesFlag(headBody,pageTagTable,strReCompile);
			
	/*生成的 java 文件部分 */
	//head
		tempLine=javaFile.getName();
		// Strips ".java" (5 characters) to get the generated class name.
		tempLine=tempLine.substring(0,tempLine.length()-5);
		head_out(sPackage,pageTagTable.get("import"),tempLine);
		
	//body
		for(int i=0;i<dhtmlBody.size();i++)javafileout.println(dhtmlBody.get(i));
		javafileout.println();
		javafileout.println("}");
		
	//body2
		for(int i=0;i<classBody.size();i++)javafileout.println(classBody.get(i));
		javafileout.println();
		javafileout.println("}");	
		
	}
	
	/**
	 * 处理一个 dhtml块
	 * @param oriContent：原始数据
	 * @param scFlag：dhtml开始标签的结束位置
	 * @param eFlag：dhtml结束标签的开始位置
	 * @throws Exception 
	 */
	private void processDhtmlFlag(StringBuilder oriContent,int scFlag,int eFlag) throws Exception{
		String tempContent;
		// The text between "<%" and "%>"; its first character selects a directive '@', a
		// declaration '!', an expression '=' or, otherwise, a scriptlet.
		StringBuilder dhtmlContent=new StringBuilder(oriContent.substring(scFlag,eFlag));
		//删除注释
		ComplieTools.delAsteriskComment(dhtmlContent);
		ComplieTools.delLineComment(dhtmlContent);
		// A block that is empty once its comments are removed produces no output.
		if(dhtmlContent.length()==0)return;//这样的情况下不作任何处理

		//把注释里的 dhtml起始标志去除（//<%... 或者//%>... ）
		ComplieTools.changeComment(dhtmlContent);
		if(dhtmlContent.charAt(0)=='@'){
			dhtmlContent.deleteCharAt(0);
			//dhtml行号处理
			if((tempLine=ComplieTools.getLastCommentLineNo(dhtmlContent.toString()))!=null)
				nowLine+='~'+tempLine;
			processDirectivesFlag(dhtmlContent,oriContent,eFlag);
			if((tempInt=nowLine.indexOf("~"))!=-1)nowLine=nowLine.substring(tempInt+1);
		}else if(dhtmlContent.charAt(0)=='!'){
			//上一 <%开始标签~<%结束标签 之间如果有包含，这里就需要注释一下
			if(includeFileList.size()>0){//处理包含列表，这是在 class 部分使用
				// Class-part code from an include is wrapped in includefile[begin] and [end]
				// comments that name the include chain, minus its last character.
				tempLine=ComplieTools.processIncludeFileList(includeFileList);
				classBody.add("/*includefile[begin]="+
					tempLine.substring(0,tempLine.length()-1)+"*/");
			}
			//处理变量
			DhtmlExpression.changeInternalVar(dhtmlContent,nowLine,true);
			classBody.add("/*dhtmlLine="+nowLine+"*/");//在 class 部分的标记
			tempContent=dhtmlContent.substring(1);
			if((tempLine=ComplieTools.getLastCommentLineNo(tempContent))!=null)
				nowLine+='~'+tempLine;
			// A positive result is an error number, and the thrown message carries the include
			// chain and the line range.
			if((tempInt=DhtmlExpression.checkDhtmlExpression(
							tempContent,true))>0)
				throw new MyException(javafileout,errDqmName+":"+
						ComplieTools.processIncludeFileList(includeFileList)+nowLine,
						lg.getE_C_CreateJava(tempInt));
			classBody.add(tempContent);
			if((tempInt=nowLine.indexOf("~"))!=-1)nowLine=nowLine.substring(tempInt+1);
			// A marker is also added to the method part, so both sections record the block's line.
			dhtmlBody.add("/*dhtmlLine="+nowLine+"*/");//在 method 部分的标记
			/*上一 <%开始标签~<%结束标签 之间如果有包含，这里就需要注释一下 */
			if(includeFileList.size()>0){//处理包含列表，这是在 class 部分使用
				tempLine=ComplieTools.processIncludeFileList(includeFileList);
				classBody.add("/*includefile[end]="+
					tempLine.substring(0,tempLine.length()-1)+"*/");
			}
		}else if(dhtmlContent.charAt(0)=='='){
			dhtmlContent.deleteCharAt(0);
			DhtmlExpression.changeInternalVar(dhtmlContent,nowLine,false);
			dhtmlBody.add("/*dhtmlLine="+nowLine+"*/");//在 method 部分的标记	
			// An expression block becomes a single out.print call, e.g. "<%=a+1%>" gives
			// "out.print(a+1);".
			dhtmlBody.add("out.print("+dhtmlContent+");");
			// Here nowLine is set directly to the block's last line, without the '~' range.
			if((tempLine=ComplieTools.getLastCommentLineNo(dhtmlContent.toString()))!=null)
				nowLine=tempLine;
		}else{
			// Scriptlet code is copied into runit after the same line-number substitution and
			// redirect checks.
			DhtmlExpression.changeInternalVar(dhtmlContent,nowLine,false);
			dhtmlBody.add("/*dhtmlLine="+nowLine+"*/");
			//处理和检查表达式
			tempContent=dhtmlContent.toString();
			if((tempLine=ComplieTools.getLastCommentLineNo(tempContent))!=null)
				nowLine+='~'+tempLine;
			if((tempInt=DhtmlExpression.checkDhtmlExpression(
							tempContent,false))>0)
				throw new MyException(javafileout,errDqmName+":"+
						ComplieTools.processIncludeFileList(includeFileList)+nowLine,
						lg.getE_C_CreateJava(tempInt));
			dhtmlBody.add(tempContent);
			if((tempInt=nowLine.indexOf("~"))!=-1)nowLine=nowLine.substring(tempInt+1);
		}
	}
	
	//dhtml块里处理标记"<%@"
	private void processDirectivesFlag(StringBuilder directivesContent,
		StringBuilder oriContent,int eFlag) throws Exception{
		//需要判断 directives 标签是什么，然后分别处理，生成 head 部分或者 include 部分
			Directive directive=Directive.packDirectives(directivesContent.toString());
			// The directive type is compared ignoring case. Each handler returns null on success
			// or a message, which is thrown with the include chain and the line.
			if("page".equalsIgnoreCase(directive.getType())){
				if((tempLine=PageDirectivesFlag.processPageDirectivesFlag(
					directive,pageTagTable,
					ComplieTools.processIncludeFileList(includeFileList)+nowLine,lg))!=null){
					throw new MyException(javafileout,errDqmName+":"+
							ComplieTools.processIncludeFileList(includeFileList)+nowLine,tempLine);
				}
			}else if("include".equalsIgnoreCase(directive.getType())){
				// The include handler also receives the remaining source and the position where
				// the block ends.
				if((tempLine=IncludeDirectivesFlag.processIncludeDirectivesFlag(
						f_http_file,directive,oriContent,eFlag,
						nowLine,nowWebPath,strReCompile,lg))!=null){
					throw new MyException(javafileout,errDqmName+":"+
							ComplieTools.processIncludeFileList(includeFileList)+nowLine,tempLine);
				}
			}else if("bean".equalsIgnoreCase(directive.getType())){
				if((tempLine=BeanDirectivesFlag.processBeanDirectivesFlag(
						directive,nowLine,dhtmlBody,lg))!=null){
					throw new MyException(javafileout,errDqmName+":"+
							ComplieTools.processIncludeFileList(includeFileList)+nowLine,tempLine);
				}
			}else{
				// Any other directive type is error 8, and the message quotes the type name.
				throw new MyException(javafileout,errDqmName+":"+
						ComplieTools.processIncludeFileList(includeFileList)+nowLine,
						lg.getE_C_CreateJava(8)+" = \""+
								directive.getType()+"\"");
			}
	}
	
	/**
	 * 处理 html流
	 * @param html：
	 * @throws IOException 
	 */
	private void html_out(String html) throws IOException{
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. Each CRLF then becomes the four characters \r\n, which is also
		// the split point below. For example, say "hi" followed by CRLF becomes say \"hi\"\r\n
		// inside a Java string literal.
		html=html.replaceAll("\\\\","\\\\\\\\");//转意一下
		html=html.replaceAll("\"","\\\\\"");//转意一下
		html=html.replaceAll("\r\n","\\\\r\\\\n");//如果有换行符的情况 分行处理
		StringBuilder htmlBuf=new StringBuilder(html);//逐行输出缓存
		String lastHtmlLineNo;//处理html 行号: <dhtmlLine=123>
		String[] includeFileComments;//include标记的所有数据
		while((tempInt=htmlBuf.indexOf("\\r\\n"))!=-1){
			tempLine=htmlBuf.substring(0,tempInt);
			// Skips the 4-character \r\n separator.
			htmlBuf.delete(0,tempInt+4);
			//当前行是包含标记
			if((includeFileComments=ComplieTools.getOneLineIncludeFile(tempLine))!=null){
				//第一部分：includeFile标记
					if(includeFileComments[0]==null)
						dhtmlBody.add(includeFileComments[1]);
					else{
						dhtmlBody.add("out.print(\""+includeFileComments[0]+"\");");
						dhtmlBody.add(includeFileComments[1]);
				}
				//第二部分：开始结束标记
					if("begin".equals(includeFileComments[2])){
						// On begin, the current nowLine is saved under the enclosing file (or
						// "main") before the new file is pushed. On end, the file is removed and
						// the enclosing file's saved nowLine is restored.
						tempInt=includeFileList.size();
						if(tempInt>0)
							includeFileNowLine.put(includeFileList.get(tempInt-1),nowLine);//如果是继续包含
						else
							includeFileNowLine.put("main",nowLine);//如果是主包含
						includeFileList.add(includeFileComments[3]);
					}else if("end".equals(includeFileComments[2])){
						includeFileList.remove(includeFileComments[3]);
						tempInt=includeFileList.size();
						if(tempInt>0)
							nowLine=includeFileNowLine.get(includeFileList.get(tempInt-1));//如果是继续包含
						else
							nowLine=includeFileNowLine.get("main");//如果是主包含
					}
			}else if((lastHtmlLineNo=ComplieTools.getLastHtmlLineNo(tempLine))!=null){//行号标记
				// A line-number marker produces no output; it only updates nowLine.
				nowLine=lastHtmlLineNo;
			}else{//最终真实的 html_out语句
				// The separator removed above is put back so the printed HTML keeps its line
				// break.
				tempLine+="\\r\\n";
				dhtmlBody.add("out.print(\""+tempLine+"\");");
			}
		}
		// A trailing piece with no line break is printed as it is.
		if(htmlBuf.length()!=0){
			dhtmlBody.add("out.print(\""+htmlBuf+"\");");
		}
	}
	
	//生成 head
	private void head_out(String sPackage,String importContent,String tempJavaFileName){
		javafileout.println("package "+sPackage+";");
		javafileout.println(importContent);
		javafileout.println("public final class "+tempJavaFileName+" extends AbstractDqm {");
		for(int i=0;i<headBody.size();i++)javafileout.println(headBody.get(i));
		javafileout.println("public long getCompileTime() {return "+compileTime+";}");
	//runit
		if((tempLine=pageTagTable.get("isthreadsafe"))!=null&&(!tempLine.equalsIgnoreCase("true")))
			tempLine=" synchronized ";
		else tempLine=" ";
		// The lines written later from dhtmlBody form this method's body.
		javafileout.println("public"+tempLine+
		   "void runit(final AbstractMyOut out, final DRequestItface request, "+
			"final DResponseItface response, final DSessionItface session, "+
			"final DApplicationItface application, final DCommand command) "+
			"throws IOException {");
	}
	
	//处理 dhtml错误并抛出
	private void processDflagErr(StringBuilder oriContent,int errPoint,int errNo) throws Exception{
		// Emitting the text before the error point first runs its line markers, so nowLine names
		// the line where the error is.
		html_out(oriContent.substring(0,errPoint));
		throw new MyException(javafileout,errDqmName+":"+
				ComplieTools.processIncludeFileList(includeFileList)+nowLine,
				DServer.HTMLEncode(lg.getE_C_CreateJava(errNo)));
	}
	
}
