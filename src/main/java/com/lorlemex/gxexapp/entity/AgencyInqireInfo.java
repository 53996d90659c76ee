/*
 * Data holder for one record with a state, a time range and a list of attachments that starts
 * empty, not null.
 */
package com.lorlemex.gxexapp.entity;

import java.util.ArrayList;

public class AgencyInqireInfo {
    public String name;
    public String state4Disp;
    public String startTime;
    public String endTime;
    public ArrayList<attachments> attachments = new ArrayList<>();
}
