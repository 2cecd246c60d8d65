/*
 * Pairs a listener name with a Messenger; MainActivity delivers download messages to it by name
 * prefix.
 */
package nl.selvador.kro.aaa.library.video.models;

import android.os.Messenger;

public class VideoManagerListener {

    public String name;
    public Messenger messenger;

}
