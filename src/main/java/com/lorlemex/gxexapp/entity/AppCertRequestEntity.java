/*
 * Serializable wrapper that pairs an OnlineHandleEntity with a download link and a materialMap
 * list, which starts empty, not null.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AppCertRequestEntity implements Serializable {
    public String downloadUrl;
    public OnlineHandleEntity appCertRequest;
    public ArrayList<materialMap> materialMap = new ArrayList<>();
}
