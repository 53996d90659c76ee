/*
 * Version check result: version, upgrade value, download link, explanation and forced version
 * code, all held as Strings.
 */
package com.lorlemex.gxexapp.entity;

public class GetVersion {
	public String version;
	public String upgrade;
	public String download;
	public String explain;
	public String forcedVersionCode;
}
