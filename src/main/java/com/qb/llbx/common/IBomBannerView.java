/*
 * Contract for the bottom banner; it declares only method signatures and holds no behaviour.
 */
package com.qb.llbx.common;

/**
 * The host's handle on the bottom banner.
 */
public interface IBomBannerView {

    void showView();

    void onShow();

    void dismissDelay(long time);

    void onClose();

    String getPluginVersion();
}
