package com.belrarix.drivingroutefinder.promotion;

/**
 * An entry of PromoAppInfo.apps.
 */
public class PromoAppItem {
}
