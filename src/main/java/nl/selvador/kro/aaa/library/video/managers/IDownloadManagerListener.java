/*
 * Implemented by DownloadService; DownloadManager calls these for each queue item, with progress
 * as a whole percent and statuses such as DOWNLOADING at start or INTERRUPTED after a stop.
 */
package nl.selvador.kro.aaa.library.video.managers;

import nl.selvador.kro.aaa.library.models.VideoContentModel;

// Callbacks from DownloadManager about download progress and results
public interface IDownloadManagerListener {

	public void notifyComplete(VideoContentModel model);
	
	public void notifyProgress(VideoContentModel model, int percent);
	
	public void notifyStatusChange(VideoContentModel model, DownloadInstance.Status status);
	
	public void notifyFailure(VideoContentModel model);

    public void notifyException(VideoContentModel model, Exception e);
}
