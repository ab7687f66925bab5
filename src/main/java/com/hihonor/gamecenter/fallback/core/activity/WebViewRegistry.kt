/*
 * Keeps at most one WebView entry per game package name, with a start count used as a reference
 * count. Callers register an entry once, then move its count with incrementCount and
 * decrementCount. isLastReference and removeIfUnused both read that count. scheduleUnregister
 * removes an entry by its session through TaskRunner rather than by package name.
 */
package com.hihonor.gamecenter.fallback.core.activity

import com.hihonor.gamecenter.fallback.core.session.Session
import com.hihonor.gamecenter.fallback.core.utils.TaskRunner
import com.hihonor.gamecenter.gamesdk.sdk.logger.SDKLog
import java.util.concurrent.ConcurrentHashMap

object WebViewRegistry {
    /**
     * Keyed by package name; each value is the bean that was registered first for that package.
     */
    private val webViews = ConcurrentHashMap<String, WebViewBean>()

    /**
     * startCount 不大于 0 时移除子游戏的 WebView 注册信息
     */
    fun removeIfUnused(packageName: String) {
        val webViewBean = webViews[packageName]
        // Removes the entry only when its count is zero or below; a package with no entry is left
        // as is.
        if (webViewBean != null && webViewBean.startCount <= 0) {
            removeBean(packageName)
        }
    }

    /**
     * 根据 session 注销 WebView 实例
     * @param session 要注销的 WebView 对应的 session
     */
    private fun unregisterBySession(session: Session) {
        // 1. 通过 session 找到对应的 packageName
        val packageName = if (webViews.size > 0) {
            // Linear scan by Session equality; if several packages share the session, only the
            // first match found is removed.
            webViews.entries.firstOrNull { it.value.session == session }?.key
        }else null

        // 2. 如果找到，则移除注册信息
        if (packageName != null) {
            val remove = removeBean(packageName)
            SDKLog.d("WCR","remove webview register $remove")
        }
    }

    // 增加计数
    fun incrementCount(packageName: String) {
        webViews[packageName]?.let {
            // Mutates the shared bean in place, so anyone holding this bean sees the new count;
            // the put then stores the same instance again.
            it.startCount++
            webViews[packageName] = it
            SDKLog.d("WCR","increase:${it.startCount}")
        }
    }

    fun isLastReference(packageName: String): Boolean {
        val webViewBean = getBean(packageName)
        // No entry, or a count of 0 or 1, gives true; a count of 2 gives false.
        return (webViewBean == null || webViewBean.startCount <= 1)
    }

    // 减少计数
    fun decrementCount(packageName: String) {
        webViews[packageName]?.let {
            // The count never goes below zero, so extra decrements are ignored.
            if (it.startCount > 0) {
                it.startCount--
                webViews[packageName] = it
                SDKLog.d("WCR","decrease:${it.startCount}")
            }
        }
    }

    /**
     * 注册子游戏 wv 的信息
     */
    fun register(packageName: String, webViewBean: WebViewBean) {
        // The first registration wins: a later call for the same package keeps the old bean and
        // drops the new one, including its session and listener.
        if (webViews[packageName] == null) {
            putBean(packageName,webViewBean)
        }
    }

    private fun putBean(packageName: String, webViewBean: WebViewBean) {
        webViews[packageName] = webViewBean
    }

    private fun removeBean(packageName: String): Boolean {
        return webViews.remove(packageName) != null
    }

    fun scheduleUnregister(session: Session) {
        TaskRunner.execute {
            unregisterBySession(session)
        }
    }
    
    fun getBean(packageName: String):WebViewBean? {
        return webViews[packageName]
    }
    
}
