// Stand-in for the Facebook Audience Network SDK's Ad interface: no ad service can be reached
// here, so nothing ever implements a loaded ad; it exists so callers that receive an Ad compile.
package com.facebook.ads;

/**
 * An ad unit. This stand-in declares no members because the app calls none.
 */
public interface Ad {
}
