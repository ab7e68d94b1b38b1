/*
 * A spice service with no cache layer; it declares nothing beyond its parent.
 */
package com.synoro.qwizard.android.core.http.spice;

import com.octo.android.robospice.UncachedSpiceService;

public class SpiceRestService extends UncachedSpiceService {
}
