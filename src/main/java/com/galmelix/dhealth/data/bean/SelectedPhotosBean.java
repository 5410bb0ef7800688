/*
 * Records a photo path, an int position and a checked flag; the empty constructor leaves them
 * null, 0 and false.
 */
package com.galmelix.dhealth.data.bean;

public class SelectedPhotosBean {

    public SelectedPhotosBean(String fileurl, int pointer, boolean isChecked) {
        this.fileurl = fileurl;
        this.pointer = pointer;
        this.isChecked = isChecked;
    }

    public SelectedPhotosBean() {
    }

    private String fileurl;
    private int pointer;
    private boolean isChecked;

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Paired with isChecked, so bean-style tools see a property called checked, not isChecked.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
