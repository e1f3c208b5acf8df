/*
 * Bean for one payment request, filled from the page's JSON in MPosUtils and read getter by getter
 * to build the pay Bundle. Besides order number, operator, amount, phone and the billsMID/billsTID
 * pair, it holds authNo, finAuthNo, finMerOrderId, preAuthFinOrderId and a result string that this
 * code never reads. It also offers a lazily created shared instance through getInstance.
 */
package com.elvazo.mpos;

public class ServiceManager {
    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static ServiceManager instance = null;

    private String result;

    public String getFinAuthNo() {
        return finAuthNo;
    }

    public void setFinAuthNo(String finAuthNo) {
        this.finAuthNo = finAuthNo;
    }

    public String getFinMerOrderId() {
        return finMerOrderId;
    }

    public void setFinMerOrderId(String finMerOrderId) {
        this.finMerOrderId = finMerOrderId;
    }

    public String getPreAuthFinOrderId() {
        return preAuthFinOrderId;
    }

    public void setPreAuthFinOrderId(String preAuthFinOrderId) {
        this.preAuthFinOrderId = preAuthFinOrderId;
    }

    private String finAuthNo, finMerOrderId, preAuthFinOrderId;

    public String getAuthNo() {
        return authNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo;
    }

    private String authNo;

    /**
     * Synchronized so two threads making the first call concurrently still receive the same
     * object.
     */
    public synchronized static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    private String orderNo;
    private String operatorID;

    public String getBillsMID() {
        return billsMID;
    }

    public void setBillsMID(String billsMID) {
        this.billsMID = billsMID;
    }

    public String getBillsTID() {
        return billsTID;
    }

    public void setBillsTID(String billsTID) {
        this.billsTID = billsTID;
    }

    /**
     * An object built through the constructor holds empty strings here rather than null until a
     * value is assigned.
     */
    private String billsMID = "";
    private String billsTID = "";
    /**
     * Kept as a string and passed to the SDK unchanged; nothing here parses or formats it.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone;
    }

    private String consumerPhone;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
