/*
 * Holds one ticket entry for a scenery item, filled from a JSON object whose keys are noted beside
 * each field, and can be serialized as a whole. The constructor reads the keys in a fixed order
 * inside one try block. A missing required key stops parsing at that point and leaves every later
 * field at its Java default. Getters and setters only read and write fields and do no checking.
 */
package com.sun.tuituizu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketItemInfo implements Serializable {

    /**
     * Fixed so the serialized form stays readable after the class changes; change it only when old
     * serialized instances should be rejected.
     */
    private static final long serialVersionUID = -5283984605923179455L;

    /**
     * Not read from the JSON; it comes from the constructor argument.
     */
    private String sceneryId;

    private String id;//t_ID

    private String name;//t_Name

    private double price;//t_Price
    private double discountPrice;//t_DiscountPrice
    private double conductorPrice;//t_ConductorPrice
    private String T_Subscribe;//t_Subscribe
    private String T_containarticle;//t_containarticle



    private int isdelete;//isdelete

    /**
     * Both date fields are read with optInt, so a missing or non-numeric key gives 0 instead of
     * aborting the constructor.
     */
    private int t_DateReserve;//t_DateReserve
    private int t_DateConductor;//t_DateConductor

    private int orderId;//t_OrderID

    /**
     * Not read from the JSON; the constructor always sets 0 and only setBuyType changes it.
     */
    private int buyType;

    public String getSceneryId() {
        return sceneryId;
    }

    public void setSceneryId(String sceneryId) {
        this.sceneryId = sceneryId;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public double getConductorPrice() {
        return conductorPrice;
    }

    public void setConductorPrice(double conductorPrice) {
        this.conductorPrice = conductorPrice;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getT_Subscribe() {
        return T_Subscribe;
    }

    public void setT_Subscribe(String t_Subscribe) {
        T_Subscribe = t_Subscribe;
    }

    public String getT_containarticle() {
        return T_containarticle;
    }

    public void setT_containarticle(String t_containarticle) {
        T_containarticle = t_containarticle;
    }

    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public int getT_DateReserve() {
        return t_DateReserve;
    }

    public void setT_DateReserve(int t_DateReserve) {
        this.t_DateReserve = t_DateReserve;
    }

    public int getT_DateConductor() {
        return t_DateConductor;
    }

    public void setT_DateConductor(int t_DateConductor) {
        this.t_DateConductor = t_DateConductor;
    }

    /**
     * With a null jo nothing is set, so strings stay null and numbers stay 0. Each getString,
     * getInt and getDouble throws JSONException when its key is absent, and the numeric getters
     * also throw when the value cannot be read as a number. The exception is printed and
     * swallowed, so the object is still built, only partly filled. For example, if t_Name is
     * missing, id is set, but sceneryId, the prices and the order id keep their defaults even
     * though sceneryId was passed in.
     */
    public TicketItemInfo(JSONObject jo, String sceneryId) {
        if (jo != null) {
            try {
                setId(jo.getString("t_ID"));
                setName(jo.getString("t_Name"));
                setSceneryId(sceneryId);
                setIsdelete(jo.getInt("isdelete"));
                setPrice(jo.getDouble("t_Price"));
                setDiscountPrice(jo.getDouble("t_DiscountPrice"));
                setConductorPrice(jo.getDouble("t_ConductorPrice"));
                setOrderId(jo.getInt("t_OrderID"));
                setT_Subscribe(jo.getString("t_Subscribe"));
                setT_containarticle(jo.getString("t_containarticle"));


                setT_DateReserve(jo.optInt("t_DateReserve"));
                setT_DateConductor(jo.optInt("t_DateConductor"));

                setBuyType(0);//默认

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
