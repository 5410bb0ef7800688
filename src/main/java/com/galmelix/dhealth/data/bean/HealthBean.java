package com.galmelix.dhealth.data.bean;

/**
 * Pairs a name with an int named for an image; the only constructor takes both, so there is no
 * no-argument constructor.
 */
public class HealthBean {

    private String useName;
    /**
     * Field starts with a capital letter, while its accessors keep the Resorce spelling.
     */
    private int ImageResorce;

    public String getUseName() {
        return useName;
    }

    public void setUseName(String useName) {
        this.useName = useName;
    }

    public int getImageResorce() {
        return ImageResorce;
    }

    public void setImageResorce(int imageResorce) {
        ImageResorce = imageResorce;
    }

    public HealthBean(String useName, int imageResorce) {
        this.useName = useName;
        ImageResorce = imageResorce;
    }
}
