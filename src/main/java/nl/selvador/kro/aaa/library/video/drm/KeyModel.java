/*
 * Public-field holder pairing key bytes with three date values and a file size.
 */
package nl.selvador.kro.aaa.library.video.drm;

public class KeyModel {
	public long downloaddate;
	public byte[] key;
	public long startdate;
	public long enddate;
	public long filesize;
}
