package nl.selvador.kro.aaa.library.video.managers;

import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.video.models.VideoManagerListener;

/**
 * Loading, cancelling and deleting all take a VideoItem. setWifiOnly(true) limits downloads to
 * Wi-Fi; false also allows mobile data.
 */
public interface IVideoManager {
    /**
     * Loads a video if not downloaded.
     * @param videoItem the item to load
     */
    void loadVideo(VideoItem videoItem);

    /**
     * Cancels a download.
     * @param videoItem the item to cancel
     */
    void cancelVideo(VideoItem videoItem);

    /**
     * Deletes a video if it's downloaded.
     * @param videoItem the item to delete
     */
    void deleteVideo(VideoItem videoItem);


    /**
     * Add listener to state changes.
     * @param videoManagerListener listener
     */
    void addListener(VideoManagerListener videoManagerListener);

    /**
     * Removes listener from state changes.
     * @param videoManagerListener listener
     */
    void removeListener(VideoManagerListener videoManagerListener);

    /**
     * Set if only wifi
     * @param value true if only on wifi, false if also on 3g
     */
    void setWifiOnly(boolean value);
}
