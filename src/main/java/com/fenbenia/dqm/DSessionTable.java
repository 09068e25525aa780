/*
 * Keeps one host's sessions in a synchronized map keyed by random UUID strings. getSession returns
 * the stored session while its timeout has not passed, marking it not new and refreshing its
 * access time. Otherwise it creates and stores a new session with a fresh ID. A non-negative
 * allowedMaxNumber caps the table by clearing it entirely once it grows past the limit.
 */
package com.fenbenia.dqm;

import com.fenbenia.systemfile.WebSystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 服务器SESSION列表类
 */
public class DSessionTable {

    /**
     * 服务器SESSION列表保存类
     * @param irequestHostNumber 当前主机编号
     * @param idefaultSessionTimeOut Session默认过期时间（毫秒）
     * @param iallowedMaxNumber SESSION允许最大个数，小于0时不限制
     */
    public DSessionTable(final int irequestHostNumber, final int idefaultSessionTimeOut, final int iallowedMaxNumber) {
        this.requestHostNumber=irequestHostNumber;
        this.defaultSessionTimeOut=idefaultSessionTimeOut;
        this.allowedMaxNumber=iallowedMaxNumber;
        if (this.allowedMaxNumber<0) {
            this.sessionTable=Collections.synchronizedMap(new HashMap<String, DSession>());
        }else {
           // With load factor 1, the capacity is kept above the peak of allowedMaxNumber+1
           // entries: 10 gives 13, and 11 also gives 13.
           if (this.allowedMaxNumber%2==0) {
               this.sessionTable=(Collections.synchronizedMap(new HashMap<String, DSession>(this.allowedMaxNumber+3,1)));
           }else {
               this.sessionTable=(Collections.synchronizedMap(new HashMap<String, DSession>(this.allowedMaxNumber+2,1)));
           }
        }
    }

    /**
     * 此SESSION是否已有创建，若没有创建新SESSION并加入SESSION表中
     * @param sessionID 此SESSION的ID串
     * @return DSession主信息对象
     */
    public DSession getSession(final String sessionID) {
        // synchronizedMap locks on the map itself, so holding this lock makes the lookup, expiry
        // check and insertion one atomic step.
        synchronized(this.sessionTable) {
            DSession session=this.sessionTable.get(sessionID);
            //发现没有相应SESSION信息
            if (session==null) {
                session=this.createNewSession();
            }
            else {
                //发现时间已经超过，请求新的SESSION信息
                if (session.lastAccessedTime+session.thisTimeOut<System.currentTimeMillis()) {
                    //从表中删除原SESSION信息
                    // Its attributes are unbound first, as the timed sweep does.
                    session.delSessionAllItem();
                    this.sessionTable.remove(sessionID);
                    // An expired session is replaced under a new ID, not the one asked for. For
                    // example, last access 1000 plus timeout 1800000 expires once the clock passes
                    // 1801000.
                    session=this.createNewSession();
                }
                //发现原有的SESSION信息
                else {
                    session.isNewSession=false;
                    session.lastAccessedTime=System.currentTimeMillis();
                }
            }
            return session;
        }
    }

    /**
     * 产生新的SESSION信息，并将其放入表中<br>
     * 超过允许最大个数时清空整个表
     * @return 新的SESSION信息
     */
    private DSession createNewSession() {
        // The table is cleared only when its size exceeds the maximum. With maximum 2, it holds 3
        // sessions before the next creation empties it and adds one.
        if (this.allowedMaxNumber>=0&&this.sessionTable.size()>this.allowedMaxNumber) {
            this.sessionTable.clear();
            System.out.println(WebSystem.getLg().getI_D_DSessionTable(0)+this.allowedMaxNumber);
        }
        String tempSessionID;
        //确保某次生成的随机sessionID不会重复
        while (true) {
            // Draws UUIDs until one is not already a key.
            tempSessionID=UUID.randomUUID().toString();
            if (!this.sessionTable.containsKey(tempSessionID)) {
                break;
            }
        }
        DSession session=new DSession(this.requestHostNumber, tempSessionID, System.currentTimeMillis(), this.defaultSessionTimeOut);
        this.sessionTable.put(tempSessionID, session);
        return session;
    }

    /**
     * SESSION信息表，同步化
     */
    public final Map<String, DSession> sessionTable;
    /**
     * 当前主机编号
     */
    private final int requestHostNumber;
    /**
     * Session默认过期时间
     */
    private final int defaultSessionTimeOut;
    /**
     * SESSION允许最大个数
     */
    private final int allowedMaxNumber;
}
