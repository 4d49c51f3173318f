/*
 * Holds one product entry tied to a vehicle id. Name, expiry text, quantity and unit price are set
 * once in the constructor and read through getters, and the quantity is the only field that can
 * change afterwards.
 */
package com.talralin.revotrack.entities;

public class ProductObject {
    private String productName;
    private String expires;
    private int qty;
    private double productPrice;
    private String vehicleId;

    public ProductObject(String productName, String expires, int qty, double productPrice, String id){
        this.productName = productName;
        this.expires = expires;
        this.qty = qty;
        this.productPrice = productPrice;
        this.vehicleId = id;

    }

    public String getProductName(){
        return this.productName;
    }

    public String getExpires(){
        return this.expires;
    }

    public int getQty(){
        return this.qty;
    }

    public double getProductPrice(){
        return this.productPrice;
    }

    public String getVehicleId(){
        return vehicleId;
    }

    /**
     * No range check is made here, so a zero or negative count is stored as given.
     */
    public void setQty(int qty){
        this.qty = qty;
    }

    @Override
    public String toString(){
        return "Product name and expires: " + this.productName +" "+ this.expires;
    }
}
