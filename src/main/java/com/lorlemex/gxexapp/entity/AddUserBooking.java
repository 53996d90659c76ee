/*
 * Plain data holder for a new booking: its title and price, the chosen address and time slot ids,
 * contact details, a sign-in flag and the business it belongs to.
 */
package com.lorlemex.gxexapp.entity;

public class AddUserBooking {
    public String title;
    public String price;

    public int bookingAddressId;
    public int bookingTimeId;
    public String name;
    public String phone;
    public String bookingTime;
    public boolean needSignIn;

    public String bizId;
    public String bizSource;

}
