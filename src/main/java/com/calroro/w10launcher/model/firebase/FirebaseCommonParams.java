/*
 * Public-field entry record whose only constructor stores its argument in name, leaving other
 * fields default.
 */
package com.calroro.w10launcher.model.firebase;

public class FirebaseCommonParams {

    public int id;
    public String image, pkg;
    public String name, isHot;
    public boolean isNew;

    public FirebaseCommonParams(String url) {
        this.name = url;
    }
}
