package nl.selvador.kro.aaa.library.video.managers;

import android.content.Context;

import java.util.List;

import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;

/**
 * Holds the watched, loading and already-have lists. DownloadService treats getLoadingVideos as
 * the download queue: after every addToLoading or removeFromLoading it passes the result to
 * DownloadManager.updateQueue. That method copies the list, so later changes to it do not reach
 * the running queue. A completed download is moved with removeFromLoading, then addToAlreadyHave.
 * Progress is stored by drmname in whole percent and changes only when the content length is known
 * and at least 100 bytes.
 */
public interface IVideoStateManager {

    /**
     * Initializes the videoStateManager
     * @param context the context
     */
    void instanceInit(Context context);

    /**
     * Counts the new videos which are not watched
     */
    int getNewVideoCount();

    /**
     * Counts the new tips which are not watched
     */
    int getNewTipsCount();

    /**
     * Returns if the tipitem is new
     * @param context the context
     * @param tip the item to check
     */
    boolean isNew(Context context, TipItem tip);

    /**
     * Returns if the videoitem is new
     * @param context the context
     * @param video the item to check
     */
    boolean isNew(Context context, VideoItem video);

    /**
     * Adds a tip to the watched list
     * @param context the context
     * @param tip the item that is watched
     */
    void addTipToWatched(Context context, TipItem tip);

    /**
     * Adds a video to the watched list
     * @param context the context
     * @param video the item that is watched
     */
    void addVideoToWatched(Context context, VideoItem video);

    /**
     * Adds an videocontentitem to the already have list
     * @param context the context
     * @param video the item to add
     */
    void addToAlreadyHave(Context context, VideoContentModel video);

    /**
     * Removes an videocontentitem from the already have list
     * @param context the context
     * @param video the item to remove
     */
    void removeFromAlreadyHave(Context context, VideoContentModel video);

    /**
     * Adds an videocontentitem to the loading list
     * @param context the context
     * @param video the item to add
     */
    void addToLoading(Context context, VideoContentModel video);

    /**
     * Removes an videocontentitem from the loading list
     * @param context the context
     * @param video the item to remove
     */
    void removeFromLoading(Context context, VideoContentModel video);

    /**
     * Get all the videocontent in the already have list
     */
    List<VideoContentModel> getAlreadyHaveVideos();

    /**
     * Get all the videocontent in the loading list
     */
    List<VideoContentModel> getLoadingVideos();

    /**
     * Get the filepath of a specific already have item
     * @param videoContentItem the videocontentitem to find
     */
    String getAlreadyHaveItemPath(String videoContentItem);

    /**
     * Get the loading progress in percent of a specific videocontentitem
     * @param videoContentItem the videocontentitem to find
     */
    int getVideoLoadingProgress(String videoContentItem);

    /**
     * Sets a videocontentitem into a loading state at a specific percentage
     * @param videoContentItem the videocontentitem to find
     * @param percent the finished percentage of the loading video
     */
    void setVideoLoadingProgress(String videoContentItem, int percent);

    /**
     * Returns the state of a videocontentitem
     * @param videoContentItem the videocontentitem to check
     * @return integer representing current state
     */
    int getVideoState(String videoContentItem);

    /**
     * Get the list with all tips
     */
    public List<TipItem> getTipsList();

    /**
     * Get the list with all videoitems
     */
    List<VideoItem> getVideosList();

    /**
     * Sets the list with tips
     * @param tips the tiplist to set
     */
    void setTipsList(List<TipItem> tips);

    /**
     * Sets the list with videos
     * @param videos the videolist to set
     */
    void setVideosList(List<VideoItem> videos);

    /**
     * Deletes the file of a videocontentitem, returns true if this is successful
     * @param context the context
     * @param videoContentItem the videocontentitem for which to delete the file
     */
    boolean deleteFile(Context context, VideoContentModel videoContentItem);
}
