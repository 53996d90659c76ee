/*
 * Serializable pair of a target string and a name.
 */
package com.lorlemex.gxexapp.entity;

import java.io.Serializable;

public class TransferEntity implements Serializable {
    public String to;
    public String name;
}
