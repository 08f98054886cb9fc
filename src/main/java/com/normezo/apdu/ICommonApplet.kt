/*
 * Declares the operations a card-applet backend offers: activating an applet by aid, reading the
 * CPLC and a city code, and querying install and activation state of applets by aid.
 */
package com.normezo.apdu

interface ICommonApplet{
    /**
     * 激活指定aid的卡片。
     *@param aid 要激活的卡片aid
     */
    fun activateCard(aid:String, isDefault:Boolean)

    /**
     * 返回cplc
     */
    fun getCplc():String

    fun getLingNanTongCityCode():String

    /**
     * 获取所有AppletState,但是由于TLV数据解析不稳定，所以废弃掉
     */
    @Deprecated("TLV数据解析不稳定")
    fun getAppletsState():List<AppletState>

    /**
     * 获取单个AppletState
     * @param aid Applet aid
     */
    fun getAppletState(aid:String):AppletState

    /**
     * Takes the aids to query explicitly; the overload without arguments is deprecated.
     */
    fun getAppletsState(aids:List<String>):List<AppletState>

    fun isInstalled(aid:String):Boolean

    /**
     * Nullable, so callers must handle getting no AppletState back.
     */
    fun getActiveApplet(): AppletState?
}
