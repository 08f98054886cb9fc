/*
 * Declares the client calls to a bus-card payment web service: captcha sending and checking,
 * protocol agreement, city and installed-card listing, invoices, and uploading and reading
 * transactions. Every call returns a PayResponse wrapping its payload, with Unit where only the
 * outcome matters.
 */
package com.normezo.pay.web

import com.normezo.apdu.City
import com.normezo.apdu.TransEntity
import com.normezo.nfc.web.PayResponse

interface INormezoWebApi {

    fun sendCaptcha(userId: String, phoneNumber:String): PayResponse<VerifyCodeEntity>

    fun verifyCaptcha(userId: String, phoneNumber: String, captcha: String): PayResponse<Unit>

    fun agreeProtocol(id: Long, appCode: String): PayResponse<String>

    fun getInstalledBusCards(deviceId: String, cityCode: String?): PayResponse<List<CityInfoEntity>>

    /**
     * 获取城市列表（带卡片状态）。
     *@param deviceId 设备id
     *@param longitude 地图坐标经度
     *@param latitude 地图坐标纬度
     *@param appCode 城市code
     */
    fun getAvailableCitiesWithStatus(deviceId: String, longitude: Double?, latitude: Double?, appCode: String?):PayResponse<List<CityInfoEntity>>

    /**
     * @see getAvailableCitiesWithStatus
     */
    @Deprecated("该方法中 CityInfoEntity 实体类中缺少 cardStatus 字段", replaceWith = ReplaceWith("getAvailableCitiesWithStatus"))
    fun getAvailableCities():PayResponse<List<CityInfoEntity>>

    /**
     * Deprecated with an empty message, so no replacement is named, as with unbindingBusCard
     * below.
     */
    @Deprecated("")
    fun bindingBusCard(userId: String, city: City, deviceType: Int, openTime: Long, sn: String, deviceId: String, cardNumber: String): PayResponse<BindingCardEntity>
    @Deprecated("")
    fun unbindingBusCard(userId: String, deviceId: String, cardId: String):PayResponse<Unit>

    fun getPhoneNumber(userId: String):PayResponse<String>

    fun getNotices(): PayResponse<List<NoticesEntity>>

    fun postBusCardInvoice(appCode: String, invoice: BusCardInvoiceEntity):PayResponse<String>

    /**
     * The payload type is nullable, so a response may carry no invoice.
     */
    fun getBusCardInvoice(cardName: String, appCode: String):PayResponse<BusCardInvoiceEntity?>

    /**
     * Sends a list of TransEntity records for one card number in one city.
     */
    fun uploadTransactions(userId: String, city: City, cardNumber: String, trans: List<TransEntity>):PayResponse<Unit>

    fun getProtocol(appCode: String, actionType: String):PayResponse<ProtocolEntity>

    fun getCityInfo(city: City): PayResponse<CityInfoEntity>

    /**
     * Both next and the returned list are nullable, so callers must handle a response without a
     * list as well as an empty one.
     */
    fun getTransactionsRecord(userId: String, city: City, cardNumber: String, type: Int, next: Long?, limit: Int): PayResponse<List<TransEntity>?>

}
