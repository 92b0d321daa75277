/*
 * Builds a fixed list of feature guides and serves it to screens, hiding guides whose feature
 * AppConfig disables and moving guides that count as new to the front. A guide is new when its
 * version string compares above both the previous installed version, taken from AppConfig's
 * version history, and the feature version stored as seen in the "misc" preferences. The same
 * preferences hold one-shot flags for visited pages, shown tutorials and the feature-guide notice.
 * VIP prompts and tips come from PretiumManager's status and its expire date.
 */
package com.elnenex.sandbox.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.user.PretiumManager;

import java.util.ArrayList;
import java.util.List;

public class TutorialModel {
	/**
	 * Version defaults to empty, and since an empty string never compares above another string, a
	 * guide without a version is never treated as new.
	 */
	public static class GuideItem {
		public String key;
		public boolean premium;
		public String title;
		public String description;
		public String link;

		public String imageUri;
		public String version = "";
		public String featureId;
	}

	private static TutorialModel instance;

	private Context context;
	/**
	 * Filled once in the constructor and not changed afterwards, so the order built there is the
	 * display order before new guides are moved up.
	 */
	private List<GuideItem> guides;

	private TutorialModel(Context context) {
		guides = new ArrayList<>();
		this.context = context;

		GuideItem g_root_xp = new GuideItem();
		g_root_xp.key = "root_xp";
		g_root_xp.premium = false;
		g_root_xp.title = context.getString(R.string.guide_title_root_xp);
		g_root_xp.description = context.getString(R.string.guide_desc_root_xp);
		g_root_xp.link = context.getString(R.string.guide_link_root_xp);
		g_root_xp.featureId = "root_xp";
		g_root_xp.imageUri = String.format("android.resource://%s/drawable/guide_root_xp", context.getPackageName());
		guides.add(g_root_xp);

		GuideItem g_resolution = new GuideItem();
		g_resolution.key = "resolution";
		g_resolution.premium = false;
		g_resolution.title = context.getString(R.string.guide_title_resolution);
		g_resolution.description = context.getString(R.string.guide_desc_resolution);
		g_resolution.link = context.getString(R.string.guide_link_resolution);
		g_resolution.featureId = "resolution";
		g_resolution.imageUri = String.format("android.resource://%s/drawable/guide_resolution", context.getPackageName());
		guides.add(g_resolution);

		GuideItem g_pip = new GuideItem();
		g_pip.key = "pip";
		g_pip.premium = false;
		g_pip.title = context.getString(R.string.guide_title_pip);
		g_pip.description = context.getString(R.string.guide_desc_pip);
		g_pip.link = context.getString(R.string.guide_link_pip);
		g_pip.featureId = "pip";
		// Unlike the other guides, pip's image is a raw resource rather than a drawable.
		g_pip.imageUri = String.format("android.resource://%s/raw/guide_pip", context.getPackageName());
		guides.add(g_pip);

		GuideItem g_multibox = new GuideItem();
		g_multibox.key = "multibox";
		g_multibox.premium = true;
		g_multibox.title = context.getString(R.string.guide_title_multibox);
		g_multibox.description = context.getString(R.string.guide_desc_multibox);
		g_multibox.link = context.getString(R.string.guide_link_multibox);
		g_multibox.featureId = "multibox";
		g_multibox.imageUri = String.format("android.resource://%s/drawable/guide_multibox", context.getPackageName());
		guides.add(g_multibox);

		GuideItem g_camera = new GuideItem();
		g_camera.key = "camera";
		g_camera.premium = true;
		g_camera.title = context.getString(R.string.guide_title_camera);
		g_camera.description = context.getString(R.string.guide_desc_camera);
		g_camera.link = context.getString(R.string.guide_link_camera);
		g_camera.featureId = "camera";
		// Only camera and play carry a version, so only they can be listed as new.
		g_camera.version = "1.3.1.2.01";
		g_camera.imageUri = String.format("android.resource://%s/drawable/guide_camera", context.getPackageName());
		guides.add(g_camera);

		GuideItem g_play = new GuideItem();
		g_play.key = "play";
		g_play.premium = false;
		g_play.title = context.getString(R.string.guide_title_play);
		g_play.description = context.getString(R.string.guide_desc_play);
		g_play.link = context.getString(R.string.guide_link_play);
		g_play.featureId = "play";
		g_play.version = "1.3.1.2.01";
		g_play.imageUri = String.format("android.resource://%s/drawable/guide_play", context.getPackageName());
		guides.add(g_play);

		GuideItem g_vip = new GuideItem();
		g_vip.key = "vip";
		g_vip.premium = true;
		g_vip.title = context.getString(R.string.guide_title_noad);
		g_vip.description = context.getString(R.string.guide_desc_noad);
		g_vip.link = context.getString(R.string.guide_link_noad);
		g_vip.featureId = "vip";
		g_vip.imageUri = String.format("android.resource://%s/drawable/guide_noad", context.getPackageName());
		guides.add(g_vip);

		GuideItem g_locker = new GuideItem();
		g_locker.key = "locker";
		g_locker.premium = true;
		g_locker.title = context.getString(R.string.guide_title_locker);
		g_locker.description = context.getString(R.string.guide_desc_locker);
		g_locker.link = context.getString(R.string.guide_link_locker);
		g_locker.featureId = "locker";
		g_locker.imageUri = String.format("android.resource://%s/drawable/guide_pin", context.getPackageName());
		guides.add(g_locker);

		GuideItem g_misc = new GuideItem();
		g_misc.key = "misc";
		g_misc.premium = false;
		g_misc.title = context.getString(R.string.guide_title_misc);
		g_misc.description = context.getString(R.string.guide_desc_misc);
		g_misc.link = context.getString(R.string.guide_link_misc);
		g_misc.featureId = "";
		g_misc.imageUri = String.format("android.resource://%s/drawable/guide_misc", context.getPackageName());
		guides.add(g_misc);
	}

