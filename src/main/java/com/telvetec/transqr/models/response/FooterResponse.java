package com.telvetec.transqr.models.response;

public class FooterResponse {
    private boolean Success;
    private String Message;
    private String CopyrightText, ContactInfo, ImageUrl, CenterImage;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public String getCopyrightText() {
        return CopyrightText;
    }

    public String getContactInfo() {
        return ContactInfo;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
    /**
     * The getter name adds "Url", but it returns the CenterImage field, which is filled from a key
     * named CenterImage, not CenterImageUrl.
     */
    public String getCenterImageUrl () {
        return CenterImage;
    }
}
