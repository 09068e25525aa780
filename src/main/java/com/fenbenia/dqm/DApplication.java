/*
 * Keeps name-to-object values shared by all pages in one map. Every method is synchronized on this
 * instance, so updates from concurrent requests never interleave.
 */
package com.fenbenia.dqm;

import com.fenbenia.systemfile.WebSystem;

import java.util.HashMap;
import java.util.Map;

// 服务器中所有页面都可以访问的共享值
public class DApplication implements DApplicationItface
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DApplicationItface#getAttribute(java.lang.String)
	 */
	public synchronized Object getAttribute(String name)
	{
		return applicationMap.get(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DApplicationItface#setAttribute(java.lang.String,
	 * java.lang.Object)
	 */
	public synchronized void setAttribute(String name, Object value)
	{
		// A null name is rejected with a localized message. A null value deletes the name instead
		// of being stored, so getAttribute returns null only for absent names.
		if (name == null)
			throw new IllegalArgumentException(WebSystem.getLg().getE_D_DApplication(0));
		if (value == null)
		{
			removeAttribute(name);
			return;
		}
		applicationMap.put(name, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.DApplicationItface#removeAttribute(java.lang.String)
	 */
	public synchronized void removeAttribute(String name)
	{
		applicationMap.remove(name);
	}

	// 取得存在 Application object 的数量。
	public synchronized int getApplicationCount()
	{
		return applicationMap.size();
	}

	// 清除所有 application
	public synchronized void clearAllApplication()
	{
		applicationMap.clear();
	}

	// application map
	private Map<String, Object> applicationMap = new HashMap<String, Object>();

}
