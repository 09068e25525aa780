/*
 * Starts the web server: the constructor loads the web configuration, starts background daemon
 * threads and builds the worker queues, then main opens an SSL listener, a plain HTTP listener or
 * both, each on its own thread. Every accepted socket goes to processRequest, which hands it to an
 * idle worker, a newly named worker, a fallback ServerUnavailable worker, or closes it. The static
 * queues and limits are shared by all listener threads, so they must be filled before any listener
 * starts, which main ensures by constructing StartServer first.
 */
package com.fenbenia;

import com.fenbenia.region.VersionItface;
import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.ClearDhtmlInstance;
import com.fenbenia.webserver.ClearTimeoutSession;
import com.fenbenia.webserver.Connector;
import com.fenbenia.webserver.Main;
import com.fenbenia.webserver.ServerUnavailable;
import com.fenbenia.webserver.ThreadCalGMTDate;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.xml.sax.SAXParseException;

// 开启Web服务
public class StartServer {

	/**
	 * Number of workers created up front in the constructor, read from configuration.
	 */
	private static int coreConnection;

	/**
	 * Upper bound on HTTP workers; also the capacity of idleWorkers and the plain socket's accept
	 * backlog.
	 */
	private static int maxConnection;

	/**
	 * Number of ServerUnavailable workers created at startup and the capacity of idleErrWorkers.
	 */
	private static int maxServerUnavailable;

	/**
	 * Message source for console output; it is null until the constructor sets it.
	 */
	private static VersionItface lg;

	public static PriorityBlockingQueue<Main> idleWorkers;

	/**
	 * Fallback workers that processRequest uses only when no idle worker and no spare thread name
	 * is left.
	 */
	public static ArrayBlockingQueue<ServerUnavailable> idleErrWorkers;
		
	/**
	 * Names for non-core workers; processRequest takes one name for each extra worker it creates.
	 */
	public static ArrayBlockingQueue<String> httpThreadsNamePool;

	public static void main(String args[]) {
		try {
			StartServer startServer;
			
			// Must run before anything reads lg or the queues, because the constructor is what
			// fills them.
			startServer = new StartServer();

			// With neither SSL nor plain HTTP enabled there is nothing to listen on, so startup
			// ends here.
			if (!WebSystem.getSSLData().getSSLEnable() && !WebSystem.enableHttp) {
				System.err.println(lg.getE_StartServer(3));
				System.exit(0);
			}

			// 创建一个socket连接，监听SSL连接请求
			if (WebSystem.getSSLData().getSSLEnable()) {
				ServerSocket tempSkt = null;

				try {
					tempSkt = new Connector().getSSLServer();
				} catch (BindException e) {
					System.err.println(lg.getE_StartServer(1) + "(" + WebSystem.getSSLData().getSSLPort() + ")");
					System.exit(0);
				}

				// Copied into a local that is never reassigned so the anonymous thread can capture
				// it; the BindException path exits, so it is not null here.
				ServerSocket sslSkt = tempSkt;
				
				new Thread("listenHttpsThread") {
					public void run() {
						// Catching every exception inside the loop keeps one failed accept or
						// dispatch from ending the listener.
						while (true) {
							try {
								// 建立连接并获取InputStream与OutputStream
								// 创建服务器线程处理请求
								// 等待下一个请求处理完成后，循环再等待
								startServer.processRequest(sslSkt.accept(), true);
							} catch (Exception e) {
								e.printStackTrace();
								System.err.println("(Code:E002x0002)" + e);
							}
						}
					}
				}.start();
				
				System.out.println(lg.getI_StartServer(0) + "\"" + WebSystem.getSSLData().getSSLPort() + "\"(SSL)");
			}

			// 创建一个socket连接，监听普通HTTP连接请求
			if (WebSystem.enableHttp) {
				ServerSocket tempSkt = null;

				try {
					// maxConnection also serves as the backlog, the length of the queue of pending
					// connections.
					tempSkt = new ServerSocket(WebSystem.getPort(), maxConnection);
				} catch (BindException e) {
					System.err.println(lg.getE_StartServer(2) + "(" + WebSystem.getPort() + ")");
					System.exit(0);
				}

				ServerSocket normalSkt = tempSkt;
				
				new Thread("listenHttpThread") {
					public void run() {
						while (true) {
							try {
								// 建立连接并获取InputStream与OutputStream
								// 创建服务器线程处理请求
								// 等待下一个请求处理完成后，循环再等待
								startServer.processRequest(normalSkt.accept(), false);
							} catch (Exception e) {
								e.printStackTrace();
								System.err.println("(Code:E002x0003)" + e);
							}
						}
					}
				}.start();
				
				System.out.println(lg.getI_StartServer(0) + "\"" + WebSystem.getPort() + "\"");
			}

			System.out.println(lg.getI_StartServer(5) + "\"" + coreConnection + "\"");
			System.out.println(lg.getI_StartServer(2) + "\"" + maxConnection + "\"");
			System.out.println(lg.getI_StartServer(3) + "\"" + maxServerUnavailable + "\"");
			
			if (WebSystem.getNeedSaveLogs()) {
				System.out.println(lg.getI_StartServer(4) + lg.getEnable());
			}else{
				System.out.println(lg.getI_StartServer(4) + lg.getDisable());
			}
		} catch (SAXParseException e) {
			// Reports the line and column of a parse failure raised during setup, then exits with
			// status 1.
			e.printStackTrace();
			System.err.println("(Code:E002x0004)(errorLineNumber: "+e.getLineNumber()+", errorColumnNumber: "+e.getColumnNumber()+")" + e);
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("(Code:E002x0001)" + e);
			System.exit(1);
		}
	}

