package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

/**
 * Pay hook handed to QuadaNiaListener.payQuadaNia.
 */
@Keep
public interface ZTPayIntf {
}
