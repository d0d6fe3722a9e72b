package com.renrelor.core.resource.model;

import android.net.Uri;

/**
 * A resource already on the device, always available.
 */
public class LocalResource extends Resource {
    /**
     * Equality comes from Resource, so a local and a remote resource with one Uri are equal.
     */
    public LocalResource(Uri uri) {
        super(uri);
    }
}
