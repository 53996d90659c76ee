/*
 * Single shared holder of device details: the constructor is private, so other classes use the
 * static instance, which is created when the class loads.
 */
package com.lorlemex.gxexapp.entity;

public class DeviceInfoEntity {
    public String deviceToken ;
    public String deviceName ;
    public String deviceType ;
    public String manufacturer ;
    public String osVersion ;
    public static DeviceInfoEntity instance = new DeviceInfoEntity();

    private DeviceInfoEntity(){

    }
}
