/*
 * Stores one session's attributes in a map and notifies values implementing
 * DSessionBindingListener when they are bound or unbound. DSessionTable creates instances and
 * updates the public isNewSession and lastAccessedTime fields on each lookup. thisTimeOut holds
 * the timeout in milliseconds, while the interval methods work in seconds. invalidate unbinds
 * every attribute and then removes the session from its host's table.
 */
package com.fenbenia.dqm;

import com.fenbenia.dqm.event.DSessionBindingEvent;
import com.fenbenia.dqm.event.DSessionBindingListener;
import com.fenbenia.systemfile.WebSystem;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器SESSION储存类<br>
 * 即储存数据用类<br>
 * 此处为单个信息类，信息列表类为DSessionTable
 */
public class DSession implements DSessionItface {
    /**
     * 服务器SESSION信息Session
     * @param irequestHostNumber 当前主机编号
     * @param isessionID 此SESSION的ID串
     * @param icreationTime 创建时间
     * @param ithisTimeOut 默认过期时间(SESSION)
     */
    public DSession(final int irequestHostNumber, final String isessionID, final long icreationTime, final int ithisTimeOut) {
        this.requestHostNumber=irequestHostNumber;
        this.sessionID=isessionID;
        this.creationTime=icreationTime;
        this.lastAccessedTime=this.creationTime;
        this.thisTimeOut=ithisTimeOut;
    }

    /**
     * 设置Session信息
     * @param name session信息的键
     * @param value session信息的值
     */
    public synchronized void setAttribute(final String name, final Object value) {
        // A null name is rejected. A null value acts as removeAttribute, so listeners get
        // valueUnbound and no null is stored.
        if (name==null) {
            throw new IllegalArgumentException(WebSystem.getLg().getE_D_DSession(0));
        }
        if (value==null) {
            this.removeAttribute(name);
            return;
        }
        // The new value is notified before it is stored and the replaced value after, so an old
        // listener is told only once the new value is in place; the same object set again stays
        // bound and is not told it was unbound.
        if (value instanceof DSessionBindingListener) {
            ((DSessionBindingListener)value).valueBound(new DSessionBindingEvent(this,name,value));
        }
        Object oldObject=this.sessionMap.put(name,value);
        if (oldObject!=value && oldObject instanceof DSessionBindingListener) {
            ((DSessionBindingListener)oldObject).valueUnbound(new DSessionBindingEvent(this,name));
        }
    }

    /**
     * 得到Session信息
     * @param name session信息的键
     * @return session信息的值，若无此name则返回null值
     */
    public synchronized Object getAttribute(final String name) {
        return this.sessionMap.get(name);
    }

    /**
     * 移除Session信息
     * @param name session信息的键
     */
    public synchronized void removeAttribute(final String name) {
        Object value=sessionMap.remove(name);
        if (value==null) {
            return;
        }
        if (value instanceof DSessionBindingListener) {
            ((DSessionBindingListener)value).valueUnbound(new DSessionBindingEvent(this,name,value));
        }
    }

    /**
     * 得到创建Session的时间
     * @return 创建Session的时间
     */
    public long getCreationTime() {
        return this.creationTime;
    }

    /**
     * 得到最近访问过Session的时间
     * @return 最近访问过Session的时间
     */
    public long getLastAccessedTime() {
        return this.lastAccessedTime;
    }

    /**
     * 设置此Session的失效秒数
     * @param interval 设置失效秒数
     */
    public void setMaxInactiveInterval(final int interval) {
        // Seconds are stored as milliseconds, so 1800 becomes 1800000. Values above 2147483
        // seconds do not fit in the int field.
        this.thisTimeOut=interval*1000;
    }

    /**
     * 得到此Session的失效秒数
     * @return 此Session的失效秒数
     */
    public int getMaxInactiveInterval() {
        // Integer division truncates, so a millisecond timeout of 1500 reads back as 1.
        return this.thisTimeOut/1000;
    }

    /**
     * 是否是新的Session
     * @return 是否是新的Session
     */
    public boolean isNew() {
        return this.isNewSession;
    }

    /**
     * 得到Session的ID串
     * @return Session的ID串
     */
    public String getId() {
        return this.sessionID;
    }

    /**
     * 删除此Session中所有信息，并将其从SESSION表中移除
     */
    public synchronized void invalidate() {
        this.delSessionAllItem();
        // Runs under this session's lock. The table entry is keyed by this ID, so the next
        // getSession with it creates a new session.
        WebSystem.getSessionTable(this.requestHostNumber).sessionTable.remove(this.sessionID);
    }

    /**
     * 删除此Session中所有信息
     */
    public void delSessionAllItem() {
        // Keys are copied first because removeAttribute changes the map during the loop. Iterating
        // the key set directly would throw ConcurrentModificationException.
        Object[] objKey=this.sessionMap.keySet().toArray();
        for (int i=0;i<objKey.length;i++) {
            this.removeAttribute(objKey[i].toString());
        }
    }

    /**
     * 所有数据存储的表量
     */
    private final Map<String, Object> sessionMap=new HashMap<String, Object>();

    /**
     * 当前主机编号
     */
    private final int requestHostNumber;

    /**
     * 此SESSION ID串
     */
    private final String sessionID;

    /**
     * 是否是新的Session
     */
    public boolean isNewSession=true;

    /**
     * 创建时间
     */
    private final long creationTime;

    /**
     * 最后访问时间
     */
    public long lastAccessedTime;

    /**
     * 此Session超时毫秒数
     */
    public int thisTimeOut;

}
