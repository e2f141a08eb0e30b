/*
 * Picks a concrete factory from a name string. The match is exact and case-sensitive, and a null
 * name gives null.
 */
package com.qb.llbx.factory;

public class AdViewFactory {

    /**
     * "QB_Banner_View" gives the banner factory, other names null.
     */
    public static AdViewFactory createAdViewFactory(String name) {
        if ("QB_Banner_View".equals(name)) {
            return new BannerViewFactory();
        }
        return null;
    }
}
