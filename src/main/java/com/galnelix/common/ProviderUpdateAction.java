/*
 * Enumerates three update actions a caller can request: pause, resume, destroy.
 */
package com.galnelix.common;

public enum ProviderUpdateAction {
    PAUSE,
    RESUME,
    DESTROY
}
