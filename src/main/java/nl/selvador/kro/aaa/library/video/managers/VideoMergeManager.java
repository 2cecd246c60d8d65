/*
 * Reconciles a freshly fetched video list with the cached one and with the stored download
 * records, then writes all three back. The constructor reads the cached list, the downloaded and
 * in-progress records, and the current time up front. doMerge then runs merge, save and clear in
 * that order. Merging keeps downloaded videos that dropped out of the new list and cancels
 * in-progress records for them, then drops expired videos together with their files. The lists are
 * shared fields changed in place, so an instance serves a single doMerge call.
 */
package nl.selvador.kro.aaa.library.video.managers;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import nl.selvador.android.library.managers.Utils;
import nl.selvador.kro.aaa.library.R;
import nl.selvador.kro.aaa.library.managers.CachingManager;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMergeManager implements IVideoMergeManager {
	private ContextWrapper contextWrapper;
	private List<VideoContentModel> alreadyHave;
	private List<VideoContentModel> inProgress;
	private List<VideoItem> newVideosList;
	private List<VideoItem> loadedVideosList;
	private List<VideoItem> mergedVideosList;
	/**
	 * Captured once in the constructor so every expiry check in one merge compares against the
	 * same instant.
	 */
	private long currentTimeInMills;
	private String datePattern;

	public VideoMergeManager(Context context, List<VideoItem> newVideosList) {
		this.contextWrapper = new ContextWrapper(context);
		this.alreadyHave = loadAlreadyHave(contextWrapper);
		this.inProgress = loadInProgress(contextWrapper);
		this.newVideosList = newVideosList;

		Calendar calendar = Calendar.getInstance();
		currentTimeInMills = calendar.getTimeInMillis();

		datePattern = contextWrapper.getString(R.string.video_details_item_date_pattern);
		loadedVideosList = CachingManager.readVideosList(contextWrapper);
	}

	/* (non-Javadoc)
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoMergeManager#doMerge()
	 */
	@Override
	public void doMerge() {
		// The order matters: saveResults must run before clear, because mergedVideosList is the
		// same object as newVideosList and clear empties it. After clear the fields are null, so a
		// second doMerge call throws NullPointerException.
		merge();
		saveResults();
		clear();
	}

	private void merge() {
		mergedVideosList = mergeVideosList(newVideosList, loadedVideosList);
		// Runs after the merge so videos restored from the cache are checked for expiry too.
		removeExpiredVideoFiles(datePattern, currentTimeInMills);
	}

	private void saveResults() {
		CachingManager.saveAlreadyHave(contextWrapper, alreadyHave);
		CachingManager.saveInProgress(contextWrapper, inProgress);
		CachingManager.saveVideosList(contextWrapper, mergedVideosList);
	}

	private void clear() {
		// This also empties the list the caller passed to the constructor, and the merged list
		// with it, since they are one object.
		newVideosList.clear();
		newVideosList = null;
		loadedVideosList.clear();
		loadedVideosList = null;
		mergedVideosList.clear();
		mergedVideosList = null;
		inProgress.clear();
		inProgress = null;
		alreadyHave.clear();
		alreadyHave = null;
	}

	private List<VideoContentModel> loadAlreadyHave(Context context) {
		String alreadyHaveJSON = CachingManager.readVideoAlreadyHave(context);
		// A missing or empty cache yields an empty list. If the JSON breaks partway, entries
		// parsed before the error are kept and the rest are dropped.
		List<VideoContentModel> alreadyHave = new LinkedList<VideoContentModel>();
		if (alreadyHaveJSON != null && alreadyHaveJSON.length() > 0) {
			try {
				JSONArray alreadyHaveArray = new JSONArray(alreadyHaveJSON);
				for (int i = 0; i < alreadyHaveArray.length(); i++) {
					JSONObject alreadyHaveObject = alreadyHaveArray.getJSONObject(i);
					VideoContentModel tempModel = new VideoContentModel();
					tempModel.parseJson(alreadyHaveObject);
					alreadyHave.add(tempModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return alreadyHave;
	}

	private List<VideoContentModel> loadInProgress(Context context) {
		String inProgressJSON = CachingManager.readVideoInProgress(context);
		List<VideoContentModel> inProgress = new LinkedList<VideoContentModel>();
		if (inProgressJSON != null && inProgressJSON.length() > 0) {
			try {
				JSONArray inProgressArray = new JSONArray(inProgressJSON);
				for (int i = 0; i < inProgressArray.length(); i++) {
					JSONObject inProgressObject = inProgressArray.getJSONObject(i);
					VideoContentModel tempModel = new VideoContentModel();
					tempModel.parseJson(inProgressObject);
					inProgress.add(tempModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return inProgress;
	}

	/**
	 * Appends to newList in place and returns it. Example: cached [A, B, C], new [A, D], B
	 * downloaded, C in progress. A is skipped as still present, and B is appended, giving [A, D,
	 * B]. C's in-progress record is removed, its partial file is deleted, and C is left out of the
	 * list.
	 */
	private List<VideoItem> mergeVideosList(List<VideoItem> newList, List<VideoItem> loadedList) {
		for (VideoItem loadedVideo : loadedList) {
			boolean needRestore = true;
			String loadedVideoDrmName = VideoContentModel.createDRMName(loadedVideo);
			for (VideoItem newVideo : newList) {
				String newVideoDrmName = VideoContentModel.createDRMName(newVideo);
				if (newVideoDrmName.equals(loadedVideoDrmName)) {
					needRestore = false;
					break;
				}
			}
			if (needRestore) {
				boolean alreadyHaveDownloaded = false;
				// DRM names are compared case-sensitively here, unlike the case-insensitive
				// matching in removeExpiredVideoFiles.
				for (VideoContentModel video : alreadyHave) {
					if (video.drmname.equals(loadedVideoDrmName)) {
						alreadyHaveDownloaded = true;
						break;
					}
				}
				if (alreadyHaveDownloaded) {
					newList.add(loadedVideo);
				}
				for (int i = 0; i < inProgress.size(); i++) {
					VideoContentModel video = inProgress.get(i);
					if (video.drmname.equals(loadedVideoDrmName)) {
						inProgress.remove(i);
						deleteFile(video);
						break;
					}
				}
			}
		}
		return newList;
	}

	private void removeExpiredVideoFiles(String datePattern, long currentTimeInMills) {
		List<VideoItem> expiredVideos = new ArrayList<VideoItem>();
		for (VideoItem mergedVideo : mergedVideosList) {
			long expTime = Utils.parseDateLongSeconds(mergedVideo.getDownloadInfo().getDateEnd(), datePattern);
			// A parsed value of 0 is never treated as expired, so such items stay listed.
			if (expTime != 0 && expTime <= currentTimeInMills) {
				expiredVideos.add(mergedVideo);
				VideoContentModel tempModel = null;
				String drmName = VideoContentModel.createDRMName(mergedVideo);

				// Only the first matching record in each list is removed and has its file deleted;
				// the loop breaks after it.
				for (int i = 0; i < alreadyHave.size(); i++) {
					tempModel = alreadyHave.get(i);
					if (tempModel.drmname.equalsIgnoreCase(drmName)) {
						alreadyHave.remove(i);
						deleteFile(tempModel);
						break;
					}
				}

				for (int i = 0; i < inProgress.size(); i++) {
					tempModel = inProgress.get(i);
					if (tempModel.drmname.equalsIgnoreCase(drmName)) {
						inProgress.remove(i);
						deleteFile(tempModel);
						break;
					}
				}
			}
		}
		// Removal waits until after the loop, since removing from mergedVideosList while iterating
		// it would throw ConcurrentModificationException.
		mergedVideosList.removeAll(expiredVideos);
	}

	private boolean deleteFile(VideoContentModel model) {
		boolean result = false;
		// Returns false when there is no path or the delete fails; callers here ignore the result.
		if (model.destinationpath != null) {
			File file = new File(model.destinationpath);
			result = file.delete();
		}
		return result;
	}
}
