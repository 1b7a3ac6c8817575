/*
 * Holds one order record and fills it from a server JSON object. The constructor reads "id" on its
 * own, then hands the same object to updateByJson, which copies every other field through the
 * setters. updateByJson can be called again later to refresh an existing order, and it keeps the
 * id. Two setters change their input before storing it: setPlayDate strips the " 00:00" part, and
 * setPayCount turns the text "null" into "0.00". The other accessors only store or return their
 * field.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单类
 *
 * */
public class OrderInfo extends ModelBase implements Serializable {
	/**
	 * Fixed value, so serialized orders still match this class as long as the value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = -1122386826647653040L;
	private String sceneryid;
    private String sceneryName;
    private String ticketsId;
    private String ticketsName;
    private String verificationCode;
    private String userId;
    private String userName;
    private String playDate;
    private int quantity;
    private int trueQuantity;
    private int refundQuantity;//已申请退票数量
    private int falseQuantity;
    private String bookingCar;
    private String bookingmobile;
    private String bookingpeople;
    private String bookdate;
    private String feesCount;
    private String payCount;
    private String returnCount;
    private String bonusCount;
    private String bookingType;
    private int mark;
    private int transactionStatus;
    private String cancelReason;
    private String rdate;
    private String yaoqingma;
    private int isdelete;
    private String cancelDate;
    private String id;
    private String secdeclare;
    private String secrulespark;
    private String secrefundticket;
    private String ticketplace;
    private String place;
    private String t_DateLimit;
    private String t_containarticle;
    
    private String logourl;
    /**
     * Reads "id" in its own try block, so a missing or unreadable id only prints a stack trace and
     * leaves id null, while updateByJson still parses the remaining fields. jsonObj must not be
     * null here, because this call has no null check, unlike updateByJson.
     */
    public OrderInfo(JSONObject jsonObj) {
    	try {
			setId(jsonObj.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	updateByJson(jsonObj);
    }
    /**
     * Copies server fields into this order in a fixed sequence and never changes id. All reads
     * share one try block, so the first required key that is missing or of the wrong type raises
     * JSONException and every setter after it is skipped. Those fields keep their earlier values,
     * which are null or 0 on a new object. For example, if "mark" is absent, the fields from
     * sceneryid through bonusCount are updated, while mark, transactionStatus and everything after
     * them keep their old values.
     */
    public void updateByJson(JSONObject jsonObj) {
    	if (jsonObj == null) return;
    	try {
    		// Sets the type held by ModelBase to 1 before any field is read, so it is set even
    		// when parsing fails later.
    		setType(1);
    		setSceneryid(jsonObj.getString("sceneryId"));
    		setSceneryName(jsonObj.getString("sceneryName"));
    		// optString yields an empty string when "logourl" is absent, so this key is optional,
    		// unlike the getString keys around it.
    		setLogourl(jsonObj.optString("logourl"));
    		setTicketsId(jsonObj.getString("ticketsId"));
    		setTicketsName(jsonObj.getString("ticketsName"));
    		setVerificationCode(jsonObj.getString("verificationCode"));
    		setUserId(jsonObj.getString("userId"));
    		setUserName(jsonObj.getString("userName"));
    		setPlayDate(jsonObj.getString("playDate"));
    		// getInt also accepts numeric strings such as "3", and it throws JSONException for
    		// text that is not a number.
    		setQuantity(jsonObj.getInt("quantity"));
    		setTrueQuantity(jsonObj.getInt("trueQuantity"));
    		setFalseQuantity(jsonObj.getInt("falseQuantity"));
    		setBookingCar(jsonObj.getString("bookingCar"));
    		setBookingmobile(jsonObj.getString("bookingmobile"));
    		setBookingpeople(jsonObj.getString("bookingpeople"));
    		setBookdate(jsonObj.getString("bookdate"));
    		setFeesCount(jsonObj.getString("feesCount"));
    		setPayCount(jsonObj.getString("payCount"));
    		setReturnCount(jsonObj.getString("returnCount"));
    		setBonusCount(jsonObj.getString("bonusCount"));
    		setMark(jsonObj.getInt("mark"));
    		setTransactionStatus(jsonObj.getInt("transactionStatus"));
    		setCancelReason(jsonObj.getString("cancelReason"));
    		setRdate(jsonObj.getString("rdate"));
    		setYaoqingma(jsonObj.getString("yaoqingma"));
    		setIsdelete(jsonObj.getInt("isdelete"));
    		setCancelDate(jsonObj.getString("cancelDate"));
    		setSecdeclare(jsonObj.getString("secdeclare"));
    		setSecrulespark(jsonObj.getString("secrulespark"));
    		setSecrefundticket(jsonObj.getString("secrefundticket"));
    		setTicketplace(jsonObj.getString("ticketplace"));
    		setPlace(jsonObj.getString("place"));
    		setT_DateLimit(jsonObj.getString("t_DateLimit"));
    		setT_containarticle(jsonObj.getString("t_containarticle"));
    		// optInt gives 0 when "refundQuantity" is missing or not numeric, so responses without
    		// it still parse. Because it comes last, it is only reached when every earlier
    		// required key was read.
    		setRefundQuantity(jsonObj.optInt("refundQuantity"));
    	}catch (JSONException e){
    		e.printStackTrace();
    	}
    }
    public String getSceneryid() {
        return sceneryid;
    }

    public void setSceneryid(String sceneryid) {
        this.sceneryid = sceneryid;
    }

    public String getSceneryName() {
        return sceneryName;
    }

    public void setSceneryName(String sceneryName) {
        this.sceneryName = sceneryName;
    }

    public String getTicketsId() {
        return ticketsId;
    }

    public void setTicketsId(String ticketsId) {
        this.ticketsId = ticketsId;
    }

    public String getTicketsName() {
        return ticketsName;
    }

    public void setTicketsName(String ticketsName) {
        this.ticketsName = ticketsName;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }    

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPlayDate() {
		return playDate;
	}

	/**
	 * Removes every " 00:00" occurrence, so "yyyy-MM-dd 00:00" is stored as "yyyy-MM-dd", while a
	 * value with any other time keeps that time. playDate must not be null, because replace is
	 * called on it.
	 */
	public void setPlayDate(String playDate) {
		this.playDate = playDate.replace(" 00:00", "");
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getTrueQuantity() {
		return trueQuantity;
	}

	public void setTrueQuantity(int trueQuantity) {
		this.trueQuantity = trueQuantity;
	}
    public int getFalseQuantity() {
		return falseQuantity;
	}

	public void setFalseQuantity(int falseQuantity) {
		this.falseQuantity = falseQuantity;
	}

	public String getBookingCar() {
		return bookingCar;
	}

	public void setBookingCar(String bookingCar) {
		this.bookingCar = bookingCar;
	}

	public String getBookingmobile() {
		return bookingmobile;
	}

	public void setBookingmobile(String bookingmobile) {
		this.bookingmobile = bookingmobile;
	}

	public String getBookingpeople() {
		return bookingpeople;
	}

	public void setBookingpeople(String bookingpeople) {
		this.bookingpeople = bookingpeople;
	}

	public String getBookdate() {
		return bookdate;
	}

	public void setBookdate(String bookdate) {
		this.bookdate = bookdate;
	}

	public String getFeesCount() {
		return feesCount;
	}

	public void setFeesCount(String feesCount) {
		this.feesCount = feesCount;
	}

	public String getPayCount() {
		return payCount;
	}

	/**
	 * Stores "0.00" in place of the literal text "null", so "null" becomes "0.00" and "12.50" is
	 * kept as is. payCount must not be null, because equals is called on it.
	 */
	public void setPayCount(String payCount) {
		if (payCount.equals("null")) {
			this.payCount = "0.00";
		} else {
			this.payCount = payCount;
		}
	}

	public String getReturnCount() {
		return returnCount;
	}

	public void setReturnCount(String returnCount) {
		this.returnCount = returnCount;
	}

	public String getBonusCount() {
		return bonusCount;
	}

	public void setBonusCount(String bonusCount) {
		this.bonusCount = bonusCount;
	}

	public String getBookingType() {
		return bookingType;
	}

	public void setBookingType(String bookingType) {
		this.bookingType = bookingType;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(int transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getRdate() {
		return rdate;
	}

	public void setRdate(String rdate) {
		this.rdate = rdate;
	}

	public String getYaoqingma() {
		return yaoqingma;
	}

	public void setYaoqingma(String yaoqingma) {
		this.yaoqingma = yaoqingma;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}
    /**
     * id is set only by the constructor or setId, since updateByJson never changes it.
     */
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getSecdeclare() {
		return secdeclare;
	}

	public void setSecdeclare(String secdeclare) {
		this.secdeclare = secdeclare;
	}

	public String getSecrulespark() {
		return secrulespark;
	}

	public void setSecrulespark(String secrulespark) {
		this.secrulespark = secrulespark;
	}

	public String getSecrefundticket() {
		return secrefundticket;
	}

	public void setSecrefundticket(String secrefundticket) {
		this.secrefundticket = secrefundticket;
	}

	public String getTicketplace() {
		return ticketplace;
	}

	public void setTicketplace(String ticketplace) {
		this.ticketplace = ticketplace;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getT_DateLimit() {
		return t_DateLimit;
	}

	public void setT_DateLimit(String t_DateLimit) {
		this.t_DateLimit = t_DateLimit;
	}

	public String getT_containarticle() {
		return t_containarticle;
	}

	public void setT_containarticle(String t_containarticle) {
		this.t_containarticle = t_containarticle;
	}

	/**
	 * An empty string, not null, when the JSON object had no "logourl" key.
	 */
	public String getLogourl() {
		return logourl;
	}
	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
	/**
	 * 0 when the JSON object had no usable "refundQuantity".
	 */
	public int getRefundQuantity() {
		return refundQuantity;
	}
	public void setRefundQuantity(int refundQuantity) {
		this.refundQuantity = refundQuantity;
	}
}
