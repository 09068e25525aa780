/*
 * Loads the server's settings from conf/webconfig.xml into static fields that the rest of the
 * server reads through getters. initWebconfig works out the server's directories from where
 * LoadFile sits, then parses the validated XML. It reads the systemSet and connectors sections in
 * place and passes the mainHost and each vHost section to readHostElements, which passes any
 * userApps section to readUserAppsElements. Per-host values sit in arrays where slot 0 is the main
 * host and slots 1..vHostNumber are the virtual hosts. Every getter depends on initWebconfig
 * having completed first. isAlreadCompile and compileOver share a locked set so that only one
 * caller compiles a given file at a time.
 */
package com.fenbenia.systemfile;

import com.fenbenia.LoadFile;
import com.fenbenia.dqm.DApplication;
import com.fenbenia.dqm.DCommand;
import com.fenbenia.dqm.DSessionTable;
import com.fenbenia.dqm.DqmItface;
import com.fenbenia.region.VersionItface;
import com.fenbenia.webserver.CheckServerPSW;
import com.fenbenia.webserver.LibLoader;
import com.fenbenia.webserver.RequestRedirect;
import com.fenbenia.webserver.StaticPage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/*
 * 这个类负责读取conf/webconfig.xml文件
 * 初始化服务器参数
 */
