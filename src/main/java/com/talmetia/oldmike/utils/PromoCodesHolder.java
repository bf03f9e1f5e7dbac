/*
 * One shared instance, created eagerly when the class loads, holds whatever list was last set; the
 * list reference is stored as given and is null until the first call to setPromoCodes.
 */
package com.talmetia.oldmike.utils;

import com.talmetia.oldmike.model.PromoCode;

import java.util.List;

/**
 * Keeps the advertised promo codes for the menu banners.
 */
public class PromoCodesHolder {
    private static final PromoCodesHolder instance = new PromoCodesHolder();
    private List<PromoCode> promoCodes;

    public static PromoCodesHolder getInstance() {
        return instance;
    }

    public List<PromoCode> getPromoCodes() {
        return promoCodes;
    }

    public void setPromoCodes(List<PromoCode> promoCodes) {
        this.promoCodes = promoCodes;
    }
}
