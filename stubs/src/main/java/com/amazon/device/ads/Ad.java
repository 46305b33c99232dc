// Stand-in for Amazon's SDK: an ad, as the listener callbacks name it.
package com.amazon.device.ads;

public interface Ad {
}
