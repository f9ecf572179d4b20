package com.briradex.engine.orm;

/**
 * One store price as the platform billing reports it, handed to StoreManager.onPricesFound.
 */
public class PriceGpSkuWrapper {

    public String sku;
    public String price;         // formatted by the store, e.g. "2,99 €"
    /**
     * Example: a price of 2.99 arrives as 2990000. Divide by 1,000,000 to get the amount.
     */
    public long microPrice;      // the price in millionths of the currency unit
    public String currencyCode;  // e.g. "EUR"
}
