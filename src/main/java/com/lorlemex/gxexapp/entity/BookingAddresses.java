/*
 * One bookable address with its time slots; enabled says whether it can be chosen, and pick marks
 * the user's choice.
 */
package com.lorlemex.gxexapp.entity;

import java.util.ArrayList;

/**地址
 */

public class BookingAddresses {
    public String name;
    public String time;
    public String desc;
    public boolean enabled;
    public boolean pick;
    public Double longitude;
    public Double latitude;
    public ArrayList<BookingTimes> bookingTimes;
    {
        pick=false;
    }
}
