/* Stand-in for the Audience Network SDK's Ad, the type its listeners are handed. Ad services are not rebuilt here. */
package com.facebook.ads;

public interface Ad {
}
