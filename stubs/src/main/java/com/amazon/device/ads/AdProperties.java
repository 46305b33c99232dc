// Stand-in for Amazon's SDK: the properties a loaded ad reports; the adapters read none.
package com.amazon.device.ads;

public class AdProperties {

    AdProperties() {
    }
}