	public static synchronized TutorialModel getInstance() {
		if (instance == null) {
			throw new RuntimeException("TutorialModel not initialized");
		}

		return instance;
	}

	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new RuntimeException("TutorialModel already initialized");
		}

		instance = new TutorialModel(context);
	}

	/**
	 * With onlyShowPremium true only premium guides pass; either way a guide is dropped when its
	 * AppConfig switch is off, and root_xp needs isRootEnabled and isXposedEnabled both true.
	 */
	public List<GuideItem> getGuides(boolean onlyShowPremium) {
		List<GuideItem> candidates = new ArrayList<>();

		for (GuideItem guide : this.guides) {
			if (!onlyShowPremium || guide.premium ) {
				if ("root_xp".equals(guide.key) && !AppConfig.getInstance().isRootEnabled()) {
						continue;
				}
				if ("root_xp".equals(guide.key) && !AppConfig.getInstance().isXposedEnabled()) {
					continue;
				}
				if ("multibox".equals(guide.key) && !AppConfig.getInstance().isMultiVmEnabled()) {
					continue;
				}
				if ("play".equals(guide.key) && !AppConfig.getInstance().isPlayEnabled()) {
					continue;
				}
				if ("vip".equals(guide.key) && !AppConfig.getInstance().isVipEnabled()) {
					continue;
				}

				candidates.add(guide);
			}
		}

		String versionPrevious = getPreviousVersion(context);
		String versionForThisFeature = getFeatureVersionSeen(context);

		List<GuideItem> curNewGuides = new ArrayList<>();
		for (GuideItem guide : candidates) {
			// A guide is new when its version is above both the previous install and the last seen feature version.
			if (guide.version.compareTo(versionPrevious) > 0
				&& guide.version.compareTo(versionForThisFeature) > 0) {
				curNewGuides.add(guide);
			}
		}

		// removeAll matches by equals, which GuideItem doesn't override, so it removes exactly
		// these instances; reinserting them at index 0 keeps each group's order, e.g. [root_xp,
		// camera, play, misc] with camera and play new becomes [camera, play, root_xp, misc].
		candidates.removeAll(curNewGuides);
		candidates.addAll(0, curNewGuides);

		return candidates;
	}

	/**
	 * Returns the second-to-last entry of the comma-separated history: "1.2,1.3" gives "1.2",
	 * while a single entry or no history gives an empty string.
	 */
	private static String getPreviousVersion(Context context) {
		if (!TextUtils.isEmpty(AppConfig.getInstance().versionHistory)) {
			String[] versions = AppConfig.getInstance().versionHistory.split(",");
			if (versions.length > 1) {
				return versions[versions.length -2];
			}
		}

		return "";
	}

	public boolean isVipPageVisited() {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		return sp.getBoolean("vip_page_visited", false);
	}

	/**
	 * Page-visited flags are written with commit, so the value is on disk when the call returns.
	 */
	public void markVipPageVisited() {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		sp.edit().putBoolean("vip_page_visited", true).commit();
	}

	public boolean isVmSettingsPageVisited() {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		return sp.getBoolean("vm_settings_page_visited", false);
	}

	public void markVmSettingsPageVisited() {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		sp.edit().putBoolean("vm_settings_page_visited", true).commit();
	}

	public static boolean isTutorialShowed(Context context, String featureId) {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		return sp.getBoolean("is_tutorial_showed_" + featureId, false);
	}

	public static void setTutorialShowed(Context context, String featureId) {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		sp.edit().putBoolean("is_tutorial_showed_" + featureId, true).commit();
	}

	public static String getFeatureVersionSeen(Context context) {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		return sp.getString("feature_version_seen", "");
	}

	/**
	 * Raising this value above a guide's version stops that guide from counting as new in
	 * getGuides, getFeatureGuideText and hasNewFeatures.
	 */
	public static void setFeatureVersionSeen(Context context, String v) {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		sp.edit().putString("feature_version_seen", v).commit();
	}

	private static final String FEATURE_GUIDE_VERSION = "1.3.1.3.48-64cnfn";
	/**
	 * Writes FEATURE_GUIDE_VERSION as seen before building the text, so later calls return an
	 * empty string because the stored value then equals the constant.
	 */
	public String getFeatureGuideText() {
		SharedPreferences sp = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
		String v = sp.getString("guide_version_seen", "");
		if (v.compareTo(FEATURE_GUIDE_VERSION) >= 0) {
			return "";
		}

		sp.edit().putString("guide_version_seen", FEATURE_GUIDE_VERSION).commit();

		String versionPrevious = getPreviousVersion(context);
		String versionForThisFeature = getFeatureVersionSeen(context);
		List<GuideItem> curNewGuides = new ArrayList<>();
		for (GuideItem guide : this.guides) {
			if (guide.version.compareTo(versionPrevious) > 0
				&& guide.version.compareTo(versionForThisFeature) > 0) {
				curNewGuides.add(guide);
			}
		}

		// An empty previous version, meaning a history with fewer than two entries, selects the
		// first message before new guides are considered.
		if (TextUtils.isEmpty(versionPrevious)) {
			return context.getString(R.string.feature_guide1);
		}

		if (!curNewGuides.isEmpty()) {
			return context.getString(R.string.feature_guide2);
		}

		return "";
	}

	/**
	 * Unlike getFeatureGuideText this never writes preferences, and it checks every guide,
	 * including those getGuides would hide. Besides new guides, it reports true while the stored
	 * feature version compares below FEATURE_GUIDE_VERSION, as it does when nothing has been
	 * stored yet.
	 */
	public boolean hasNewFeatures() {
		String versionPrevious = getPreviousVersion(context);
		String versionForThisFeature = getFeatureVersionSeen(context);
		List<GuideItem> curNewGuides = new ArrayList<>();
		for (GuideItem guide : this.guides) {
			if (guide.version.compareTo(versionPrevious) > 0
				&& guide.version.compareTo(versionForThisFeature) > 0) {
				curNewGuides.add(guide);
			}
		}

		if (!curNewGuides.isEmpty()) {
			return true;
		}

		if (versionForThisFeature.compareTo(FEATURE_GUIDE_VERSION) < 0) {
			return true;
		}

		return false;
	}

	public boolean shouldShowVipPrompt() {
		PretiumManager.PretiumStatus status = PretiumManager.getInstance().getStatusCopy();

		// The millisecond gap divided by 86,400,000 truncates toward zero, so 7.9 days left gives
		// 7 and a prompt, 8.2 gives 8 and none, and an expire date already passed gives 0 or less
		// and a prompt.
		if (status != null && status.status == 1) {
			long now = System.currentTimeMillis();
			long millisDiff = status.expire_date - now;
			int daysLeft = (int) (millisDiff / (1000 * 60 * 60 * 24));
			if (daysLeft <= 7) {
				return true;
			}
		} else if (status != null && (status.status == 2
			|| status.status == 3)) {
			return true;
		} else if (!isVipPageVisited()) {
			return true;
		}

		return false;
	}

	public String getVipTipMessage() {
		PretiumManager.PretiumStatus status = PretiumManager.getInstance().getStatusCopy();

		if (status != null && status.status == 1) {
			long now = System.currentTimeMillis();
			// Uses the same day count as shouldShowVipPrompt as the message's format argument; an
			// expire date already passed gives 0 or a negative count, which is still formatted.
			int diff = (int) ((status.expire_date - now) / (1000L * 60 * 60 * 24));
			if (diff <= 7) {
				return context.getString(R.string.vip_tips_msg_for_launcher, diff);
			}
		}

		// Empty for every other status and for status 1 with more than 7 days left.
		return "";
	}
}
