// Stand-in for the Facebook Audience Network SDK, which can't be had here: an ad as its callbacks see it.
package com.facebook.ads;

public interface Ad {
}
