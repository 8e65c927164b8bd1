/* Stand-in for Facebook Audience Network: see AdView. */
package com.facebook.ads;

public interface Ad {
}
