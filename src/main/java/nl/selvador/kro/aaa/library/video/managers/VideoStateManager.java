/*
 * Keeps one shared record of which videos are downloading or downloaded and which videos and tips
 * the user has watched, backed by JSON strings stored through CachingManager. getInstance hands
 * out the single instance, but its lists stay null until instanceInit runs, so instanceInit must
 * be called before anything else. instanceInit loads the stored records, prunes watched ids that
 * no longer match a cached item, and derives the counts of unwatched items. Calls that add or
 * remove entries persist the affected list straight away, while loading progress is held only in
 * memory.
 */
package nl.selvador.kro.aaa.library.video.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import nl.selvador.kro.aaa.library.R;
import nl.selvador.kro.aaa.library.managers.CachingManager;
import nl.selvador.kro.aaa.library.models.TipItem;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.models.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoStateManager implements IVideoStateManager {
	/**
	 * State codes returned by getVideoState.
	 */
	public static final int HAVE_NOT = 0;
	public static final int IN_PROGRESS = 1;
	public static final int ALREADY_HAVE = 2;
	private static VideoStateManager mInstance = null;
	private List<VideoContentModel> inProgress;
	private List<VideoContentModel> alreadyHave;
	private Set<String> watchedVideosIds;
	private Set<String> watchedTipsIds;
	private List<VideoItem> mVideosList;
	private List<TipItem> mTipsList;
	/**
	 * Unwatched counts, set by instanceInit as list size minus watched ids and decremented as
	 * items are first marked watched.
	 */
	private int newVideoCount = 0;
	private int newTipsCount = 0;

	/**
	 * The context is unused; all setup happens in instanceInit.
	 */
	private VideoStateManager(Context context) {
	}

	/**
	 * Lazily creates the single shared instance; later calls return it regardless of the context
	 * passed.
	 */
	public static VideoStateManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VideoStateManager(context);
		}
		return mInstance;
	}

	@Override
	public void instanceInit(Context context) {
		// Synchronized wrappers let download threads add and remove entries. These must exist
		// before initVideoStateManager fills them.
		inProgress = Collections.synchronizedList(new LinkedList<VideoContentModel>());
		alreadyHave = Collections.synchronizedList(new LinkedList<VideoContentModel>());
		watchedVideosIds = Collections.synchronizedSet(new HashSet<String>());
		watchedTipsIds = Collections.synchronizedSet(new HashSet<String>());
		initVideoStateManager(context);
		mVideosList = CachingManager.readVideosList(context);
		mTipsList = CachingManager.readTipItems(context);
		// Pruning before the counts are taken means each remaining watched id matches a listed
		// item. Example: 10 cached videos and watched ids {a, b, x}, where x no longer matches. x
		// is dropped and the pruned set saved, giving 10 - 2 = 8 new.
		refreshWatchedVideosList(mVideosList, watchedVideosIds);
		saveVideoWatchedList(context);
		refreshWatchedTipsList(mTipsList, watchedTipsIds);
		saveTipWatchedList(context);
		newVideoCount = mVideosList.size() - watchedVideosIds.size();
		newTipsCount = mTipsList.size() - watchedTipsIds.size();

		// Each cached video picks its download quality for the current screen width and height in
		// pixels.
		for (int i = 0; i < mVideosList.size(); i++) {
			mVideosList.get(i).getDownloadInfo().selectDownloadQuality(context.getResources().getDisplayMetrics().widthPixels,
					context.getResources().getDisplayMetrics().heightPixels);
		}
	}

	private void initVideoStateManager(Context context) {
		String inProgressJSON = CachingManager.readVideoInProgress(context);
		String alreadyHaveJSON = CachingManager.readVideoAlreadyHave(context);
		String watchedVideosJSON = CachingManager.readVideoWatchedList(context);
		String watchedTipsJSON = CachingManager.readTipWatchedList(context);
		// Each of the four stored strings is parsed independently, so a malformed one leaves the
		// others intact. Within one string, items before the error are kept.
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

		if (watchedVideosJSON != null && watchedVideosJSON.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(watchedVideosJSON);
				for (int i = 0; i < jsonArray.length(); i++) {
					String videoWatchedItem = jsonArray.getString(i);
					watchedVideosIds.add(videoWatchedItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (watchedTipsJSON != null && watchedTipsJSON.length() > 0) {
			try {
				JSONArray jsonArray = new JSONArray(watchedTipsJSON);
				for (int i = 0; i < jsonArray.length(); i++) {
					String tipWatchedItem = jsonArray.getString(i);
					watchedTipsIds.add(tipWatchedItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getVideosList()
	 */
	@Override
	public List<VideoItem> getVideosList() {
		return mVideosList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#setVideosList( java.util.List)
	 */
	@Override
	public void setVideosList(List<VideoItem> videosList) {
		// Replaces the list only; newVideoCount and the watched ids are not recomputed.
		this.mVideosList = videosList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getTipsList()
	 */
	@Override
	public List<TipItem> getTipsList() {
		return mTipsList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#setTipsList( java.util.List)
	 */
	@Override
	public void setTipsList(List<TipItem> tipsList) {
		this.mTipsList = tipsList;
	}

	private void saveInProgressState(Context context) {
		try {
			JSONArray inProgressArray = new JSONArray();
			for (VideoContentModel tempModel : inProgress) {
				// Each model is serialized to a string and reparsed into a JSONObject. Any
				// exception is swallowed, in which case nothing is written and storage keeps its
				// previous value.
				JSONObject tempObject = new JSONObject(tempModel.createJson());
				inProgressArray.put(tempObject);
			}
			CachingManager.saveVideoInProgress(context, inProgressArray.toString());
		} catch (Exception ex) {
		}
	}

	private void saveAlreadyHaveState(Context context) {
		try {
			JSONArray alreadyHaveArray = new JSONArray();
			for (VideoContentModel tempModel : alreadyHave) {
				JSONObject tempObject = new JSONObject(tempModel.createJson());
				alreadyHaveArray.put(tempObject);
			}
			CachingManager.saveVideoAlreadyHave(context, alreadyHaveArray.toString());
		} catch (Exception ex) {
		}
	}

	private void saveVideoWatchedList(Context context) {
		JSONArray watchedVideosJA = new JSONArray();
		for (String videoId : watchedVideosIds) {
			// Null ids are skipped so they never reach storage.
			if (videoId != null) {
				watchedVideosJA.put(videoId);
			}
		}
		CachingManager.saveVideoWatchedList(context, watchedVideosJA.toString());
	}

	private void saveTipWatchedList(Context context) {
		JSONArray watchedTipsJA = new JSONArray();
		for (String tipId : watchedTipsIds) {
			if (tipId != null) {
				watchedTipsJA.put(tipId);
			}
		}
		CachingManager.saveTipWatchedList(context, watchedTipsJA.toString());
	}

	/**
	 * Candidates are gathered in tempSet and removed after the loop, because removing from the set
	 * while iterating it would throw ConcurrentModificationException. Matching is exact and by DRM
	 * name.
	 */
	private void refreshWatchedVideosList(List<VideoItem> newVideosList, Set<String> watchedVideosIds) {
		Set<String> tempSet = new HashSet<String>();
		for (String watchedItem : watchedVideosIds) {
			boolean foundItem = false;
			for (VideoItem videoItem : newVideosList) {
				String videoId = VideoContentModel.createDRMName(videoItem);
				if (watchedItem.equals(videoId)) {
					foundItem = true;
					break;
				}
			}
			if (!foundItem) {
				tempSet.add(watchedItem);
			}
		}
		watchedVideosIds.removeAll(tempSet);
	}

	private void refreshWatchedTipsList(List<TipItem> newTipsList, Set<String> watchedTipsIds) {
		Set<String> tempSet = new HashSet<String>();
		for (String watchedItem : watchedTipsIds) {
			boolean foundItem = false;
			for (TipItem tipItem : newTipsList) {
				// Tips are matched by unique name rather than DRM name.
				String tipId = tipItem.getUniqueName();
				if (watchedItem.equals(tipId)) {
					foundItem = true;
					break;
				}
			}
			if (!foundItem) {
				tempSet.add(watchedItem);
			}
		}
		watchedTipsIds.removeAll(tempSet);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#addVideoToWatched (android.content.Context, nl.selvador.kro.aaa.library.models.VideoItem)
	 */
	@Override
	public void addVideoToWatched(Context context, VideoItem item) {
		String drmName = VideoContentModel.createDRMName(item);
		// Only a first mark saves and decrements, so marking the same video twice lowers the count
		// once.
		if (!watchedVideosIds.contains(drmName)) {
			watchedVideosIds.add(drmName);
			saveVideoWatchedList(context);
			newVideoCount--;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#addTipToWatched(android.content.Context, nl.selvador.kro.aaa.library.models.TipItem)
	 */
	@Override
	public void addTipToWatched(Context context, TipItem item) {
		String uniqueName = item.getUniqueName();
		if (!watchedTipsIds.contains(uniqueName)) {
			watchedTipsIds.add(uniqueName);
			saveTipWatchedList(context);
			newTipsCount--;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getNewVideoCount()
	 */
	@Override
	public int getNewVideoCount() {
		return newVideoCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getNewTipsCount()
	 */
	@Override
	public int getNewTipsCount() {
		return newTipsCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getVideoState(java.lang.String)
	 */
	@Override
	public int getVideoState(String drmName) {
		// Downloading is checked first, so a name in both lists reports IN_PROGRESS. Matching
		// ignores case.
		for (VideoContentModel tempModel : inProgress) {
			if (tempModel.drmname.equalsIgnoreCase(drmName)) {
				return IN_PROGRESS;
			}
		}
		for (VideoContentModel tempModel : alreadyHave) {
			if (tempModel.drmname.equalsIgnoreCase(drmName)) {
				return ALREADY_HAVE;
			}
		}
		return HAVE_NOT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getVideoLoadingProgress (java.lang.String)
	 */
	@Override
	public int getVideoLoadingProgress(String drmName) {
		int progress = 0;
		VideoContentModel model = null;
		// There is no break, so the last matching entry wins.
		for (VideoContentModel tempModel : inProgress) {
			if (tempModel.drmname.equalsIgnoreCase(drmName)) {
				model = tempModel;
				progress = tempModel.loadingProgress;
			}
		}
		// A stored 0 with a known size is estimated from the bytes on disk. Example: 25,000,000 of
		// 100,000,000 bytes gives 100 * 25,000,000 / 100,000,000 = 25. The long division
		// truncates, so 99.9% reads 99. The result is cached on the model, even when it is 0
		// because the file is missing.
		if (progress == 0 && model != null && model.totalSize > 0) {
			File file = new File(model.destinationpath);
			if (file.exists()) {
				long currentProgress = file.length();
				progress = Math.round((100 * currentProgress / model.totalSize));
			}
			model.loadingProgress = progress;
		}
		return progress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#setVideoLoadingProgress (java.lang.String, int)
	 */
	@Override
	public void setVideoLoadingProgress(String drmName, int percent) {
		// Updates every matching entry, and the change is kept only in memory. The list's lock is
		// held while iterating, as other threads add and remove entries.
		synchronized (inProgress) {
			for (VideoContentModel tempModel : inProgress) {
				if (tempModel.drmname.equalsIgnoreCase(drmName)) {
					tempModel.loadingProgress = percent;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#addToLoading(android.content.Context, nl.selvador.kro.aaa.library.models.VideoContentModel)
	 */
	@Override
	public void addToLoading(Context context, VideoContentModel model) {
		// There is no duplicate check, so adding the same model twice leaves two entries. The
		// whole list is then rewritten to storage.
		inProgress.add(model);
		saveInProgressState(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#addToAlreadyHave(android.content.Context, nl.selvador.kro.aaa.library.models.VideoContentModel)
	 */
	@Override
	public void addToAlreadyHave(Context context, VideoContentModel model) {
		alreadyHave.add(model);
		// Appends without a duplicate check and rewrites the whole downloaded list to storage.
		saveAlreadyHaveState(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#removeFromLoading (android.content.Context, nl.selvador.kro.aaa.library.models.VideoContentModel)
	 */
	@Override
	public void removeFromLoading(Context context, VideoContentModel model) {
		// Only the first case-insensitive match is removed, and the list is saved even when
		// nothing matched.
		for (int i = 0; i < inProgress.size(); i++) {
			VideoContentModel tempModel = inProgress.get(i);
			if (tempModel.drmname.equalsIgnoreCase(model.drmname)) {
				inProgress.remove(i);
				break;
			}
		}
		saveInProgressState(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#removeFromAlreadyHave (android.content.Context, nl.selvador.kro.aaa.library.models.VideoContentModel)
	 */
	@Override
	public void removeFromAlreadyHave(Context context, VideoContentModel model) {
		for (int i = 0; i < alreadyHave.size(); i++) {
			VideoContentModel tempModel = alreadyHave.get(i);
			if (tempModel.drmname.equalsIgnoreCase(model.drmname)) {
				alreadyHave.remove(i);
				break;
			}
		}
		saveAlreadyHaveState(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#deleteFile(android.content.Context, nl.selvador.kro.aaa.library.models.VideoContentModel)
	 */
	@Override
	public boolean deleteFile(Context context, VideoContentModel model) {
		// Deletes the file only; the model stays in whichever list holds it, and the context is
		// unused.
		File file = new File(model.destinationpath);
		boolean result = file.delete();

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#isNew(android.content.Context, nl.selvador.kro.aaa.library.models.VideoItem)
	 */
	@Override
	public boolean isNew(Context context, VideoItem item) {
		// Unlike getVideoState, this lookup is case-sensitive.
		return !watchedVideosIds.contains(VideoContentModel.createDRMName(item));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#isNew(android.content.Context, nl.selvador.kro.aaa.library.models.TipItem)
	 */
	@Override
	public boolean isNew(Context context, TipItem item) {
		// Tips are looked up by unique name, also case-sensitively.
		return !watchedTipsIds.contains(item.getUniqueName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getAlreadyHaveItemPath (java.lang.String)
	 */
	@Override
	public String getAlreadyHaveItemPath(String drmName) {
		for (VideoContentModel tempModel : alreadyHave) {
			if (tempModel.drmname.equalsIgnoreCase(drmName)) {
				return tempModel.destinationpath;
			}
		}
		// An empty string, not null, signals that no downloaded entry has that name.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getLoadingVideos()
	 */
	@Override
	public List<VideoContentModel> getLoadingVideos() {
		// Returns the live synchronized list; callers iterating it should hold its lock, as
		// setVideoLoadingProgress does.
		return inProgress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nl.selvador.kro.aaa.library.video.managers.IVideoStateManager#getAlreadyHaveVideos ()
	 */
	@Override
	public List<VideoContentModel> getAlreadyHaveVideos() {
		return alreadyHave;
	}

	public static VideoContentModel createContentModel(Context appContext, VideoItem item) {
		VideoContentModel model = new VideoContentModel();
		// The file is named after the DRM name with a .drm suffix, and totalSize feeds the
		// estimate in getVideoLoadingProgress.
		model.drmname = VideoContentModel.createDRMName(item);
		model.destinationpath = getDestinationPath(appContext, new ContextWrapper(appContext).getString(R.string.sd_card_videos_folder_name),
				model.drmname, ".drm");
		model.downloadurl = item.getDownloadInfo().getDownloadUrl();
		model.totalSize = item.getDownloadInfo().getDownloadSize();
		return model;
	}

	private static String getDestinationPath(Context appContext, String directoryName, String drmName, String drmSuffix) {
		boolean isExternalStorageWritable = false;
		boolean isExternalStorageReadable = false;
		String state = Environment.getExternalStorageState();
		String destinationPath = "";
		// Only a fully mounted state counts as writable; read-only and every other state lead to
		// internal storage.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageWritable = true;
			isExternalStorageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageReadable = true;
			isExternalStorageWritable = false;
		} else {
			isExternalStorageReadable = false;
			isExternalStorageWritable = false;
		}
		// Fall back to internal app storage when external storage is not writable
		if (isExternalStorageReadable && isExternalStorageWritable) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/" + directoryName);
			// A plain file occupying the folder's path is deleted so mkdirs can create the
			// directory in its place.
			if (!folder.isDirectory()) {
				folder.delete();
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (folder != null) {
				// Example: DRM name abc gives the external root, then the folder, then abc.drm.
				destinationPath = folder.getAbsolutePath() + "/" + drmName + drmSuffix;
			}
		} else {
			// Internal paths sit directly in the app's files directory, without the folder name
			// used on external storage.
			destinationPath = new ContextWrapper(appContext).getFilesDir() + "/" + drmName + drmSuffix;
		}
		return destinationPath;
	}
}
