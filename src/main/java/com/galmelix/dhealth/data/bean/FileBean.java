/*
 * Describes one file by name, path, size and time, all as mutable text; being Serializable, it can
 * be passed through Java serialization as a whole.
 */
package com.galmelix.dhealth.data.bean;

import java.io.Serializable;

/**
 * The backend's FileBean record, as the screens read it.
 */
public class FileBean implements Serializable {
    private String name;
    private String path;
    /**
     * Size and time are text, so numeric or date use needs parsing first.
     */
    private String size;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
