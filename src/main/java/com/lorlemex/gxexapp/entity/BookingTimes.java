/*
 * One booking time slot tied to business and address ids; unlike BookingAddresses, its coordinates
 * are primitive doubles that default to 0, never null.
 */
package com.lorlemex.gxexapp.entity;

/**时间
 */

public class BookingTimes {
    public int bizId;
    public int addressId;
    public int bookingAddressId;
    public int bookingTimeId;
    public String name;
    public double longitude;
    public double latitude;
    public String timeId;
    public String address;
    public boolean pick;
    public String bookingTime;
    public String id;
    {
        pick =false;
    }
}
