/*
 * Declares no methods; it is only passed as the callback argument of AdHelper.attachAd.
 */
package com.talsavia.adv;

public interface AdCallback {
}
