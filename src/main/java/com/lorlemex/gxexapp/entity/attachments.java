/*
 * Holds one attachment's download path, which is relative as in the sample above.
 */
package com.lorlemex.gxexapp.entity;

public class attachments {

    /**
     * downloadURL : /download?uuid=92061218333250518
     */

    public String downloadURL;
}
