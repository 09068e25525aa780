/*
 * Exposes administrative operations on one host's runtime state, chosen by the host number given
 * at construction. It counts and clears shared application values, sessions, page instances,
 * static page caches and loaded classes, and it reads the in-memory log. Each method looks the
 * host's table up through WebSystem on every call instead of holding it, so it acts on whatever
 * table is current. init stores the authenticated user name that getAuthUser returns.
 */
package com.fenbenia.dqm;

import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.LibLoader;
import com.fenbenia.webserver.StaticPage;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Set;

/**
 * 只有command引用上相应的物理文件才能给此类的实例初始化, 同时command还必须要认证才可允许访问此类的方法
 * 
 */
public class DCommand
{

	// 请求Host的序号
	private int requestHostNumber;

	public DCommand(int irequestHostNumber)
	{
		requestHostNumber = irequestHostNumber;
	}

	// 通过验证的用户名
	private String authUser;

	public void init(String iauthUser)
	{
		authUser = iauthUser;
	}

	/**
	 * 取得控制台用户名（通过验证的用户名）
	 */
	public String getAuthUser()
	{
		return authUser;
	}

	/**
	 * 取得当前系统动态页面的擴展名
	 */
	public String getDhtmlExtName()
	{
		return WebSystem.getDhtmlExtName(requestHostNumber);
	}

	/**
	 * 清除所有被装载了的类
	 * 
	 * @return true 清除成功
	 */
	public boolean clearAllLoadedClass()
	{
		// 重新初始化loader
		try
		{
			// Replacing the host's loader drops every class it loaded. If building the new one
			// fails with MalformedURLException, the old loader stays and false is returned.
			WebSystem.libLoader[requestHostNumber] = new LibLoader(requestHostNumber);
		}
		catch (MalformedURLException ex)
		{
			return false;
		}
		return true;
	}

	/**
	 * 取得Application Object的记录数
	 */
	public int getApplicationCount()
	{
		return WebSystem.getApplication(requestHostNumber).getApplicationCount();
	}

	/**
	 * 删除所有application中的记录
	 */
	public void clearAllApplication()
	{
		WebSystem.getApplication(requestHostNumber).clearAllApplication();
	}

	/**
	 * 取得sesion database的记录条数
	 */
	public int getSessionCount()
	{
		return WebSystem.getSessionTable(requestHostNumber).sessionTable.size();
	}

	/**
	 * 删除所有sesionInfomation中的记录
	 */
	public void clearAllSession()
	{
		WebSystem.getSessionTable(requestHostNumber).sessionTable.clear();
	}

	/**
	 * 取得动态页面的实例化数
	 */
	public int getDhtmlInstanceCount()
	{
		return WebSystem.getDqmTable(requestHostNumber).size();

	}

	/**
	 * 清空所有类的动态实例
	 */
	public void clearAllDhtmlInstance()
	{
		WebSystem.getDqmTable(requestHostNumber).clear();
	}

	/**
	 * 清空一个动态页面的实例
	 * 
	 * @param http_file
	 *            要删除实例的路径,为根路径
	 * @return false 删除失败,指定文件不存在或未必实例化
	 */
	public boolean clearDhtmlInstance(String http_file)
	{
		// The path is appended to the host's web root, and the instance table is keyed by File, so
		// "/a/page" looks up webPath + "/a/page". A path without a leading slash is refused.
		if (!http_file.startsWith("/"))
			return false;
		File f_http_file = new File(WebSystem.getWebPath(requestHostNumber) + http_file);
		// remove returns null when no instance is stored for that file.
		if (WebSystem.getDqmTable(requestHostNumber).remove(f_http_file) == null)
			return false;
		return true;
	}

	/**
	 * 取得静态缓存页面数
	 * 
	 * @return 静态缓存页面数
	 */
	public int getStaticPageCount()
	{
		return WebSystem.getStaticPageTable(requestHostNumber).size();
	}

	/**
	 * 清除全部静态页面缓存
	 */
	public void clearAllStaticPage()
	{
		WebSystem.getStaticPageTable(requestHostNumber).clear();
	}

	/**
	 * 清除单个静态页面缓存
	 * 
	 * @param staticPageId
	 *            静态页面缓存的ID
	 * @return true 成功清除 false没有此静态页面
	 */
	public boolean clearStaticPage(String staticPageId)
	{
		if (staticPageId == null)
			return false;
		if (WebSystem.getStaticPageTable(requestHostNumber).remove(staticPageId) == null)
			return false;
		return true;
	}

	/**
	 * 取得所有的静态页面ID列表
	 * 
	 * @return 所有已静态化文件的ID列表
	 */
	public String[] getAllStaticID()
	{
		Set<String> set = WebSystem.getStaticPageTable(requestHostNumber).keySet();
		// 集合转换为数组outList；
		return set.toArray(new String[0]);
	}

	/**
	 * 取得静态化页面的文件名
	 * 
	 * @param staticPageId
	 * @return 文件名
	 */
	public String getStaticPageFileName(String staticPageId)
	{
		StaticPage.Entry se = WebSystem.getStaticPageTable(requestHostNumber).get(staticPageId);
		if (se == null)
			return null;
		return se.getStaticPageFileName();
	}

	/**
	 * 重新初始化当前HOST, 删除所有缓存、Session、加载过的Dhtml实例
	 */
	public void resetHost()
	{
		// Clears application values, page instances, the class loader, sessions and static page
		// caches in turn. Only the loader step can fail, and its result is ignored here.
		clearAllApplication();
		clearAllDhtmlInstance();
		clearAllLoadedClass();
		clearAllSession();
		clearAllStaticPage();
	}

	/**
	 * 取得服务器运行的日志 (LogUnit的内存缓存中所有的日志纪录)
	 * 
	 * @param psw
	 *            管理控制台的密码
	 * @return null密码错误 String 日志
	 */
	public String getLogBuf(String psw)
	{
		// The log is returned only when psw equals the system password. A null psw fails the
		// comparison and yields null.
		if (WebSystem.getSystemPsw().equals(psw))
			return LogUnit.logBuf.toString();
		else
			return null;
	}

}
