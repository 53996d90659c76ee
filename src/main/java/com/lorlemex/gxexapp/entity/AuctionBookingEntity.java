/*
 * Data holder for an auction item's booking view: current price, place and time, coordinates, and
 * the addresses that can be booked.
 */
package com.lorlemex.gxexapp.entity;

import java.util.ArrayList;

/**预约(拍卖查看详情)实体类
 */

public class AuctionBookingEntity {
    public String id;
    public String name;
    public String coverLocation;
    public String currentPrice;
    public String address;
    public String time;
    /**
     * Boxed Double, so the coordinates stay null when they are not set.
     */
    public Double longitude;
    public Double latitude;
    public ArrayList<BookingAddresses> bookingAddresses;
}
