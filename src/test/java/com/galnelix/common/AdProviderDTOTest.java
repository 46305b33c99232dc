/*
 * Checks the show limit. With maxShows 2 and an inactive timeout set, the second incShow stops
 * shouldShow until resetBan is called. With no timeout set, shows past the limit still count as
 * showable.
 */
package com.galnelix.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdProviderDTOTest {

    @Test
    public void providerPausesAtMaxShowsUntilBanIsReset() {
        AdProviderDTO provider = new AdProviderDTO();
        provider.setMaxShows(2);
        provider.setInactiveTimeout(600);

        provider.incShow();
        assertTrue(provider.shouldShow());
        provider.incShow();
        assertFalse(provider.shouldShow());

        provider.resetBan();
        assertTrue(provider.shouldShow());
    }

    @Test
    public void noLimitWithoutTimeout() {
        AdProviderDTO provider = new AdProviderDTO();
        provider.setMaxShows(1);
        provider.incShow();
        provider.incShow();
        assertTrue(provider.shouldShow());
    }
}
