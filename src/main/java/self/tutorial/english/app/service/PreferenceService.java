/*
 * Wraps one private SharedPreferences store, keyed either by string resources or by keys built
 * from a model's class name, id and an optional name and suffix. The store is opened and seeded
 * with defaults on the first get(), so ContextService must already hold an activity by then.
 * Writes go through save, which dispatches on the value's type and commits synchronously;
 * saveAsync moves that commit onto an AsyncTask. Model-scoped getters store their default on first
 * read, so later reads and other callers see the same value.
 */
package self.tutorial.english.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import self.tutorial.english.R;
import self.tutorial.english.app.model.EHModel;

public class PreferenceService {
	private static PreferenceService instance;
	private SharedPreferences preferences;

	public static PreferenceService get() {
		if (instance == null) {
			instance = new PreferenceService();
		}
		return instance;
	}

	private PreferenceService() {
		preferences = ContextService.get().getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE);
		init();
	}

	/**
	 * Each default is written only when its key is absent, so values already changed survive
	 * restarts. The literal fixes the stored type: 0l is stored as a long, 1 and 0 as ints, true
	 * as a boolean.
	 */
	private void init() {
		if (!contains(R.string.OPTION_FIRST_START))
			save(R.string.OPTION_FIRST_START, false);

		if (!contains(R.string.OPTION_LAST_UPDATE_GENERAL))
			save(R.string.OPTION_LAST_UPDATE_GENERAL, 0l);

		if (!contains(R.string.OPTION_LAST_UPDATE_DICTIONARY))
			save(R.string.OPTION_LAST_UPDATE_DICTIONARY, 0l);

		if (!contains(R.string.OPTION_LAST_UPDATE_SOUND))
			save(R.string.OPTION_LAST_UPDATE_SOUND, 0l);

		if (!contains(R.string.OPTION_BUTTON_HOME_VISIBLE))
			save(R.string.OPTION_BUTTON_HOME_VISIBLE, true);

		if (!contains(R.string.OPTION_CURRENT_DICTIONARY))
			save(R.string.OPTION_CURRENT_DICTIONARY, 1);

		if (!contains(R.string.OPTION_SHOW_CARD))
			save(R.string.OPTION_SHOW_CARD, true);

		if (!contains(R.string.OPTION_DICTIONARY_SWIPE))
			save(R.string.OPTION_DICTIONARY_SWIPE, 0);

		if (!contains(R.string.OPTION_DICTIONARY_SEARCH_METHOD))
			save(R.string.OPTION_DICTIONARY_SEARCH_METHOD, 0);

		if (!contains(R.string.OPTION_LIST_SCROLL_HISTORY))
			save(R.string.OPTION_LIST_SCROLL_HISTORY, true);

		if (!contains(R.string.OPTION_ONE_ACTIVE_MENU))
			save(R.string.OPTION_ONE_ACTIVE_MENU, true);

		if (!contains(R.string.OPTION_SPEAKER_SYNC))
			save(R.string.OPTION_SPEAKER_SYNC, true);

		if (!contains(R.string.OPTION_TABS_POSITION))
			save(R.string.OPTION_TABS_POSITION, 0);

		if (!contains(R.string.OPTION_TABS_VISIBLE))
			save(R.string.OPTION_TABS_VISIBLE, true);

		if (!contains(R.string.OPTION_DISPLAY_ROTATE))
			save(R.string.OPTION_DISPLAY_ROTATE, 0);

		if (!contains(R.string.OPTION_CONSTRUCTOR_TRY_COUNT))
			save(R.string.OPTION_CONSTRUCTOR_TRY_COUNT, ContextService.get().getIntegerResource(R.integer.constructor_try_count_default));

		if (!contains(R.string.OPTION_UPDATE_MODE))
			save(R.string.OPTION_UPDATE_MODE, ContextService.get().getIntegerResource(R.integer.update_mode_default));

		if (!contains(R.string.OPTION_FAVORITE_HELP_DEFAULT_VISIBLE))
			save(R.string.OPTION_FAVORITE_HELP_DEFAULT_VISIBLE, true);

		if (!contains(R.string.OPTION_LOCAL_MENU_HELP_DEFAULT_VISIBLE))
			save(R.string.OPTION_LOCAL_MENU_HELP_DEFAULT_VISIBLE, true);

		if (!contains(R.string.OPTION_PLAYER_HELP_VISIBLE))
			save(R.string.OPTION_PLAYER_HELP_VISIBLE, true);

		if (!contains(R.string.OPTION_WORDCARD_PHRASE_FIX))
			save(R.string.OPTION_WORDCARD_PHRASE_FIX, true);

		if (!contains(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH))
			save(R.string.OPTION_LIST_CHECK_ITEM_AFTER_SEARCH, true);

		if (!contains(R.string.OPTION_SPEAKER_CYCLE))
			save(R.string.OPTION_SPEAKER_CYCLE, true);
	}

	/**
	 * True only while the first-start key is absent from the store.
	 */
	public boolean isFirstStart() {
		return !contains(R.string.OPTION_FIRST_START);
	}

	public long getLastUpdateDate() {
		isFirstStart();

		return getLong(R.string.OPTION_LAST_UPDATE_GENERAL);
	}

	/**
	 * Resource ids become key strings through the app resources; every int-id overload resolves
	 * keys the same way.
	 */
	public boolean contains(int id) {
		Resources res = ContextService.get().getResources();
		return preferences.contains(res.getString(id));
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	public void save(int key, Object value) {
		Resources res = ContextService.get().getResources();
		save(res.getString(key), value);
	}

	/**
	 * Dispatch is on the runtime type; a value of any other type, or null, is not stored. The
	 * value is turned into text and parsed back, so Integer 5 becomes "5" and is put as int 5.
	 * Each call commits its own edit.
	 */
	public void save(String key, Object value) {
		if (value instanceof String) {
			preferences.edit().putString(key, value.toString()).commit();
		} else if (value instanceof Integer) {
			preferences.edit().putInt(key, Integer.parseInt(value.toString())).commit();
		} else if (value instanceof Long) {
			preferences.edit().putLong(key, Long.valueOf(value.toString())).commit();
		} else if (value instanceof Float) {
			preferences.edit().putFloat(key, Float.parseFloat(value.toString())).commit();
		} else if (value instanceof Boolean) {
			preferences.edit().putBoolean(key, Boolean.parseBoolean(value.toString())).commit();
		}
	}

	public void save(EHModel model, String key, Object value) {
		key = generateKey(model, key);
		save(key, value);
	}

	/**
	 * Async saves run save on a background thread so the commit does not block the caller; the
	 * write lands later, so a read straight after may still see the old value.
	 */
	public void saveAsync(EHModel model, String key, Object value) {
		key = generateKey(model, key);
		new SavePreferenceTask(key, value).execute();
	}

	public void saveAsync(EHModel model, int id, Object value) {
		Resources res = ContextService.get().getResources();
		String key = generateKey(model, res.getString(id));
		new SavePreferenceTask(key, value).execute();
	}

	public void saveAsync(EHModel model, int id, String suffix, Object value) {
		Resources res = ContextService.get().getResources();
		String key = generateKey(model, res.getString(id), suffix);
		new SavePreferenceTask(key, value).execute();
	}

	public void saveAsync(String key, Object value) {
		new SavePreferenceTask(key, value).execute();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * value is the default: it is saved under the generated key when absent, then read back from
	 * the store.
	 */
	public String getString(EHModel model, String key, String suffix, String value) {
		String newKey = generateKey(model, key, suffix);
		if (!preferences.contains(newKey)) {
			save(newKey, value);
		}
		return preferences.getString(newKey, null);
	}

	public Integer getInteger(int id) {
		Resources res = ContextService.get().getResources();
		String key = res.getString(id);
		return getInteger(key);
	}

	/**
	 * A missing key reads as 0, unlike getFloat and getBoolean, which return null; a key stored
	 * with another type makes SharedPreferences throw ClassCastException.
	 */
	public Integer getInteger(String key) {
		return preferences.getInt(key, 0);
	}

	/**
	 * The default is persisted before the read, so a missing key yields the default rather than 0
	 * here and in the overloads below.
	 */
	public Integer getInteger(EHModel model, String key, int defaultValue) {
		key = generateKey(model, key);
		if (!preferences.contains(key)) {
			save(key, defaultValue);
		}
		return preferences.getInt(key, 0);
	}

	public Integer getInteger(EHModel model, String key, String suffix, int defaultValue) {
		key = generateKey(model, key, suffix);
		if (!preferences.contains(key)) {
			save(key, defaultValue);
		}
		return preferences.getInt(key, 0);
	}

	public Integer getInteger(EHModel model, int id, int defaultValue) {
		Resources res = ContextService.get().getResources();
		String key = generateKey(model, res.getString(id));
		if (!preferences.contains(key)) {
			save(key, defaultValue);
		}
		return preferences.getInt(key, 0);
	}

    public Integer getInteger(EHModel model, int id, String suffix, int defaultValue) {
        Resources res = ContextService.get().getResources();
        String key = generateKey(model, res.getString(id), suffix);
        if (!preferences.contains(key)) {
            save(key, defaultValue);
        }
        return preferences.getInt(key, 0);
    }

	public Float getFloat(String key) {
		if (preferences.contains(key))
			return preferences.getFloat(key, 0f);
		else
			return null;
	}

	public Float getFloat(EHModel model, String key, float defaultValue) {
		key = generateKey(model, key);
		if (!preferences.contains(key)) {
			save(key, defaultValue);
		}
		return preferences.getFloat(key, 0);
	}

	/**
	 * Returns null for an absent key, so callers that unbox the result rely on init having seeded
	 * keys such as the player help option.
	 */
	public Boolean getBoolean(int id) {
		Resources res = ContextService.get().getResources();
		String key = res.getString(id);
		return getBoolean(key);
	}

	public Boolean getBoolean(String key) {
		if (preferences.contains(key))
			return preferences.getBoolean(key, false);
		else
			return null;
	}

	public Boolean getBoolean(EHModel model, String key, boolean defaultValue) {
		key = generateKey(model, key);
		if (!preferences.contains(key)) {
			save(key, defaultValue);
		}
		return preferences.getBoolean(key, false);
	}

	public Long getLong(int id) {
		Resources res = ContextService.get().getResources();
		String key = res.getString(id);
		return getLong(key);
	}

	public Long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	private String generateKey(EHModel model, String key) {
		return generateKey(model, key, null);
	}

	/**
	 * Format is ClassName-id[-key][-suffix]; a model of class Song with id 7, key "pos" and suffix
	 * "a" gives "Song-7-pos-a", while null key and suffix give "Song-7". model must not be null.
	 */
	private String generateKey(EHModel model, String key, String suffix) {
		return new StringBuilder()
				.append(model.getClass().getSimpleName())
				.append("-")
				.append(model.getId())
				.append((key == null ? "" : ("-" + key)))
				.append((suffix != null ? "-" + suffix : "")).toString();
	}

	/**
	 * Carries one key and value to save off the calling thread; it returns nothing and reports no
	 * result.
	 */
	private class SavePreferenceTask extends AsyncTask<Void, Void, Void> {
		private String key;
		private Object value;

		public SavePreferenceTask(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		protected Void doInBackground(Void... args) {
			save(key, value);
			return null;
		}
	}
}
