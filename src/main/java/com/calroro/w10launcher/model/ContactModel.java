/*
 * Public-field holder for one contact's photo URI, id, name and number.
 */
package com.calroro.w10launcher.model;

import android.net.Uri;

public class ContactModel {
    public Uri photoURI;
    public String id;
    public String name, mobileNumber;
}
