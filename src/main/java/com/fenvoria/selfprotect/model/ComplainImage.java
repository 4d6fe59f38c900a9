package com.fenvoria.selfprotect.model;

import android.net.Uri;

/**
 * An image picked for a complaint, kept by its content URI.
 */
public class ComplainImage {

    private Uri uri;

    public ComplainImage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
