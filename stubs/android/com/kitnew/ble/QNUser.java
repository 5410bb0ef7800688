/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import java.util.Date;

/** The person on the scale. */
public class QNUser {
    private final String id;
    private final int height;
    private final int gender;
    private final Date birthday;

    public QNUser(String id, int height, int gender, Date birthday) {
        this.id = id;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
    }

    public String getId() { return id; }
    public int getHeight() { return height; }
    public int getGender() { return gender; }
    public Date getBirthday() { return birthday; }
}