public class WebSystem{
	/*
	 * 初始化服务器所需参数
	 * 如果配置数据有错误，将抛出异常
	 */
	public static void initWebconfig()throws Exception{
		// The class path is kept as a string for later use; if the property is missing or empty,
		// "." (the working directory) is used instead.
		systemClassPath=System.getProperty("java.class.path");	//加入java.class.path环境变量里的路径
		if((systemClassPath==null)||(systemClassPath.length()==0))
				systemClassPath=".";
		// getResource("") gives the directory URL of LoadFile's package, com/fenbenia/, and it
		// must be decoded so that escaped characters such as %20 become real path characters; a
		// '+' is a real '+' in a path, so it is kept from turning into a space.
		systemRootPath=URLDecoder.decode(LoadFile.class.getResource("").getFile().replace("+", "%2B"), "UTF-8");	//URLDecoder.decode:处理路径中被编码的字符(如空格)
		// Going up two levels from the package directory reaches the class-path root; for example,
		// /srv/app/classes/com/fenbenia/ becomes /srv/app/classes/.
		systemRootPath=new File(systemRootPath).getParentFile().getParentFile().getCanonicalPath()+File.separatorChar;
		// conf is a sibling of the class-path root, so with the example above this gives
		// /srv/app/conf/.
		systemFilePath=new File(systemRootPath).getParentFile().getCanonicalPath()+File.separatorChar+"conf"+File.separatorChar;	//systemRootPath的上级目录，加/conf
		systemWebFilePath=systemFilePath+"webfile"+File.separatorChar;	//conf目录下的webfile目录

		File webconfig=new File(systemFilePath+"webconfig.xml");
		// Startup stops here rather than going on with no settings.
		if(!webconfig.canRead()) throw new Exception("Can not read config file: "+webconfig.getPath());//无法读取的异常
				
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();//JDK解析器开始:创建DocumentBuilderFactory工厂
		factory.setIgnoringElementContentWhitespace(true);//设置 DocumentBuilderFactory 是否在忽略内容模式下的空格。
		// With validation on, the parser checks the file against its declared grammar, and only
		// then does the whitespace-ignoring setting drop blank text between elements.
		factory.setValidating(true);//设置 (显示设置)此工厂生成的解析器是否要验证其输入文档。
		DocumentBuilder builder=factory.newDocumentBuilder();//创建DocumentBuilder建造者，用于产生 DOM 对象树的创建者
		// Validation problems are passed to ErrXML rather than to the parser's default handling.
		builder.setErrorHandler(new ErrXML());//设置ErrorHandler错误处理器，处理XML验证错误
		
		Document doc=builder.parse(webconfig);//解析配置文件
		Element root=doc.getDocumentElement();//获取DOM树的根元素
		NodeList children=root.getChildNodes();//获取DOM节点，库根下的全部子节点
		// This count assumes that the root holds only elements, in a fixed order: systemSet,
		// connectors, mainHost, then one element per virtual host. For example, five children mean
		// two virtual hosts.
		vHostNumber=children.getLength()-3;//虚拟主机的数量 = 库根下的全部子节点数 - (systemSet、connectors、mainHost三个节点)
		NodeList tempNodeList=null;
		// Each per-host array gets one extra slot, because index 0 is the main host and indexes
		// 1..vHostNumber are the virtual hosts.
		webPath=new String[vHostNumber+1];	//请求文件存放的路径
		defaultHttpFile=new String[vHostNumber+1];
		dhtmlExtName=new String[vHostNumber+1];
		maxPostLen=new int[vHostNumber+1];
		listFile=new boolean[vHostNumber+1];
		needPassword=new boolean[vHostNumber+1];
		needRedirect=new boolean[vHostNumber+1];
		needCompress=new boolean[vHostNumber+1];
		autoCompile=new boolean[vHostNumber+1];
		
		checkServerPSW=new CheckServerPSW[vHostNumber+1];//访客密码验证器
		requestRedirect=new RequestRedirect[vHostNumber+1];
		dqmTable=new ConcurrentHashMap[vHostNumber+1];
		staticPageTable=new ConcurrentHashMap[vHostNumber+1];
		
		sessionTable=new DSessionTable[vHostNumber+1];
		application=new DApplication[vHostNumber+1];
		libLoader=new LibLoader[vHostNumber+1];
		command=new DCommand[vHostNumber+1];
		
		// Every host, the main host included, gets its own compile table, static-page table,
		// application object and command object; sessions and lib loaders are created later, only
		// if their elements are present.
		for(int i=0;i<=vHostNumber;i++){
			dqmTable[i]=new ConcurrentHashMap<File,DqmItface>();//编译表，如果是编译过的文件，则存放于本表中、防止再次编译
			staticPageTable[i]=new ConcurrentHashMap<String,StaticPage.Entry>();
			
			application[i]=new DApplication();
			command[i]=new DCommand(i);
		}
		//<systemSet>（每个元素项）
		tempNodeList=children.item(0).getChildNodes();
		// Each child is tested against every setting name. The urlEnc, dataEnc and numeric
		// branches use lg, which only regionSet sets, so regionSet has to appear before them in
		// the file.
		for(int i=0;i<tempNodeList.getLength();i++){
			Element childElement=(Element)tempNodeList.item(i);
			// For an empty element the first child is null, so getData throws inside the branch's
			// try and is reported as a configuration error.
			Text textNode=(Text)childElement.getFirstChild();	//获节点值
			if(childElement.getNodeName().equals("systemPsw")){
				try{
					systemPsw=textNode.getData().trim();	//getData()：元素节点值
				}catch(Exception e){
					throw new MyException(configErr,"systemSet-->systemPsw");//配置错误异常
				}
			}

			if(childElement.getNodeName().equals("regionSet")){//区域设置
				try{
					regionSet=textNode.getData().trim().toLowerCase();
					String regionClassName=getRegionSet();
					// If no region is given, or it is shorter than two characters, the class "Us"
					// is used. Otherwise the first letter is upper-cased and the rest lower-cased,
					// so "cn" loads com.fenbenia.region.Cn.
					if((regionClassName==null)||(regionClassName.length()<2)) regionClassName="Us";
					else regionClassName=regionClassName.substring(0, 1).toUpperCase()+regionClassName.substring(1).toLowerCase();
					lg=(VersionItface)Class.forName("com.fenbenia.region."+regionClassName).newInstance();
				}catch(Exception e){
					throw new MyException(configErr,"systemSet-->regionSet");//配置错误异常
				}
			}
			if(childElement.getNodeName().equals("urlEnc")){//所接收URL编码
				try{
					urlEnc=textNode.getData().trim();
					// The value "default" in any letter case is replaced by the region's HTML
					// character set.
					if(urlEnc.equalsIgnoreCase("default")) urlEnc=lg.getHtmlCharSet();
				}catch(Exception e){
					throw new MyException(configErr,"systemSet-->urlEnc");//配置错误异常
				}
			}
			if(childElement.getNodeName().equals("dataEnc")){//处理请求数据编码/网页编码
				try{ 
					dataEnc=textNode.getData().trim();
					if(dataEnc.equalsIgnoreCase("default")) dataEnc=lg.getHtmlCharSet();
				}catch(Exception e){
					throw new MyException(configErr,"systemSet-->dataEnc");//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("bufferSize")){
				try{
					// The value is in kilobytes; for example, 8 gives 8192 bytes.
					bufferSize=1024*Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,lg.getE_S_WebSystem(0));	//配置错误异常（条目出错）
				}
				if(bufferSize<0) throw new MyException(configErr,lg.getE_S_WebSystem(0));	//配置错误异常（条目出错）
			}
			if(childElement.getNodeName().equalsIgnoreCase("threadPriority")){
				try{
					threadPriority=Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,lg.getE_S_WebSystem(1));	//配置错误异常（条目出错）
				}
				// Out-of-range priorities are clamped to the range 3..8 instead of rejected; 1
				// becomes 3 and 10 becomes 8.
				if(threadPriority>8) threadPriority=8;
				if(threadPriority<3) threadPriority=3;
			}
			
			if(childElement.getNodeName().equalsIgnoreCase("clearTimeoutSession")){
				try{
					int tempInt=Integer.parseInt(textNode.getData().trim());
					// This throw is caught by the catch below and rethrown with the same message.
					if(tempInt<1) throw new MyException(configErr,lg.getE_S_WebSystem(4));
					// Minutes are converted to milliseconds; 30 gives 1,800,000.
					clearTimeoutSession=1000*60*tempInt;
				}catch(Exception ex){
					throw new MyException(configErr,lg.getE_S_WebSystem(4));
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("clearDhtmlInstance")){
				// parseBoolean gives false for anything but "true" in some letter case, so
				// clearTime is read only when the setting is enabled.
				needClearDhtmlInstance=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				if(needClearDhtmlInstance)
					try{
						int tempInt=Integer.parseInt(childElement.getAttribute("clearTime"));
						if((tempInt<1)||(tempInt>365)) throw new MyException(configErr,lg.getE_S_WebSystem(8));
						// Days are converted to milliseconds using long arithmetic. The range
						// 1..365 keeps the value positive; 7 gives 604,800,000.
						clearDhtmlInstance=24L*60*60*1000*tempInt;
					}catch(Exception ex){
						throw new MyException(configErr,lg.getE_S_WebSystem(8));
					}
			}
			
			if(childElement.getNodeName().equalsIgnoreCase("saveLogs")){
				needSaveLogs=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				try{
					// The buffer size is required even when saving logs is disabled; only
					// logFileMaxSize is skipped in that case.
					logBufSize=Integer.parseInt(childElement.getAttribute("bufSize"))*1024;
					if(needSaveLogs){
						logFileMaxSize=Integer.parseInt(childElement.getAttribute("logFileMaxSize"))*1024;
						if(logFileMaxSize<1) throw new MyException(configErr,lg.getE_S_WebSystem(16));
					}
				}catch(Exception ex){
					throw new MyException(configErr,lg.getE_S_WebSystem(16));
				}
				// This zero-or-negative check runs after the try, so it also applies when logging
				// is disabled.
				if(logBufSize<1) throw new MyException(configErr,lg.getE_S_WebSystem(16));
			}
		}
		//<connectors>（每个元素项）
		tempNodeList=children.item(1).getChildNodes();//获取库根下的全部子节点的子节点
		for(int i=0;i<tempNodeList.getLength();i++){
			Element childElement=(Element)tempNodeList.item(i);
			Text textNode=(Text)childElement.getFirstChild();	//获节点值
			if(childElement.getNodeName().equalsIgnoreCase("coreConnectionNumber")){
				try{
					coreConnectionNumber=Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,"connectors-->coreConnectionNumber "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
				}
				if((coreConnectionNumber<1)||(coreConnectionNumber>1000)) throw new MyException(configErr,"connectors-->coreConnectionNumber "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
			}
			if(childElement.getNodeName().equalsIgnoreCase("maxConnectionNumber")){
				try{
					// The timeOut attribute is in minutes and must be at least 1; for example, 5
					// becomes 300,000 ms.
					httpThreadTimeOut=Integer.parseInt(childElement.getAttribute("timeOut").trim());
				}catch(Exception e){
					throw new MyException(configErr,lg.getE_S_WebSystem(18));
				}
				if(httpThreadTimeOut<1) throw new MyException(configErr,lg.getE_S_WebSystem(18));
				httpThreadTimeOut*=(1000*60);
				
				try{
					maxConnectionNumber=Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,"connectors-->maxConnectionNumber "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
				}
				if((maxConnectionNumber<1)||(maxConnectionNumber>1000)) throw new MyException(configErr,"connectors-->maxConnectionNumber "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
				// This compares against whatever coreConnectionNumber holds at this moment, so it
				// checks the configured value only if that element came earlier in connectors.
				if(maxConnectionNumber<coreConnectionNumber)
					throw new MyException(configErr,"connectors--> "+lg.getE_S_WebSystem(17));	//配置错误异常
			}
			if(childElement.getNodeName().equalsIgnoreCase("maxServerUnavailableNumber")){
				try{
					maxServerUnavailableNumber=Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,"connectors-->maxServerUnavailableNumber "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
				}
				// Both connection limits and this one must lie in the range 1..1000.
				if((maxServerUnavailableNumber<1)||(maxServerUnavailableNumber>1000)) throw new MyException(configErr,"connectors-->maxServerUnavailableNumberr "+lg.getE_S_WebSystem(2));//配置错误异常（条目数值范围错误）
			}
			
			if(childElement.getNodeName().equalsIgnoreCase("maxPersistentConnectionsNumber")){
				try{
					maxPCNumber=Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,lg.getE_S_WebSystem(9));	//配置错误异常
				}
				if(maxPCNumber<1) throw new MyException(configErr,lg.getE_S_WebSystem(9)); //配置错误异常
			}
			if(childElement.getNodeName().equalsIgnoreCase("connectionTimeout")){
				try{
					// Seconds are converted to milliseconds, and zero is accepted.
					connectionTimeout=1000*Integer.parseInt(textNode.getData().trim());	//getData()：元素节点值
				}catch(Exception e){
					throw new MyException(configErr,lg.getE_S_WebSystem(3));	//配置错误异常（条目出错）
				}
				if(connectionTimeout<0) throw new MyException(configErr,lg.getE_S_WebSystem(3));	//配置错误异常（条目值出错）
			}
			
			// When HTTP is disabled, port keeps its default of 80 and is not read.
			if(childElement.getNodeName().equalsIgnoreCase("HTTP")){
				enableHttp=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				if(enableHttp){
					try{
						port=Integer.parseInt(childElement.getAttribute("port").trim());
					}catch(Exception e){
						throw new MyException(configErr,lg.getE_S_WebSystem(7));	//配置错误异常
					}
					if((port<1)||(port>65535)) throw new MyException(configErr,lg.getE_S_WebSystem(7));	//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("HTTPS")){
				// The enclosing class sets the SSLData fields directly, because a nested class's
				// private fields are reachable from the class that contains it.
				sslData.sslEnable=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				if(sslData.sslEnable){
					try{
						sslData.sslPort=Integer.parseInt(childElement.getAttribute("port").trim());
					}catch(Exception e){
						throw new MyException(configErr,lg.getE_S_WebSystem(10));	//配置错误异常
					}
					if((sslData.sslPort<1)||(sslData.sslPort>65535)) throw new MyException(configErr,lg.getE_S_WebSystem(10));	//配置错误异常
					sslData.keystoreFile=new File(childElement.getAttribute("keystoreFile").trim());
					// Only the keystore's existence is checked here; its type and passwords are
					// stored as given.
					if(!sslData.keystoreFile.exists()) throw new MyException(configErr,lg.getE_S_WebSystem(11));	//配置错误异常
					sslData.keystoreType=childElement.getAttribute("keystoreType").trim();
					// The passwords are kept as char arrays for the SSL setup code that reads them
					// through SSLData.
					sslData.keystorePass=childElement.getAttribute("keystorePass").trim().toCharArray();
					sslData.keyPass=childElement.getAttribute("keyPass").trim().toCharArray();
					sslData.needClientAuth=Boolean.parseBoolean(childElement.getAttribute("needClientAuth").trim());
				}
			}
		}
		
		//<mainHost>，主机；主机和各虚拟主机的参数都由readHostElements读取
		tempNodeList=children.item(2).getChildNodes();
		// The main host always takes slot 0.
		readHostElements(tempNodeList,0);
		
		// Host names exist only for virtual hosts, so this array has no main-host slot, and vHost
		// k+1 stores its names at index k.
		vHostName=new String[vHostNumber][];
		for(int k=0;k<vHostNumber;k++){
			//<vHost>
			tempNodeList=children.item(k+3).getChildNodes();
			readHostElements(tempNodeList,k+1);
		}
	
		// The date format uses the language, region and time zone that the chosen region class
		// reports.
		dFmt=DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,new Locale(lg.getLanguage(),lg.getRegion()));//时间格式化方法
		dFmt.setTimeZone(TimeZone.getTimeZone((lg.getTimeZone())));	//设置时区

		// The logs directory is also a sibling of the class-path root, for example /srv/app/logs/.
		systemLogPath=new File(systemRootPath).getParentFile().getCanonicalPath()+File.separatorChar+"logs"+File.separatorChar;
		if(needSaveLogs){
			File systemLogPathFile=new File(systemLogPath);
			systemLogPathFile.mkdirs();	//创建logs目录
			File[] logFiles=systemLogPathFile.listFiles();
			// Only names like "12.log" count: the part before ".log" is parsed, and names that are
			// not numbers are skipped by the empty catch.
			for(int i=0;i<logFiles.length;i++){
				String fileName=logFiles[i].getName().toLowerCase();
				if(fileName.endsWith(".log"))
					try{
						int tempMaxLogsNo=Integer.parseInt(fileName.substring(0,fileName.length()-4));
						if(tempMaxLogsNo>maxLogsNo) maxLogsNo=tempMaxLogsNo;
					}catch(Exception ex){}
			}
			// Logging continues in the highest-numbered file found, or in 0.log if there is none.
			systemLogFile=new File(systemLogPath+maxLogsNo+".log");	//日志文件名：logs目录下的 <maxLogsNo>.log
		}
	}
	/**
	 * This is the shared first argument of every configuration error thrown while reading
	 * webconfig.xml.
	 */
	private static final String configErr="webconfig.xml Exception";//配置错误异常
	
	/**
	 * Reads one host section into slot hostNumber of the per-host arrays; hostLabel prefixes error
	 * messages so they name the failing host.
	 */
	private static void readHostElements(NodeList tempNodeList,int hostNumber)throws Exception{
		String hostLabel;
		if(hostNumber==0) hostLabel="mainHost-->";
		else hostLabel="vHost["+hostNumber+"]-->";
		for(int i=0;i<tempNodeList.getLength();i++){//会执行多少次取决与主机标签下有多少个元素
			Element childElement=(Element)tempNodeList.item(i);//返回列表中的第index个节点，默认从0开始
			// The main host ignores a hostName element; virtual hosts store theirs at index
			// hostNumber-1.
			if((hostNumber>0)&&childElement.getNodeName().equalsIgnoreCase("hostName")){
				try{
					Text textNode=(Text)childElement.getFirstChild();//获节点值
					StringTokenizer tempHostName=new StringTokenizer(textNode.getData().trim(),"|");
					vHostName[hostNumber-1]=new String[tempHostName.countTokens()];
					for(int t=0;t< vHostName[hostNumber-1].length;t++)
						vHostName[hostNumber-1][t]=tempHostName.nextToken();
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"hostName");//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("webPath")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					webPath[hostNumber]=new File(textNode.getData().trim()).getCanonicalPath();
					// The path is made canonical first, and it must name an existing directory.
					if(!new File(webPath[hostNumber]).isDirectory()) throw new Exception();	//路径不是目录
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"webPath"+lg.getE_StartServer(0));//配置错误异常
				}
				
				// The host's LibLoader is created only here, and the needPassword, needRedirect
				// and userApps branches load classes through it, so webPath must come before them
				// in the host's elements.
				libLoader[hostNumber]=new LibLoader(hostNumber);
			}
			if(childElement.getNodeName().equalsIgnoreCase("defaultHttpFile")){
				try{
					Text textNode=(Text)childElement.getFirstChild();	//只读取第一个子节点(TEXT节点)的值
					defaultHttpFile[hostNumber]=textNode.getData().trim();  //用户访问网址的默认主页面名字
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"defaultHttpFile");//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("dhtmlExtName")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					// The extension is stored lower-case with a leading dot, so "DQM" becomes
					// ".dqm".
					dhtmlExtName[hostNumber]="."+textNode.getData().trim().toLowerCase();
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"dhtmlExtName");	//配置错误异常 //大写=>小写
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("maxPostLen")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					// Kilobytes are converted to bytes and must end up positive; 64 gives 65,536.
					maxPostLen[hostNumber]=1024*Integer.parseInt(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+lg.getE_S_WebSystem(5));	//配置错误异常（条目出错）
				}
				if(maxPostLen[hostNumber]<=0) throw new MyException(configErr,hostLabel+lg.getE_S_WebSystem(5));	//配置错误异常（条目值出错）
			}
			if(childElement.getNodeName().equalsIgnoreCase("session")){
				int timeOut=0,allowedMaxNumber=0;
				try{
					// The session timeout is in minutes and must be at least one minute. The
					// placeholder exception thrown when it is not is caught and replaced by the
					// session error.
					timeOut=1000*60*Integer.parseInt(childElement.getAttribute("timeOut").trim());
					if(timeOut<(1000*60)) throw new MyException(null,null);
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"session-->"+lg.getE_S_WebSystem(6));//session配置值出错异常
				}
				try{
					// allowedMaxNumber is passed on to DSessionTable without a range check here.
					allowedMaxNumber=Integer.parseInt(childElement.getAttribute("allowedMaxNumber").trim());
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"session-->"+lg.getE_S_WebSystem(15));//session配置值出错异常
				}

				// A host with no session element keeps a null session table.
				sessionTable[hostNumber]=new DSessionTable(hostNumber,timeOut,allowedMaxNumber);
			}
			if(childElement.getNodeName().equalsIgnoreCase("listFile")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					listFile[hostNumber]=Boolean.parseBoolean(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"listFile");	//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("needPassword")){
				needPassword[hostNumber]=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				if(needPassword[hostNumber]){
					NodeList npNodeList=childElement.getChildNodes();
					// The first child element names the checker class, and each later child
					// supplies one String constructor argument; a first child plus two more means
					// a constructor taking (String, String).
					Object[] parameters=new String[npNodeList.getLength()-1];
					Class[] parametersType=new Class[npNodeList.getLength()-1];
					for(int s=1;s<npNodeList.getLength();s++)
						try{
							Element pareElement=(Element)npNodeList.item(s);
							Text pareNode=(Text)pareElement.getFirstChild();
							parameters[s-1]=pareNode.getData().trim();
							parametersType[s-1]=String.class;
						}catch(Exception e){
							throw new MyException(configErr,hostLabel+"needPassword-->parameter");//配置错误异常
						}
					
					try{
						Element npElement=(Element)npNodeList.item(0);
						Text npNode=(Text)npElement.getFirstChild();
						//类名为default时使用内置的密码验证类
						String checkPSWclassName=npNode.getData().trim();
						// The value "default" selects the built-in DefaultCheckServerPSW class.
						if(checkPSWclassName.equalsIgnoreCase("default")) checkPSWclassName="com.fenbenia.webserver.DefaultCheckServerPSW";
						// The class is loaded through the host's own LibLoader and must have a
						// public constructor with exactly as many String parameters as were given.
						Class cs=libLoader[hostNumber].loadClass(checkPSWclassName);
						Constructor cst=cs.getConstructor(parametersType);
						checkServerPSW[hostNumber]=(CheckServerPSW)cst.newInstance(parameters);
					}catch(ClassNotFoundException e){
						// Each kind of reflection failure is reported with its own message: class
						// missing, no matching constructor, or the wrong type.
						throw new MyException(configErr,hostLabel+"needPassword-->className "+lg.getE_S_WebSystem(12));	//配置错误异常
					}
					catch(NoSuchMethodException e){
						throw new MyException(configErr,hostLabel+"needPassword-->className, parameter "+lg.getE_S_WebSystem(13));	//配置错误异常
					}
					catch(ClassCastException e){
						throw new MyException(configErr,hostLabel+"needPassword-->className "+lg.getE_S_WebSystem(14));	//配置错误异常
					}
					catch(Exception e){
						throw new MyException(configErr,hostLabel+"needPassword-->className");	//配置错误异常
					}
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("needRedirect")){
				needRedirect[hostNumber]=Boolean.parseBoolean(childElement.getAttribute("enable").trim());
				if(needRedirect[hostNumber]){
					NodeList npNodeList=childElement.getChildNodes();
					// This uses the same layout as needPassword: the class name first, then String
					// arguments. There is no "default" shortcut here.
					Object[] parameters=new String[npNodeList.getLength()-1];
					Class[] parametersType=new Class[npNodeList.getLength()-1];
					for(int s=1;s<npNodeList.getLength();s++)
						try{
							Element pareElement=(Element)npNodeList.item(s);
							Text pareNode=(Text)pareElement.getFirstChild();
							parameters[s-1]=pareNode.getData().trim();
							parametersType[s-1]=String.class;
						}catch(Exception e){
							throw new MyException(configErr,hostLabel+"needRedirect-->parameter");//配置错误异常
						}
					
					try{
						Element npElement=(Element)npNodeList.item(0);
						Text npNode=(Text)npElement.getFirstChild();
						Class cs=libLoader[hostNumber].loadClass(npNode.getData().trim());
						Constructor cst=cs.getConstructor(parametersType);
						// The instance must implement RequestRedirect, or the ClassCastException
						// branch reports the error.
						requestRedirect[hostNumber]=(RequestRedirect)cst.newInstance(parameters);
					}catch(ClassNotFoundException e){
						throw new MyException(configErr,hostLabel+"needRedirect-->className "+lg.getE_S_WebSystem(12));	//配置错误异常
					}
					catch(NoSuchMethodException e){
						throw new MyException(configErr,hostLabel+"needRedirect-->className, parameter "+lg.getE_S_WebSystem(13));	//配置错误异常
					}
					catch(ClassCastException e){
						throw new MyException(configErr,hostLabel+"needRedirect-->className "+lg.getE_S_WebSystem(19));	//配置错误异常
					}
					catch(Exception e){
						throw new MyException(configErr,hostLabel+"needRedirect-->className");	//配置错误异常
					}
				}
			}

			if(childElement.getNodeName().equalsIgnoreCase("needCompress")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					needCompress[hostNumber]=Boolean.parseBoolean(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"needCompress");	//配置错误异常
				}
			}
			if(childElement.getNodeName().equalsIgnoreCase("autoCompile")){
				try{
					Text textNode=(Text)childElement.getFirstChild();
					autoCompile[hostNumber]=Boolean.parseBoolean(textNode.getData().trim());
				}catch(Exception e){
					throw new MyException(configErr,hostLabel+"autoCompile");	//配置错误异常
				}
			}

			if(childElement.getNodeName().equalsIgnoreCase("userApps")){
				readUserAppsElements(childElement.getChildNodes(),hostNumber,hostLabel);
			}
		}
	}
	/**
	 * Each enabled userApp child is read as a class name followed by String constructor arguments,
	 * and the class is loaded through the host's LibLoader. The created instance is not stored in
	 * this class.
	 */
	private static void readUserAppsElements(NodeList tempNodeList,int hostNumber,String hostLabel)throws Exception{
		for(int i=0;i<tempNodeList.getLength();i++){
			Element childElement=(Element)tempNodeList.item(i);
			// A userApp without enable="true" is skipped entirely.
			if(Boolean.parseBoolean(childElement.getAttribute("enable").trim())){
				NodeList uaNodeList=childElement.getChildNodes();
				Object[] parameters=new String[uaNodeList.getLength()-1];
				Class[] parametersType=new Class[uaNodeList.getLength()-1];
				for(int s=1;s<uaNodeList.getLength();s++)
					try{
						Element pareElement=(Element)uaNodeList.item(s);
						Text pareNode=(Text)pareElement.getFirstChild();
						parameters[s-1]=pareNode.getData().trim();
						parametersType[s-1]=String.class;
					}catch(Exception e){
						// The userApp index in messages counts from 1.
						throw new MyException(configErr,hostLabel+"userApps-->userApp["+(i+1)+"]-->parameter");//配置错误异常
					}
				
				try{
					Element uaElement=(Element)uaNodeList.item(0);
					Text uaNode=(Text)uaElement.getFirstChild();
					String userAppClassName=uaNode.getData().trim();
					Class cs=libLoader[hostNumber].loadClass(userAppClassName);
					Constructor cst=cs.getConstructor(parametersType);
					cst.newInstance(parameters);
				}catch(ClassNotFoundException e){
					throw new MyException(configErr,hostLabel+"userApps-->userApp["+(i+1)+"]-->className "+lg.getE_S_WebSystem(12));	//配置错误异常
				}
				catch(NoSuchMethodException e){
					throw new MyException(configErr,hostLabel+"userApps-->userApp["+(i+1)+"]-->className, parameter "+lg.getE_S_WebSystem(13));	//配置错误异常
				}
				catch(Exception e){
					throw new MyException(configErr,hostLabel+"userApps-->userApp["+(i+1)+"]-->className");	//配置错误异常
				}
			}
		}
	}

	private static int maxLogsNo=0;
	private static String systemLogPath;
	
	private static String systemFilePath;
	private static String systemWebFilePath;
	private static String systemRootPath;	//服务器根目录的路径
	private static String systemClassPath;	//获取路径中java.class.path项值
	private static String systemPsw;	//系统口令
	private static String regionSet;	//区域设置
	private static String urlEnc;	//所接收URL编码
	private static String dataEnc;	//处理请求数据编码/网页编码

	/**
	 * Rolls over to the next numbered file once the current one exceeds logFileMaxSize bytes. For
	 * example, with a size of 1024 KB, 0.log grows past 1,048,576 bytes and 1.log is used next.
	 * This assumes saving logs was enabled, because only then is systemLogFile set.
	 */
	public static File getSystemLogFile(){
		if(systemLogFile.length()>logFileMaxSize)
			systemLogFile=new File(systemLogPath+(++maxLogsNo)+".log");
		return systemLogFile;
	}
	public static String getSystemPsw(){
		return systemPsw;
	}
	public static String getRegionSet(){
		return regionSet;
	}
	public static String getDataEnc(){
		return dataEnc;
	}
	public static String getUrlEnc(){
		return urlEnc;
	}
	/**
	 * For all indexed getters, i is 0 for the main host or 1..vHostNumber for a virtual host.
	 */
	public static String getWebPath(int i){
		return webPath[i];
	}
	public static String getDefaultHttpFile(int i){
		return defaultHttpFile[i];
	}
	public static boolean getListFile(int i){
		return listFile[i];
	}
	public static boolean getNeedPassword(int i){
		return needPassword[i];
	}
	public static boolean getNeedRedirect(int i){
		return needRedirect[i];
	}
	public static boolean getNeedCompress(int i){
		return needCompress[i];
	}
	public static boolean getAutoCompile(int i){
		return autoCompile[i];
	}
	public static int getBufferSize(){
		return bufferSize;
	}
	public static DateFormat getDFmt(){
		return dFmt;
	}
	public static VersionItface getLg(){
		return lg;
	}
	/**
	 * Row k of this array belongs to the host at index k+1 in the other per-host getters.
	 */
	public static String[][] getVHostName(){
		return vHostName;
	}
	public static int getMaxPostLen(int i){
		return maxPostLen[i];
	}
	public static int getVHostNumber(){
		return vHostNumber;
	}
	/**
	 * The map that is returned is the live ConcurrentHashMap shared by all requests to that host.
	 */
	public static AbstractMap<File,DqmItface> getDqmTable(int i){
		return dqmTable[i];
	}
	public static AbstractMap<String,StaticPage.Entry> getStaticPageTable(int i){
		return staticPageTable[i];
	}
	public static DSessionTable getSessionTable(int i){
		return sessionTable[i];
	}
	public static DApplication getApplication(int i){
		return application[i];
	}
	public static DCommand getCommand(int i){
		return command[i];
	}
	public static long getClearTimeoutSession(){
		return clearTimeoutSession;
	}
	public static long getHttpThreadTimeOut(){
		return httpThreadTimeOut;
	}
	
	public static long getClearDhtmlInstance(){
		return clearDhtmlInstance;
	}
	public static boolean getNeedClearDhtmlInstance(){
		return needClearDhtmlInstance;
	}
	public static int getConnectionTimeout(){
		return connectionTimeout;
	}
	public static int getMaxConnectionNumber(){
		return maxConnectionNumber;
	}
	public static int getCoreConnectionNumber(){
		return coreConnectionNumber;
	}
	public static int getMaxServerUnavailableNumber(){
		return maxServerUnavailableNumber;
	}
	public static int getThreadPriority(){
		return threadPriority;
	}
	public static String getDhtmlExtName(int i){
		return dhtmlExtName[i];
	}
	public static String getSystemWebFilePath(){
		return systemWebFilePath;
	}
	public static String getSystemRootPath(){
		return systemRootPath;
	}
	public static String getSystemClassPath(){
		return systemClassPath;
	}
	public static SSLData getSSLData(){
		return sslData;
	}
	public static int getPort(){
		return port;
	}
	public static CheckServerPSW getCheckServerPSW(int i){
		return checkServerPSW[i];
	}
	public static RequestRedirect getRequestRedirect(int i){
		return requestRedirect[i];
	}
	public static boolean getNeedSaveLogs(){
		return needSaveLogs;
	}
	public static int getLogBufSize(){
		return logBufSize;
	}

	/**
	 * This default of 80 stays in place when the HTTP element is disabled.
	 */
	private static int port=80;
	private static int bufferSize;	//读写文件缓冲区大小
	private static VersionItface lg;//语言类对象
	private static DateFormat dFmt;
	/**
	 * Holds the HTTPS settings. The fields are filled only by initWebconfig and only when HTTPS is
	 * enabled; otherwise they keep their defaults of false, 0 and null.
	 */
	public static class SSLData{
		private boolean sslEnable;
		private boolean needClientAuth;
		
		private int sslPort;
		private File keystoreFile;
		private String keystoreType;
		private char[] keystorePass;
		private char[] keyPass;
		
		public boolean getSSLEnable(){
			return sslEnable;
		}
		public int getSSLPort(){
			return sslPort;
		}
		public File getKeystoreFile(){
			return keystoreFile;
		}
		public String getKeystoreType(){
			return keystoreType;
		}
		public char[] getKeystorePass(){
			return keystorePass;
		}
		public char[] getKeyPass(){
			return keyPass;
		}
		public boolean getNeedClientAuth(){
			return needClientAuth;
		}
	}

	private static int vHostNumber;
	private static int connectionTimeout;	//单位:毫秒
	private static DSessionTable[] sessionTable;
	private static DApplication[] application;	//会话间的全局通信
	private static DCommand[] command;
	private static AbstractMap<File,DqmItface>[] dqmTable;	//编译表，如果是编译过的文件，则存放于本表中、防止再次编译
	private static AbstractMap<String,StaticPage.Entry>[] staticPageTable;
	/**
	 * This array is public, unlike the other per-host arrays. A slot stays null for a host that
	 * has no webPath element.
	 */
	public static LibLoader[] libLoader;
	//以下为按虚拟主机设置的参数
	private static String[][] vHostName;
	
	private static String[] webPath;
	private static String[] defaultHttpFile;
	private static int[] maxPostLen;
	/**
	 * The default is one hour in milliseconds, 3,600,000, and it is used when clearTimeoutSession
	 * is absent.
	 */
	private static long clearTimeoutSession=60000*60;
	/**
	 * The default is seven days, 604,800,000 ms, which still fits in int arithmetic before it is
	 * widened to long.
	 */
	private static long clearDhtmlInstance=24*60*60*1000*7;
	private static long httpThreadTimeOut;	//http线程超时时间
	private static boolean needClearDhtmlInstance;
	
	private static boolean needSaveLogs;
	private static File systemLogFile;

	private static boolean[] listFile;
	private static boolean[] needPassword;
	private static boolean[] needRedirect;
	private static boolean[] needCompress;
	private static boolean[] autoCompile;
	
	public static boolean enableHttp;
	private static int coreConnectionNumber;
	private static int maxConnectionNumber;
	private static int maxServerUnavailableNumber;
	public static int maxPCNumber;
	private static int threadPriority;
	private static int logBufSize;
	private static int logFileMaxSize;
	private static String[] dhtmlExtName;
	private static CheckServerPSW[] checkServerPSW;
	private static RequestRedirect[] requestRedirect;
	/**
	 * This single instance is final and shared; only its fields change.
	 */
	public static final SSLData sslData=new SSLData();
	
	/**
	 * Holds the files currently being compiled. Every access goes through the lock in the two
	 * methods below.
	 */
	private static final Set<File> compileTable=new HashSet<File>();	//编译中表

	/*
	 * 检查指定的文件是否已处于编译状态；
	 * 如没有处于编译中，则登记当前指定文件为编译中，
	 * 防止多个客户同时发起编译同一个文件时重复编译。
	 */
	public static boolean isAlreadCompile(File f_http_file){	//检查指定的文件是否正在编译中
		// The check and the insertion happen under one lock, so of several callers racing on the
		// same file, only the first gets false. That caller must call compileOver afterwards, or
		// the file stays marked as compiling.
		synchronized(compileTable){
			if(compileTable.contains(f_http_file)) return true;
			else compileTable.add(f_http_file);
			return false;
		}
	}
	/*
	 * 编译完成后，把指定的文件从正在编译表中删除；
	 */
	public static void compileOver(File f_http_file){	//编译表中的编译完成后删除它
		// Removing a file that is not in the set does nothing.
		synchronized(compileTable){
			compileTable.remove(f_http_file);
		}
	}
}