	public StartServer() throws Exception {		
		// 初始化WEB配置
		WebSystem.initWebconfig();
		System.getProperties().put("file.encoding", WebSystem.getDataEnc());
		
		lg = WebSystem.getLg();
		
		// The bound is inclusive: a value of 2 prints the paths for indexes 0, 1 and 2.
		for (int i = 0; i <= WebSystem.getVHostNumber(); i++) {
			System.out.println(lg.getI_StartServer(1) + "\"" + WebSystem.getWebPath(i) + "\"");
		}
		
		// 设置当前线程的优先级
		Thread.currentThread().setPriority(WebSystem.getThreadPriority() + 2);
		
		// 启动更新GMT线程
		ThreadCalGMTDate threadCalGMTDate = new ThreadCalGMTDate();
		// With +2 and -2 applied to the configured priority, both results must stay within
		// Thread's 1 to 10 range, otherwise setPriority throws and startup fails through main's
		// catch.
		threadCalGMTDate.setPriority(WebSystem.getThreadPriority() - 2);
		// Daemon threads do not keep the JVM running on their own.
		threadCalGMTDate.setDaemon(true);
		threadCalGMTDate.start();
		
		// 启动清除会话线程
		Thread clearTimeoutSession = new Thread(new ClearTimeoutSession(), "clearTimoutSession");
		clearTimeoutSession.setPriority(WebSystem.getThreadPriority() - 2);
		clearTimeoutSession.setDaemon(true);
		clearTimeoutSession.start();
		
		// 启动清除DhtmlInstance线程
		if (WebSystem.getNeedClearDhtmlInstance()) {
			Thread clearDhtmlInstance = new Thread(new ClearDhtmlInstance(), "clearDhtmlInstance");
			clearDhtmlInstance.setPriority(WebSystem.getThreadPriority() - 2);
			clearDhtmlInstance.setDaemon(true);
			clearDhtmlInstance.start();
		}
		
		maxServerUnavailable = WebSystem.getMaxServerUnavailableNumber();
		// The queue must exist before the loop below runs; its capacity equals the number of
		// instances created.
		idleErrWorkers = new ArrayBlockingQueue<ServerUnavailable>(maxServerUnavailable);
		
		// 创建处理服务器不可用情况的线程
		for (int i = 0; i < maxServerUnavailable; i++) {
			new ServerUnavailable("serverUnavailableThread-" + i);
		}
		
		maxConnection = WebSystem.getMaxConnectionNumber();
		coreConnection = WebSystem.getCoreConnectionNumber();
		idleWorkers = new PriorityBlockingQueue<Main>(maxConnection);
		
		// 首先创建核心连接数的空闲线程
		for (int i = 0; i < coreConnection; i++) {
			// Core workers are named coreHttpThread-1 up to coreHttpThread-N, where N is the
			// configured core count.
			new Main("coreHttpThread-" + (i + 1));
		}

		// 其次用非核心线程数创建线程名池
		if (maxConnection - coreConnection > 0) {
			// Example: a maximum of 100 and a core count of 20 give 80 names, commHttpThread-1 to
			// commHttpThread-80.
			httpThreadsNamePool = new ArrayBlockingQueue<String>(maxConnection - coreConnection);
			for (int i = 0; i < (maxConnection - coreConnection); i++) {
				httpThreadsNamePool.put("commHttpThread-" + (i + 1));
			}
		}else{
			// An empty one-slot queue lets poll in processRequest return null instead of failing
			// on a null field.
			httpThreadsNamePool = new ArrayBlockingQueue<String>(1);
		}
	}
	
	/**
	 * Dispatch order: an idle worker first, then a new Main named from the pool, then a
	 * ServerUnavailable worker, and otherwise the socket is closed with no response.
	 */
	private void processRequest(Socket incoming, boolean isSSL) throws Exception {
		Main worker;
		String tempThreadName;
		ServerUnavailable SUWorker;
		
		// 设置超时时间
		incoming.setSoTimeout(WebSystem.getConnectionTimeout());
		
		if ((worker = idleWorkers.poll()) == null) {
			if ((tempThreadName = httpThreadsNamePool.poll()) != null) {
				new Main(tempThreadName, incoming);
			}else if((SUWorker = idleErrWorkers.poll()) != null){
				// 调用空闲工作线程处理请求
				SUWorker.processRequest(incoming);
			}else{ //没有可用的工作线程时直接关闭连接
				incoming.close();
			}
		}else{
			worker.processRequest(incoming, isSSL);
		}
	}

}
