/*
 * Holds app configuration values: download links, the app version, a review flag and a contact
 * field.
 */
package com.leaf.catchdolls.model;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    public String AndroidDownloadUrl;
    public String appVersion;
    public boolean isInReview;
    public String qq;
    public String downloadUrl;
}
