/*
 * One-method answer callback; ExampleActivity logs the boolean it receives.
 */
package com.qb.host.listen;

/**
 * Implemented by the host app: tells whether an ad can be shown.
 */
public interface CanShowCallback {

    void canShow(boolean canShow);
}
