package com.renrelor.core.resource.model;

import android.net.Uri;

/**
 * A resource named by its Uri; two resources with the same Uri are equal.
 */
public class Resource {
    private final Uri uri;

    public Resource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof admits subclasses, so any two Resource kinds with one Uri are equal.
        if (!(obj instanceof Resource)) {
            return false;
        }
        return uri.equals(((Resource) obj).uri);
    }

    @Override
    public int hashCode() {
        // Hashes the Uri alone, matching equals; a null Uri makes both this and equals throw.
        return uri.hashCode();
    }
}
