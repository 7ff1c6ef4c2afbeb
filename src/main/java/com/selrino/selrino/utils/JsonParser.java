/*
 * Converts JSON text and org.json objects from the server into the app's model objects: users,
 * themes and categories, feed items, sliders, weather cards, push notifications, news and checkbox
 * lists. Feed parsing walks objects keyed "1", "2", "3" and so on, switches on each entry's "type"
 * and hands it to builders such as getSlider, getLeftSided, getCenteredSided, getRightSided and
 * getWeatherSlider, which call getMirette and getWeather for single elements. Dates go through
 * shared static SimpleDateFormat fields and the localized weekday and month helpers. Every entry
 * point that takes a raw JSON string, except getInnerSlider, catches its own exceptions and
 * returns an empty list, null or a default; getContent also writes search parameters into the
 * static state held by Searches.
 */
package com.selrino.selrino.utils;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrino.selrino.basic.AudioPlayer;
import com.selrino.selrino.basic.FeedActionButton;
import com.selrino.selrino.basic.Image;
import com.selrino.selrino.basic.Intro;
import com.selrino.selrino.basic.LeftSided;
import com.selrino.selrino.basic.MessageTitle;
import com.selrino.selrino.basic.MirettesArrayList;
import com.selrino.selrino.basic.Review;
import com.selrino.selrino.basic.RightSided;
import com.selrino.selrino.basic.StorySlider;
import com.selrino.selrino.basic.TopToBottom;
import com.selrino.selrino.basic.Weather;
import com.selrino.selrino.database.Category;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.database.Theme;
import com.selrino.selrino.database.User;
import com.selrino.selrino.datasources.Searches;
import com.selrino.selrino.enumerations.SliderType;
import com.selrino.selrino.models.Business;
import com.selrino.selrino.models.CheckboxItem;
import com.selrino.selrino.models.Keyword;
import com.selrino.selrino.models.News;
import com.selrino.selrino.models.Search;
import com.selrino.selrino.models.WelcomeAds;
import com.selrino.selrino.models.organizer.OrganizerItem;
import com.selrino.selrino.notifications.ChildPushNotification;
import com.selrino.selrino.notifications.ParentPushNotification;
import com.selrino.selrino.notifications.PushNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the key-name fields below are public and not final, so every parser
 * method that reads one shares the same value.
 */
public class JsonParser {

	// general fields
	public static String AUTH_OK = "authentication ok";
	/**
	 * USER and STATUS are the top-level keys getAuth checks; STATUS and MESSAGE are also read by
	 * getMessage and getError, and FIELD by getFields.
	 */
	public static String USER = "user";
	public static String STATUS = "status";
	public static String MESSAGE = "message";
	public static String FIELD = "field";
	/**
	 * Read by getEditionId, which keeps the value only when it is held as an Integer.
	 */
	public static String EDITION_ID = "notification_edition_id";

	// fields user
	public static String FIRSTNAME = "firstname";
	public static String LASTNAME = "lastname";
	public static String EMAIL = "email";

	/**
	 * Key for the account kind inside the authenticated user object; getAuth treats the exact
	 * value "New user" as a new account.
	 */
	public static String TYPE = "type";

	// fields tags
	public static String TAGS = "tags";
	/**
	 * Per-tag keys shared by getTags and getAllTags; only getAllTags reads TAGS_SMALL_IMG.
	 */
	public static String TAGS_ID = "id";
	public static String TAGS_NAME = "name";
	public static String TAGS_BIG_IMG = "picturePreferencesUrl";
	public static String TAGS_SMALL_IMG = "pictureIllustrationUrl";
	public static String TAGS_CATEGORY_ID = "categoryId";

	/**
	 * format parses the server's yyyy-MM-dd day strings; formatOutWeather renders only the
	 * two-digit day of month and formatOut the day plus abbreviated month, both in the device's
	 * default locale. These instances are static and reused by every parse call.
	 */
	public static SimpleDateFormat formatOutWeather = new SimpleDateFormat("dd");
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat formatOut = new SimpleDateFormat("d MMM");
	/**
	 * Adds a two-digit year to the formatOut layout and always uses US month abbreviations;
	 * getMirette picks it when shouldShowYear is true.
	 */
	private static SimpleDateFormat formatOutWithY = new SimpleDateFormat("d MMM yy", Locale.US);

	/**
	 * Fills the given user in place from an authentication response and returns that same object.
	 * It returns null when the status lacks AUTH_OK, when there is no user object, or when parsing
	 * fails; email, first name, last name and type are optional.
	 */
	public static User getAuth(User user, String json) {

		try {
			JSONObject data = new JSONObject(json);

			Log.d("Facebook", data.toString());

			// contains, not equals, so any status text that includes AUTH_OK passes the check.
			if (data.has(STATUS) && data.getString(STATUS).contains(AUTH_OK) && data.has(USER)) {

				JSONObject userAuth = data.getJSONObject(USER);

				// The id is read without a has check; if it is missing, getString throws and the
				// method returns null rather than a partly filled user.
				user.setId(userAuth.getString("id"));
				if (userAuth.has(EMAIL)) {
					user.setEmail(userAuth.getString(EMAIL));
				}
				if (userAuth.has(FIRSTNAME)) {
					user.setFirstname(userAuth.getString(FIRSTNAME));
				}
				if (userAuth.has(LASTNAME)) {
					user.setLastname(userAuth.getString(LASTNAME));
				}

				if (userAuth.has(TYPE)) {
					String type = userAuth.getString(TYPE);
					// Only the exact value "New user" sets the flag; any other type leaves the
					// flag the caller's user already had.
					if (type != null && type.equals("New user")) {
						user.setNewUser(true);
					}
				}

				return user;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getAuth");
			Log.e("JsonParser", "exception", e);
		}
		// Reached after any caught exception and when the status or user check fails.
		return null;

	}

	/**
	 * Returns the "message" value, or null when it is absent or the text is not valid JSON; a
	 * JSONException is swallowed without logging, so the null then comes from the initial value.
	 */
	public static String getError(String json) {

		String errorMessage = null;

		try {
			JSONObject data = new JSONObject(json);

			if (data.has(MESSAGE)) {
				errorMessage = data.getString(MESSAGE);
			}

		} catch (JSONException e) {

		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getError");
			Log.e("JsonParser", "exception", e);
			return null;
		}

		return errorMessage;
	}

	/**
	 * check `json` content for error message
	 * return false if json does not contains error object
	 */
	public static boolean hasError(JSONObject json) {
		// Presence of any of the three keys counts, whatever its value, so a payload that merely
		// carries a "message" field is also reported as an error.
		if (json.has("code") || json.has("message") || json.has("error")) {
			Log.e("JsonParser", "hasError: json object contains error => json" + json);
			return true;
		}
		return false;
	}

	/**
	 * True only when "status" equals "ok" exactly, case included; a missing key, any other value
	 * or unparsable text all give false.
	 */
	public static boolean isStatusOK(String json) {

		try {
			JSONObject data = new JSONObject(json);

			if (data.has("status") && data.getString("status").equals("ok")) {
				return true;
			}

		} catch (JSONException e) {

		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON isStatusOK");
			Log.e("JsonParser", "exception", e);
			return false;
		}

		return false;
	}

	/**
	 * Copies optional search parameters into the static Searches state: the area string into the
	 * current search and the city list into suggestedCities. Errors are only printed, so a failure
	 * part way leaves whatever was already assigned.
	 */
	public static void getParams(JSONObject data) {
		try {

			// Without a params object nothing in Searches changes.
			if (!data.has("params")) {
				return;
			}

			JSONObject params = data.getJSONObject("params");

			if (params.has("area")) {
				// Overwrites the area of the shared current search object, so every holder of
				// Searches.current sees the new value.
				Searches.current.searchBarArea = params.getString("area");
			}

			// The city list is built fresh and replaces the old one whole; entries for which
			// Search.parseCity returns null are dropped, and when the key is absent the previous
			// suggestions stay.
			if (params.has("cities")) {
				ArrayList<Search> cities = new ArrayList<Search>();
				JSONArray citiesArray = params.getJSONArray("cities");
				for(int j = 0; j < citiesArray.length(); j++) {
					Search item = Search.parseCity(citiesArray.getJSONObject(j));
					if (item != null) {
						cities.add(item);
					}
					
				}
				Searches.suggestedCities = cities;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "tags" array of an object into Theme entries and always returns a list: a missing
	 * key gives an empty list, and an error mid-array returns the tags parsed before it.
	 */
	public static ArrayList<Theme> getTags(String json) {

		Log.i("getTags", "tags=" + json);

		ArrayList<Theme> tags = new ArrayList<Theme>();

		try {

			JSONObject data = new JSONObject(json);

			if (!data.has(TAGS)) {
				return tags;
			}

			// getJSONArray throws when "tags" is not an array, and the catch then returns the list
			// still empty.
			JSONArray tagsJson = data.getJSONArray(TAGS);

			for (int i = 0; i < tagsJson.length(); i++) {

				JSONObject tagJson = tagsJson.getJSONObject(i);

				// Each field is optional, so a tag object with none of the keys still yields an
				// empty Theme in the list.
				Theme tag = new Theme();

				if (tagJson.has(TAGS_ID)) {
					tag.setId(tagJson.getString(TAGS_ID));
				}

				if (tagJson.has(TAGS_NAME)) {
					tag.setName(tagJson.getString(TAGS_NAME));
				}

				if (tagJson.has(TAGS_BIG_IMG)) {
					tag.setImage(tagJson.getString(TAGS_BIG_IMG));
				}

				if (tagJson.has(TAGS_CATEGORY_ID)) {
					tag.setCategoryId(tagJson.getString(TAGS_CATEGORY_ID));
				}

				tags.add(tag);

			}

		} catch (JSONException e) {
			Log.e("JsonParser", "Cannot parse JSON getTags", e);
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getTags");
			Log.e("JsonParser", "exception", e);
		}

		return tags;
	}

	/**
	 * Same mapping as getTags, but the input is a bare JSON array and the small illustration image
	 * is read as well.
	 */
	public static ArrayList<Theme> getAllTags(String json) {

		ArrayList<Theme> tags = new ArrayList<Theme>();

		try {

			// Invalid array text throws here and the method returns an empty list after logging.
			JSONArray tagsJson = new JSONArray(json);

			for (int i = 0; i < tagsJson.length(); i++) {

				JSONObject tagJson = tagsJson.getJSONObject(i);

				Theme tag = new Theme();

				if (tagJson.has(TAGS_ID)) {
					tag.setId(tagJson.getString(TAGS_ID));
				}

				if (tagJson.has(TAGS_NAME)) {
					tag.setName(tagJson.getString(TAGS_NAME));
				}

				if (tagJson.has(TAGS_BIG_IMG)) {
					tag.setImage(tagJson.getString(TAGS_BIG_IMG));
				}

				if (tagJson.has(TAGS_SMALL_IMG)) {
					tag.setSmallImage(tagJson.getString(TAGS_SMALL_IMG));
				}

				if (tagJson.has(TAGS_SMALL_IMG)) {
					tag.setSmallImage(tagJson.getString(TAGS_SMALL_IMG));
				}

				if (tagJson.has(TAGS_CATEGORY_ID)) {
					tag.setCategoryId(tagJson.getString(TAGS_CATEGORY_ID));
				}

				tags.add(tag);

			}

		} catch (JSONException e) {
			Log.e("JSONParser", "Error JSONException parsing getAllTags", e);
		} catch (Exception e) {
			Log.e("JSONParser", "Error Exception parsing getAllTags", e);
		}

		return tags;
	}

	/**
	 * Maps the "themes" array to Category objects from "id" and "title"; both keys are required,
	 * and a missing one ends the loop while keeping the categories parsed so far.
	 */
	public static ArrayList<Category> getAllinspiThemes(String json) {

		ArrayList<Category> categories = new ArrayList<Category>();

		try {

			JSONObject data = new JSONObject(json);

			if (!data.has("themes")) {
				return categories;
			}

			JSONArray catAll = data.getJSONArray("themes");

			for (int i = 0; i < catAll.length(); i++) {

				JSONObject catJson = catAll.getJSONObject(i);

				Category categ = new Category();

				// getString throws JSONException on a missing key, which leaves the loop through
				// the catch below.
				categ.setId(catJson.getString("id"));
				categ.setName(catJson.getString("title"));

				categories.add(categ);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getAllinspiThemes");
			Log.e("JsonParser", "exception", e);
		}

		return categories;
	}

	/**
	 * Same shape as getAllinspiThemes but reads the "business" array and takes the name from
	 * "name" instead of "title".
	 */
	public static ArrayList<Category> getAllBusiness(String json) {

		ArrayList<Category> categories = new ArrayList<Category>();

		try {

			JSONObject data = new JSONObject(json);

			if (!data.has("business")) {
				return categories;
			}

			JSONArray catAll = data.getJSONArray("business");

			for (int i = 0; i < catAll.length(); i++) {

				JSONObject catJson = catAll.getJSONObject(i);

				Category categ = new Category();

				categ.setId(catJson.getString("id"));
				categ.setName(catJson.getString("name"));

				categories.add(categ);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getAllBusiness");
			Log.e("JsonParser", "exception", e);
		}

		return categories;
	}

	/**
	 * Reads a bare array of categories; id, name, color and picture are all required, and the
	 * first entry missing one stops parsing with the earlier categories kept.
	 */
	public static ArrayList<Category> getAllCategories(String json) {

		ArrayList<Category> categories = new ArrayList<Category>();

		try {
			JSONArray catAll = new JSONArray(json);

			for (int i = 0; i < catAll.length(); i++) {

				JSONObject catJson = catAll.getJSONObject(i);

				Category categ = new Category();

				categ.setId(catJson.getString("id"));
				categ.setName(catJson.getString("name"));
				categ.setColor(catJson.getString("color"));
				categ.setPicture(catJson.getString("picture"));

				categories.add(categ);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getAllCategories");
			Log.e("JsonParser", "exception", e);
		}

		return categories;
	}

	/**
	 * Parses one object through getSlider when its type is exactly "theme" and copies the slider's
	 * items and slug into a fresh list; any other type, or a parse error, returns the empty list
	 * without calling setSlug.
	 */
	public static MirettesArrayList<Mirette> getInspiTheme(String json) {

		MirettesArrayList<Mirette> mirettes = new MirettesArrayList<Mirette>();

		try {

			JSONObject tempData = new JSONObject(json);

			if (tempData.has("type") && tempData.getString("type").equals("theme")) {
				MirettesArrayList<Mirette> slider = getSlider(tempData);
				for (int l = 0; l < slider.size(); l++) {
					mirettes.add(slider.get(l));
				}
				mirettes.setSlug(slider.getSlug());
			}

		} catch (JSONException e) {
			Log.e("JsonParser", " error inspi-", e);
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getInspis");
			Log.e("JsonParser", "exception", e);
		}

		return mirettes;
	}

	/**
	 * Builds a feed from an object keyed "1", "2" and so on, stopping at the first missing index.
	 * Only "theme" entries become feed items; "adMirettes" and "ads" entries only fill ad pools
	 * that are spread through the sliders afterwards. When sponso is true, a theme carrying an
	 * "id" gets the dots and action settings from that id.
	 */
	public static ArrayList<Object> getInspis(boolean sponso, String json) {

		ArrayList<Object> news = new ArrayList<Object>();
		ArrayList<Mirette> adMirettes = new ArrayList<Mirette>();
		ArrayList<Image> adImages = new ArrayList<Image>();
		boolean stopParsing = false;
		// Entry keys start at "1", not "0", and are looked up as strings.
		int i = 1;
		int randomSlider = 0;

		try {

			JSONObject data = new JSONObject(json);

			// A gap ends the walk: with keys 1, 2 and 4, entry 4 is never read.
			while (!stopParsing) {

				if (!data.has("" + i)) {
					stopParsing = true;
					continue;
				}

				JSONObject tempData = data.getJSONObject("" + i);

				// A type not listed below is ignored but still advances the index.
				switch (tempData.getString("type")) {
					case "theme":
						MirettesArrayList<Mirette> slider = getSlider(tempData);
						// Only the slider at index 1 loses its shadow.
						if (i == 1) {
							slider.setShadow(false);
						}

						if (sponso) {
							if (tempData.has("id")) {
								slider.setAdotsOnTop(true);
								slider.setaAction(1);
								slider.setaId(tempData.getString("id"));
							}
						}

						news.add(slider);
						break;

					case "adMirettes":
						if (tempData.has("elements")) {
							JSONArray elements = tempData.getJSONArray("elements");
							for (int j = 0; j < elements.length(); j++) {
								Mirette ad = new Mirette();
								// Each element must hold an "element" object; a missing one throws
								// and ends parsing through the catch, keeping what was already
								// collected.
								if (elements.getJSONObject(j).getJSONObject("element").has("id")) {
									ad.setId(elements.getJSONObject(j).getJSONObject("element").getString("id"));
								}

								if (elements.getJSONObject(j).getJSONObject("element").has("pictureUrl")) {
									ad.setAd(elements.getJSONObject(j).getJSONObject("element").getString("pictureUrl"));
								}

								// The text "null" for adUrl leaves the url unset, the same as a
								// missing key.
								if (elements.getJSONObject(j).getJSONObject("element").has("adUrl") && !elements.getJSONObject(j).getJSONObject("element").getString("adUrl").equals("null")) {
									ad.setUrl(elements.getJSONObject(j).getJSONObject("element").getString("adUrl"));
								}
								if (elements.getJSONObject(j).getJSONObject("element").has("openUrlOutside")) {
									ad.setOpenUrlOutside(elements.getJSONObject(j).getJSONObject("element").getBoolean("openUrlOutside"));
								}
								adMirettes.add(ad);
							}
						}
						break;

					case "ads":

						if (tempData.has("elements")) {
							JSONArray elements = tempData.getJSONArray("elements");
							for (int j = 0; j < elements.length(); j++) {
								JSONObject adJson = elements.getJSONObject(j);

								Image imgObj = new Image();

								// Ad images are kept apart and only placed between sliders after
								// parsing.
								if (adJson.getJSONObject("element").has("id")) {
									imgObj.setId(adJson.getJSONObject("element").getString("id"));
								}

								if (adJson.getJSONObject("element").has("pictureUrl")) {
									imgObj.setImage(adJson.getJSONObject("element").getString("pictureUrl"));
								}

								if (adJson.getJSONObject("element").has("adUrl") && !adJson.getJSONObject("element").getString("adUrl").equals("null")) {
									imgObj.setUrl(adJson.getJSONObject("element").getString("adUrl"));
								}

								imgObj.setShadow(true);
								adImages.add(imgObj);
							}
						}

						break;

				}
				i++;
			}

		} catch (JSONException e) {
			System.out.println(" error inspi-");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getInspis");
			Log.e("JsonParser", "exception", e);
		}

		// Post-processing runs even after a parse error, using whatever sliders and ads were
		// collected before it.
		ArrayList<Object> newsClone = new ArrayList<Object>();
		// news holds only sliders at this point, since "theme" is the only case that adds to it,
		// which is why each entry is cast to MirettesArrayList.
		if (adMirettes.size() > 0) {
			Random rn = new Random();
			for (int h = 0; h < news.size(); h++) {
				// Draws a position below the slider's size; draws of 0 or 1 are moved to size - 1.
				// With 5 items the ad lands at index 2, 3 or 4, never in the first two slots. A
				// one-item slider draws 0, keeps 0 and gets its ad first; an empty slider ends at
				// -1 and gets none.
				randomSlider = rn.nextInt(Math.max(1, ((MirettesArrayList<Mirette>) news.get(h)).size()));
				if (randomSlider == 0 || randomSlider == 1) {
					randomSlider = ((MirettesArrayList<Mirette>) news.get(h)).size() - 1;
				}
				// The bound is re-read after the insert, but randomSlider cannot match again, so
				// each slider receives at most one ad mirette, drawn at random from the pool.
				for (int n = 0; n < ((MirettesArrayList<Mirette>) news.get(h)).size(); n++) {
					if (n == randomSlider) {
						((MirettesArrayList<Mirette>) news.get(h)).add(n, adMirettes.get(rn.nextInt(adMirettes.size())));
					}
				}
			}
		}

		// Ad images go before slider index 8, 18, 28 and so on: with 20 sliders the result has an
		// image before the 9th and the 19th slider, 22 entries in all. Fewer than 9 sliders means
		// no image is placed, and the same image can repeat.
		int randomImage = 8;

		if (adImages.size() > 0) {
			Random rn = new Random();
			for (int h = 0; h < news.size(); h++) {
				if (h == randomImage) {
					newsClone.add(adImages.get(rn.nextInt(adImages.size())));
					randomImage += 10;
				}
				newsClone.add(news.get(h));
			}
		}
		else {
			// Without ad images the sliders, with any ad mirettes already inserted, are copied
			// unchanged.
			newsClone.addAll(news);
		}
		return newsClone;
	}

	/**
	 * Parses a discover or search feed into view items by walking entries "1", "2" and so on and
	 * mapping each "type" to an item class. It returns null when hasError matches or the expected
	 * section is missing. A search feed also applies getParams first and ends with a Search
	 * placeholder, which is added even when parsing fails part way.
	 */
	public static ArrayList<Object> getContent(boolean discover, String json) {

		ArrayList<Object> news = new ArrayList<Object>();
		boolean stopParsing = false;
		int i = 1;

		try {

			JSONObject data = new JSONObject(json);

			// Checked before anything else, so a payload carrying code, message or error yields
			// null rather than a partial feed.
			if (hasError(data)) {
				return null;
			}

			// Search parameters are applied before entries are read, so Searches is updated even
			// if no entry parses.
			if (!discover) {
				getParams(data);
			}

			JSONObject discoverData;

			// The discover flag picks both the section key and, below, whether the Search
			// placeholder is appended.
			if (discover) {
				if (!data.has("discover")) {
					return null;
				}
				discoverData = data.getJSONObject("discover");
			}
			else {
				if (!data.has("search")) {
					return null;
				}
				discoverData = data.getJSONObject("search");
			}

			while (!stopParsing) {

				if (!discoverData.has("" + i)) {
					stopParsing = true;
					continue;
				}

				JSONObject tempData = discoverData.getJSONObject("" + i);

				// An exception while handling one entry leaves the whole loop through the outer
				// catch, so later entries are lost; only illustration and weather entries have a
				// catch of their own.
				switch (tempData.getString("type")) {
					case "confirmEmail":
						news.add(new FeedActionButton(FeedActionButton.Type.CONFIRM_EMAIL));
						break;
					case "story":
						// StorySlider, Review and AudioPlayer parse results are added only when
						// not null.
						StorySlider story = StorySlider.parse(tempData);
						if (story != null) {
							news.add(story);
						}
						break;
					case "header":
						news.add(new Intro());
						break;
					case "review":
						Review review = Review.parse(tempData);
						if (review != null) {
							news.add(review);
						}
						break;
					case "player":
						AudioPlayer audioPlayer = AudioPlayer.parse(tempData);
						if (audioPlayer != null) {
							news.add(audioPlayer);
						}
						break;
					case "tagSlider":
					case "miretteSlider":
					case "nearbySlider":
					case "theme":
					case "premium":
					case "businessSlider":
						// Six slider kinds share getSlider; the type string decides the SliderType
						// it records.
						MirettesArrayList<Mirette> slider = getSlider(tempData);

						// A slider placed right after the header Intro drops its shadow.
						if (news.isEmpty() == false) {
							Object lastItem = news.get(news.size() - 1);
							if (lastItem instanceof Intro) {
								slider.setShadow(false);
							}
						}

						// Slider sponsorisé
						if (tempData.has("id")) {
							slider.setAdotsOnTop(true);
							slider.setaAction(1);
							slider.setaId(tempData.getString("id"));
						}

						// Only the "premium" type sets the premium flag; the other five slider
						// kinds leave it as getSlider built it.
						if (tempData.getString("type").equals("premium")) {
							slider.setPremium(true);
						}

						// Sliders whose type getSlider could not map, and sliders with no items,
						// are logged and not added.
						if (slider.getSliderType() == SliderType.UNKNOWN) {
							Log.e("JsonParser", "Error getSlider -> unknown type: " + tempData.getString("type"));
						}
						else if (!slider.isEmpty()) {
							news.add(slider);
						}
						else {
							Log.e("JsonParser", "Error to parse premium json");
						}
						break;

					case "title":
						if (tempData.has("title")) {
							// A title entry without a "title" key adds nothing.
							news.add(new MessageTitle(tempData.getString("title")));
						}
						break;

					case "recommendedInspi":
					case "sponsoredMirette":
					case "sponsoredInspi":
						// true for the two inspi types, so getMirette suffixes those element ids;
						// sponsoredMirette keeps the raw id.
						boolean inspi = tempData.getString("type").equals("recommendedInspi") || tempData.getString("type").equals("sponsoredInspi");
						news.add(getLeftSided(tempData, inspi));
						break;

					case "news":
						// A news entry with an illustration URL that is present and not the text
						// "null" becomes a centered card; every other case becomes a right-sided
						// card.
						if (tempData.has("element")) {
							if (tempData.getJSONObject("element").has("illustrationPictureUrl")) {
								if (!tempData.getJSONObject("element").getString("illustrationPictureUrl").equals("null")) {
									news.add(getCenteredSided(tempData));
								}
								else {
									// news with no image
									news.add(getRightSided(tempData));
								}
							}
							else {
								// news with no image
								news.add(getRightSided(tempData));
							}
						}
						else {
							// news with no image
							news.add(getRightSided(tempData));
						}
						break;
					case "illustration":
						try {
							// A failure here drops only this entry; the loop goes on.
							news.add(getIllustration(tempData));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case "ad":
						// An "ad" without an "element" adds nothing; adUrl given as the text
						// "null" is treated as missing.
						if (tempData.has("element")) {
							Image imgObj = new Image();
							if (tempData.getJSONObject("element").has("id")) {
								imgObj.setId(tempData.getJSONObject("element").getString("id"));
							}

							if (tempData.getJSONObject("element").has("pictureUrl")) {
								imgObj.setImage(tempData.getJSONObject("element").getString("pictureUrl"));
							}

							if (tempData.getJSONObject("element").has("adUrl") && !tempData.getJSONObject("element").getString("adUrl").equals("null")) {
								imgObj.setUrl(tempData.getJSONObject("element").getString("adUrl"));
							}

							if (tempData.getJSONObject("element").has("openUrlOutside")) {
								imgObj.setOpenUrlOutside(tempData.getJSONObject("element").getBoolean("openUrlOutside"));
							}

							// Ad images always carry a shadow, unlike sliders placed after the
							// header.
							imgObj.setShadow(true);
							news.add(imgObj);
						}
						break;
					case "weather":
						try {
							// The weather slider is added even when it holds no slides; only an
							// exception from getWeatherSlider drops it.
							news.add(getWeatherSlider(tempData));
						} catch (Exception e) {
							Log.e("JsonParser", "Cannot parse JSON getContent Weather", e);
						}
						break;
					default:
						// Unknown types are logged and skipped; the index still advances.
						Log.e("JsonParser", "Error parsing json (unknown type) : " + tempData.getString("type"));
						break;
				}

				i++;
			}

		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getContent");
			Log.e("JsonParser", "exception", e);
		}

		if (!discover) {
			// Added after the try, so a partial or failed search feed still ends with the Search
			// item, while early null returns skip it.
			news.add(new Search());

		}

		return news;

	}

	/**
	 * Builds a left-sided card. Sponsored types take their title and action id from the element's
	 * business and fix the pre-title to "Sponso"; other types keep show-more links, record theme
	 * and business ids and set action codes 999 and 4. Both branches read the "element" object
	 * without a check, so an entry without one throws JSONException to the caller.
	 */
	public static LeftSided getLeftSided(JSONObject tempData, boolean inspi) throws JSONException, ParseException {
		LeftSided left = new LeftSided();

		if (tempData.has("preTitle")) {
			left.setAbeforeTitle(tempData.getString("preTitle"));
		}

		if (tempData.has("title")) {
			left.setAtitle(tempData.getString("title"));
		}

		if (tempData.has("isNew")) {
			left.setTitleIsNew(tempData.getBoolean("isNew"));
		}

		// Sponsored values replace the preTitle and title read above, but only when the element
		// has a business; otherwise those stay as read.
		if (tempData.getString("type").equals("sponsoredMirette") || tempData.getString("type").equals("sponsoredInspi")) {
			if (tempData.getJSONObject("element").has("business")) {
				left.setAdotsOnTop(true);
				left.setAshowMore(false);
				left.setaAction(3);
				left.setmId(tempData.getJSONObject("element").getString("id"));
				left.setAbeforeTitle("Sponso");
				left.setAtitle(tempData.getJSONObject("element").getJSONObject("business").getString("name"));
				left.setaId(tempData.getJSONObject("element").getJSONObject("business").getString("id"));

			}
		}
		else {
			left.setAdotsOnTop(false);
			left.setAshowMore(true);
			left.setShowAll(true);
			left.setmId(tempData.getJSONObject("element").getString("id"));
			if (tempData.getJSONObject("element").has("theme")) {
				left.settId(tempData.getJSONObject("element").getJSONObject("theme").getString("id"));
			}

			if (tempData.getJSONObject("element").has("business")) {
				left.setaId(tempData.getJSONObject("element").getJSONObject("business").getString("id"));
				left.setbTitle(tempData.getJSONObject("element").getJSONObject("business").getString("name"));

			}
			left.setaAction(999);
			left.setAction(4);
		}

		// inspi is passed on to getMirette, where it decides whether the id gets the "_i" suffix.
		if (tempData.has("element")) {
			Mirette infos = getMirette(tempData.getJSONObject("element"), inspi);
			left.setMirette(infos);
		}

		return left;
	}

	public static TopToBottom getCenteredSided(JSONObject tempData) throws JSONException {
		TopToBottom centered = new TopToBottom();

		if (tempData.has("label")) {
			centered.setMainTitle(tempData.getString("label"));
		}

		if (tempData.has("preTitle")) {
			centered.setSubtitle(tempData.getString("preTitle"));
		}

		if (tempData.has("element")) {
			JSONObject elementObject = tempData.getJSONObject("element");

			if (elementObject.has("id")) {
				centered.setId(elementObject.getString("id"));
			}

			if (elementObject.has("title")) {
				centered.setTitle(elementObject.getString("title"));
			}

			if (elementObject.has("htmlText")) {
				centered.setHtmlText(elementObject.getString("htmlText"));
			}

			if (elementObject.has("shortText")) {
				centered.setText(elementObject.getString("shortText"));
			}

			// Copied without a "null" text check, unlike the fields below; getContent only routes
			// here when the URL is not "null".
			if (elementObject.has("illustrationPictureUrl")) {
				centered.setImage(elementObject.getString("illustrationPictureUrl"));
			}

			if (elementObject.has("copyright")) {
				String copyright = elementObject.getString("copyright");
				if (!copyright.equals("null")) {
					centered.setCopyright(copyright);
				}
			}

			if (elementObject.has("videoUrl")) {
				String videoUrl = elementObject.getString("videoUrl");
				if (!videoUrl.equals("null")) {
					centered.setVideoUrl(videoUrl);
				}
			}

			if (elementObject.has("buttonUrl")) {
				String buttonUrl = elementObject.getString("buttonUrl");
				if (!buttonUrl.equals("null")) {
					centered.setButtonUrl(buttonUrl);
				}
			}

			if (elementObject.has("buttonName")) {
				String buttonName = elementObject.getString("buttonName");
				if (!buttonName.equals("null")) {
					centered.setButtonName(buttonName);
				}
			}

			if (elementObject.has("slug")) {
				centered.setSlug(elementObject.getString("slug"));
			}

			if (elementObject.has("customNews")) {
				centered.setCustomNews(elementObject.getBoolean("customNews"));
			}

			if (elementObject.has("videoNews")) {
				centered.setVideoNews(elementObject.getBoolean("videoNews"));
			}
		}

		return centered;
	}

	/**
	 * Reuses TopToBottom for an illustration: the element title goes into the text field and the
	 * element url into the slug. The card is marked as an illustration even when "element" is
	 * absent.
	 */
	public static TopToBottom getIllustration(JSONObject tempData) throws JSONException {
		TopToBottom centered = new TopToBottom();

		if (tempData.has("label")) {
			centered.setMainTitle(tempData.getString("label"));
		}

		if (tempData.has("element")) {
			JSONObject elementObject = tempData.getJSONObject("element");

			if (elementObject.has("id")) {
				centered.setId(elementObject.getString("id"));
			}

			if (elementObject.has("title")) {
				centered.setText(elementObject.getString("title"));
			}

			if (elementObject.has("pictureUrl")) {
				centered.setImage(elementObject.getString("pictureUrl"));
			}

			if (elementObject.has("url")) {
				centered.setSlug(elementObject.getString("url"));
			}

			if (elementObject.has("customNews")) {
				centered.setCustomNews(elementObject.getBoolean("customNews"));
			}
		}
		centered.setIllustration(true);

		return centered;
	}

	/**
	 * Builds the text-first news card getContent uses when no illustration URL exists; the image
	 * comes from smallPictureUrl and the label becomes the card's top title.
	 */
	public static RightSided getRightSided(JSONObject tempData) throws JSONException {
		RightSided right = new RightSided();

		if (tempData.has("label")) {
			right.setAtitle(tempData.getString("label"));
		}

		if (tempData.has("element")) {
			JSONObject elementObject = tempData.getJSONObject("element");

			if (elementObject.has("title")) {
				right.setTitle(elementObject.getString("title"));
			}

			if (elementObject.has("htmlText")) {
				right.setHtmlText(elementObject.getString("htmlText"));
			}

			if (elementObject.has("shortText")) {
				right.setText(elementObject.getString("shortText"));
			}

			if (elementObject.has("smallPictureUrl")) {
				right.setImage(elementObject.getString("smallPictureUrl"));
			}

			if (elementObject.has("slug")) {
				right.setSlug(elementObject.getString("slug"));
			}

			if (elementObject.has("customNews")) {
				right.setCustomNews(elementObject.getBoolean("customNews"));
			}
		}

		return right;
	}

	/**
	 * Builds the weather slider: a title from the localized forecast label and the city, one slide
	 * per "weatherDay" element, then optional sponsor settings and a second slide list from
	 * sponsoWeatherElements. Elements of other types are ignored, and one that fails to parse is
	 * logged and skipped without stopping the rest.
	 */
	public static ArrayList<Mirette> getWeatherSlider(JSONObject tempData) throws JSONException {

		MirettesArrayList<Mirette> slides = new MirettesArrayList<Mirette>();

		if (tempData.has("city")) {
			// The title is the translated label, a space, then the city; without a city no title
			// is set.
			slides.setAtitle(Localize.translate("app_prevision_meteo") + " " + tempData.getString("city"));
		}

		if (tempData.has("isShareActive")) {
			slides.setShareActive(tempData.getBoolean("isShareActive"));
		}

		if (tempData.has("pictureShareUrl")) {
			slides.setPictureShareUrl(tempData.getString("pictureShareUrl"));
		}

		if (tempData.has("elements")) {
			JSONArray elements = tempData.getJSONArray("elements");

			for (int l = 0; l < elements.length(); l++) {
				JSONObject elementData = elements.getJSONObject(l);

				if (elementData.has("type") && elementData.getString("type").equals("weatherDay")) {
					try {
						Mirette weather = getWeather(elementData.getJSONObject("element"));
						slides.add(weather);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						Log.e("JsonParser", "Cannot parse JSON getWeatherSlider");
						Log.e("JsonParser", "exception", e);
					}
				}
			}
		}

		if (tempData.has("sponsoWeatherCity")) {
			slides.setSponsoWeatherCity(tempData.getString("sponsoWeatherCity"));
		}

		if (tempData.has("sponsoWeatherCampaignId")) {
			// Compared as text first so the string "null" is skipped; any other value must be
			// readable as an int, or getInt throws out of the method.
			if (!tempData.getString("sponsoWeatherCampaignId").equals("null")) {
				slides.setSponsoWeatherCampaignId(tempData.getInt("sponsoWeatherCampaignId"));
			}
		}

		if (tempData.has("sponsoWeatherPictureURL")) {
			slides.setSponsoWeatherPictureURL(tempData.getString("sponsoWeatherPictureURL"));
		}

		if (tempData.has("sponsorWeatherLogoURL")) {
			slides.setSponsoWeatherLogoURL(tempData.getString("sponsorWeatherLogoURL"));
		}

		if (tempData.has("sponsorWeatherTitle")) {
			slides.setSponsoWeatherSponsorTitle(tempData.getString("sponsorWeatherTitle"));
		}

		if (tempData.has("sponsoWeatherBorderColor")) {
			slides.setSponsoWeatherBorderColor(tempData.getString("sponsoWeatherBorderColor"));
		}

		if (tempData.has("sponsoWeatherElements")) {
			JSONArray elements = tempData.getJSONArray("sponsoWeatherElements");

			// parce les slides sponso
			ArrayList<Mirette> sponsoSlides = new ArrayList<Mirette>();
			// Sponsored days use the same weatherDay filter and per-element catch as the regular
			// slides.
			for (int l = 0; l < elements.length(); l++) {
				JSONObject elementData = elements.getJSONObject(l);

				if (elementData.has("type") && elementData.getString("type").equals("weatherDay")) {
					try {
						Mirette weather = getWeather(elementData.getJSONObject("element"));
						sponsoSlides.add(weather);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						Log.e("JsonParser", "Cannot parse JSON getWeatherSlider (sponso)");
						Log.e("JsonParser", "exception", e);
					}
				}
			}

			// Fewer sponsored than regular slides are padded by repeating from the start: with 5
			// regular and 2 sponsored slides, nbSponso is 3 and indexes 0, 1 and 2 are appended,
			// giving A, B, A, B, A. Reading index i works because the list grows by one with each
			// append.
			if (!sponsoSlides.isEmpty() && sponsoSlides.size() < slides.size()) {
				// pad the sponso slides up to the number of regular slides
				int nbSponso = slides.size() - sponsoSlides.size();
				for (int i = 0; i < nbSponso; i++) {
					sponsoSlides.add(sponsoSlides.get(i));
				}
			}

			// The sponsored list is set even when empty or longer than the regular list; it is
			// only padded, never cut.
			slides.setSponsoWeatherMirettes(sponsoSlides);

		}

		return slides;
	}

	/**
	 * Wraps one day's forecast in a Mirette: the weather URL goes on the Mirette and the rest on a
	 * Weather object. Temperatures stay text with a degree sign appended, so "12" becomes "12°".
	 * An unparsable moment throws ParseException to the caller.
	 */
	public static Mirette getWeather(JSONObject tempData) throws JSONException, ParseException {
		Mirette weatherMirette = new Mirette();
		Weather weather = new Weather();

		if (tempData.has("pictureUrl")) {
			weather.setImage(tempData.getString("pictureUrl"));
		}

		if (tempData.has("minTemp")) {
			weather.setMin(tempData.getString("minTemp") + "°");
		}

		if (tempData.has("maxTemp")) {
			weather.setMax(tempData.getString("maxTemp") + "°");
		}

		if (tempData.has("weatherUrl")) {
			weatherMirette.setUrl(tempData.getString("weatherUrl"));
		}

		if (tempData.has("text")) {
			weather.setText(tempData.getString("text"));
		}

		if (tempData.has("moment")) {
			// The yyyy-MM-dd moment is shown as the getWeekDay label, a space and the two-digit
			// day of month.
			Date formatedDate = format.parse(tempData.getString("moment"));
			weather.setDate(getWeekDay(formatedDate) + " " + formatOutWeather.format(formatedDate));
		}

		if (tempData.has("city")) {
			weather.setCity(tempData.getString("city"));
		}

		weatherMirette.setWeather(weather);

		return weatherMirette;
	}

	/**
	 * Same field mapping as getWeather, but returns the bare Weather, ignores weatherUrl and also
	 * reads an optional message.
	 */
	public static Weather getWeatherObject(JSONObject tempData) throws JSONException, ParseException {
		Weather weather = new Weather();

		if (tempData.has("pictureUrl")) {
			weather.setImage(tempData.getString("pictureUrl"));
		}

		if (tempData.has("minTemp")) {
			weather.setMin(tempData.getString("minTemp") + "°");
		}

		if (tempData.has("maxTemp")) {
			weather.setMax(tempData.getString("maxTemp") + "°");
		}

		if (tempData.has("text")) {
			weather.setText(tempData.getString("text"));
		}

		if (tempData.has("moment")) {
			Date formatedDate = format.parse(tempData.getString("moment"));
			weather.setDate(getWeekDay(formatedDate) + " " + formatOutWeather.format(formatedDate));
		}

		if (tempData.has("city")) {
			weather.setCity(tempData.getString("city"));
		}


		if (tempData.has("message")) {
			weather.setMessage(tempData.getString("message"));
		}


		return weather;
	}

	/**
	 * Builds a slider: its type comes from the entry's "type" string, its title from a business,
	 * from the tag of a tagSlider or from the entry itself, and its items from the "elements"
	 * array. Mirette and inspi elements go through getMirette, ad mirettes are built inline, and a
	 * seeMore element appends a see-more marker whose click code depends on the slider kind. A
	 * theme with a picture gets a leading background item.
	 */
	public static MirettesArrayList<Mirette> getSlider(JSONObject tempData) throws JSONException {

		MirettesArrayList<Mirette> slides = new MirettesArrayList<Mirette>();

		// The type string is read without a check, so an entry without "type" throws here.
		slides.setSliderType(SliderType.getFromString(tempData.getString("type")));


		// Mirette sliders start with show-more on; a seeMore element turns it on for the other
		// kinds too, except tagSlider, which turns it back off.
		if (slides.getSliderType() == SliderType.MIRETTE_SLIDER) {
			slides.setAshowMore(true);
		}

		// With a business object, the business name is the title and the title key is ignored; a
		// preTitle key below still replaces the localized pre-title.
		if (slides.getSliderType() == SliderType.BUSINESS_SLIDER && tempData.has("business")) {

			Business business = new Business(tempData.getJSONObject("business"));

			slides.setAtitle(business.getName());
			slides.setAbeforeTitle(Localize.translate("app_parce_tu_suis_business"));
			slides.setAdotsOnTop(true);
			slides.setaAction(3);
			slides.setaId(business.getId());

		}
		else if (tempData.has("title")) {
			slides.setAtitle(tempData.getString("title"));
		}

		if (tempData.has("isNew")) {
			slides.setTitleIsNew(tempData.getBoolean("isNew"));
		}

		if (tempData.has("preTitle")) {
			slides.setAbeforeTitle(tempData.getString("preTitle"));
		}

		if (tempData.has("slug")) {
			slides.setSlug(tempData.getString("slug"));
		}

		// For tagSlider the localized pre-title replaces any preTitle read above, and the tag
		// name, capitalized word by word, replaces the title.
		if (tempData.getString("type").equals("tagSlider")) {
			slides.setAbeforeTitle(Localize.translate("app_parce_tu_suis_theme"));

			if (tempData.has("tag")) {
				JSONObject tag = tempData.getJSONObject("tag");
				slides.setAtitle(WordUtils.capitalize(tag.getString("name")));
				slides.setAdotsOnTop(true);
				slides.setaAction(2);
				slides.setAtitle(WordUtils.capitalize(tag.getString("name")));
				slides.setaId(tag.getString("id"));
			}
		}

		// The background item uses id "0_i" with the picture as its ad image and is added before
		// any element, so it is always first.
		if (tempData.getString("type").equals("theme") && tempData.has("pictureUrl")) {
			Mirette bkg = new Mirette();
			bkg.setId("0_i");
			bkg.setAd(tempData.getString("pictureUrl"));

			if (tempData.has("title")) {
				bkg.setTitle(tempData.getString("title"));
			}

			slides.add(bkg);
		}

		if (tempData.has("elements")) {
			JSONArray elements = tempData.getJSONArray("elements");
			for (int l = 0; l < elements.length(); l++) {
				JSONObject item = elements.getJSONObject(l);

				if (item.has("type")) {

					// A mirette or inspi element that fails is logged and skipped while the others
					// still load; elements without a type or with another type are ignored.
					if (item.getString("type").equals("mirette") || item.getString("type").equals("inspi")) {
						try {
							Mirette mirette = getMirette(item.getJSONObject("element"), item.getString("type").equals("inspi"));
							slides.add(mirette);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							Log.e("JsonParser", "Cannot parse JSON getSlider");
							Log.e("JsonParser", "exception", e);
						}

					}
					else if (item.getString("type").equals("adMirette")) {
						Mirette ad = new Mirette();

						// The adMirette branch reads "element" without a check, so an adMirette
						// without one throws out of getSlider.
						if (item.getJSONObject("element").has("id")) {
							ad.setId(item.getJSONObject("element").getString("id"));
						}

						if (item.getJSONObject("element").has("pictureUrl")) {
							ad.setAd(item.getJSONObject("element").getString("pictureUrl"));
						}

						if (item.getJSONObject("element").has("adUrl") && !item.getJSONObject("element").getString("adUrl").equals("null")) {
							ad.setUrl(item.getJSONObject("element").getString("adUrl"));
						}

						if (item.getJSONObject("element").has("openUrlOutside")) {
							ad.setOpenUrlOutside(item.getJSONObject("element").getBoolean("openUrlOutside"));
						}

						slides.add(ad);
					}

					else if (item.getString("type").equals("seeMore")) {
						// nearbySlider uses action and click code 110; tagSlider sets click -1,
						// disables show-more and re-applies the tag title; other sliders map
						// miretteWhen values today, tomorrow, thisweekend and comingweek to codes
						// 101 to 104, and any other value leaves click and action as they were.
						slides.setAshowMore(true);
						Mirette seemore = new Mirette();
						seemore.setSeeMore(true);
						if (tempData.getString("type").equals("nearbySlider")) {
							slides.setaAction(110);
							seemore.setClick(110);
						}
						else if (tempData.getString("type").equals("tagSlider")) {
							seemore.setClick(-1);
							slides.setAshowMore(false);

							if (tempData.has("tag")) {
								slides.setAdotsOnTop(true);
								slides.setaAction(2);
								JSONObject tag = tempData.getJSONObject("tag");
								slides.setAtitle(WordUtils.capitalize(tag.getString("name")));
								slides.setaId(tag.getString("id"));
							}
						}
						else if (tempData.has("miretteWhen")) {
							switch (tempData.getString("miretteWhen")) {
								case "today":
									slides.setaAction(101);
									seemore.setClick(101);
									break;
								case "tomorrow":
									slides.setaAction(102);
									seemore.setClick(102);
									break;
								case "thisweekend":
									slides.setaAction(103);
									seemore.setClick(103);
									break;
								case "comingweek":
									slides.setaAction(104);
									seemore.setClick(104);
									break;
							}
						}

						// The marker is appended where the seeMore element sits, so items after it
						// follow it.
						slides.add(seemore);
					}
				}
			}
		}

		return slides;

	}

	/**
	 * Collects ids from "remarketing" entries of a JSON array into a Bundle under fb_content_type,
	 * fb_content_id and product_catalog_id. Every entry writes to the same keys, so with several
	 * remarketing entries the last non-empty one wins, though a catalog id from an earlier entry
	 * stays if the last lacks one. On a parse error the bundle keeps what was put so far.
	 */
	public static Bundle getRemarketing(String json, boolean inspi) {

		Bundle data = new Bundle();
		try {
			JSONArray elements = new JSONArray(json);
			for (int j = 0; j < elements.length(); j++) {
				JSONObject remarket = elements.getJSONObject(j);

				// A fresh id list per entry, so ids never mix between entries.
				ArrayList<Integer> ids = new ArrayList<Integer>();

				if (remarket.has("type") && remarket.getString("type").equals("remarketing")) {
					if (remarket.has("element")) {
						JSONArray mirettesArray = remarket.getJSONArray("element");
						for (int k = 0; k < mirettesArray.length(); k++) {
							ids.add(mirettesArray.getInt(k));
						}
					}
				}

				String mirettesId = "";
				// Each id is quoted and followed by a comma: ids 12 and 34 build "12","34", and
				// the substring below drops the trailing comma to give ["12","34"].
				for (int id : ids) {
					mirettesId += "\"" + id + "\",";
				}

				// Entries with no ids, including those of any other type, write nothing.
				if (!mirettesId.isEmpty()) {
					String items = "[" + mirettesId.substring(0, mirettesId.length() - 1) + "]";
					// The content type follows the caller's inspi flag, not the entries.
					data.putString("fb_content_type", inspi ? "inspi" : "mirette");
					data.putString("fb_content_id", items);

					if (remarket.has("catalogId")) {
						data.putString("product_catalog_id", remarket.getString("catalogId"));
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return data;

	}

	/**
	 * Works like the element loop of getSlider but takes a bare array, sets no slider titles, and
	 * lets a JSONException on the array itself reach the caller. It also accepts "ad" elements,
	 * flagged as square ads, and "imageSeparator" elements that become image items with id "0_i";
	 * its see-more marker carries no click code.
	 */
	public static MirettesArrayList<Mirette> getInnerSlider(String json) throws JSONException {

		MirettesArrayList<Mirette> mirettes = new MirettesArrayList<Mirette>();

		JSONArray elements = new JSONArray(json);
		for (int j = 0; j < elements.length(); j++) {
			JSONObject item = elements.getJSONObject(j);

			if (item.has("type")) {

				if (item.getString("type").equals("mirette") || item.getString("type").equals("inspi")) {
					try {
						Mirette mirette = getMirette(item.getJSONObject("element"), item.getString("type").equals("inspi"));
						mirettes.add(mirette);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						Log.e("JsonParser", "Cannot parse JSON getInnerSlider");
						Log.e("JsonParser", "exception", e);
					}
				}

				else if (item.getString("type").equals("adMirette") || item.getString("type").equals("ad")) {
					Mirette ad = new Mirette();

					// Both ad kinds share the same fields; only "ad" is flagged square.
					if (item.getString("type").equals("ad")) {
						ad.setSquareAd(true);
					}

					if (item.getJSONObject("element").has("id")) {
						ad.setId(item.getJSONObject("element").getString("id"));
					}

					if (item.getJSONObject("element").has("pictureUrl")) {
						ad.setAd(item.getJSONObject("element").getString("pictureUrl"));
					}

					if (item.getJSONObject("element").has("adUrl") && !item.getJSONObject("element").getString("adUrl").equals("null")) {
						ad.setUrl(item.getJSONObject("element").getString("adUrl"));
					}

					if (item.getJSONObject("element").has("openUrlOutside")) {
						ad.setOpenUrlOutside(item.getJSONObject("element").getBoolean("openUrlOutside"));
					}

					mirettes.add(ad);
				}

				// ajout de la mirette "voir plus"
				else if (item.getString("type").equals("seeMore")) {
					Mirette seeMore = new Mirette();
					seeMore.setSeeMore(true);
					mirettes.add(seeMore);
				}

				// separators for inspi-mirette title
				else if (item.getString("type").equals("imageSeparator")) {
					// A separator without pictureUrl is skipped after printing the error; one
					// without "element" adds nothing.
					if (item.has("element")) {
						try {
							JSONObject element = item.getJSONObject("element");
							String url = element.getString("pictureUrl");

							Mirette m = new Mirette();
							m.setId("0_i");
							m.imageSeparator = true;
							m.setAd(url);
							mirettes.add(m);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}
		}

		return mirettes;
	}

	/**
	 * Maps one element object onto a Mirette, copying each key only when present. Category
	 * defaults to 1 and is replaced by category.id when a category object exists. Later keys
	 * override earlier ones for the same field: price over eventPrice, website over eventWebsite
	 * and moreInfo over eventMoreInfo.
	 */
	public static Mirette getMirette(JSONObject mirette, boolean inspi) throws JSONException, ParseException {

		Mirette parsedMirette = new Mirette();

		if (mirette.has("id")) {
			// Inspi ids get a "_i" suffix, so id 42 becomes "42_i" and cannot equal a plain
			// mirette id 42.
			if (inspi) {
				parsedMirette.setId(mirette.getString("id") + "_i");
			}
			else {
				parsedMirette.setId(mirette.getString("id"));
			}
		}
		if (mirette.has("title")) {
			parsedMirette.setTitle(mirette.getString("title"));
		}

		if (mirette.has("distance")) {
			parsedMirette.setDistance(mirette.getString("distance"));
		}

		if (mirette.has("pictureUrl")) {
			parsedMirette.setPictureUrl(mirette.getString("pictureUrl"));
		}

		if (mirette.has("videoUrl")) {
			parsedMirette.setVideoUrl(mirette.getString("videoUrl"));
		}

		if (mirette.has("customWebsiteTitle")) {
			parsedMirette.setCustomWebsiteTitle(mirette.getString("customWebsiteTitle"));
		}

		if (mirette.has("watermarkUrl")) {
			parsedMirette.setWatermarkUrl(mirette.getString("watermarkUrl"));
		}

		if (mirette.has("interestedCount")) {
			parsedMirette.setInterestedCount(mirette.getInt("interestedCount"));
		}

		if (mirette.has("interested")) {
			parsedMirette.setInterested(mirette.getBoolean("interested"));
		}

		if (mirette.has("show_to_community")) {
			parsedMirette.setUserRecommended(mirette.getBoolean("show_to_community"));
		}

		// Set before the category check so every Mirette has a category id; a category object
		// without an integer "id" throws.
		parsedMirette.setCategoryId(1); // default category

		if (mirette.has("category")) {
			JSONObject category = mirette.getJSONObject("category");
			parsedMirette.setCategoryId(category.getInt("id"));

			if (category.has("name")) {
				parsedMirette.setCategoryName(category.getString("name"));
			}

		}

		if (mirette.has("description")) {
			parsedMirette.setDescription(mirette.getString("description"));
		}

		if (mirette.has("showDate")) {
			parsedMirette.setShowDate(mirette.getBoolean("showDate"));
		}

		// Both dates must be present; with only one, no date fields are set at all.
		if (mirette.has("startDate") && mirette.has("endDate")) {

			parsedMirette.setStartDate(mirette.getString("startDate"));
			parsedMirette.setEndDate(mirette.getString("endDate"));

			// shouldShowYear runs after both raw dates are stored; its result chooses the
			// formatter with a two-digit year or the one without.
			boolean showYear = parsedMirette.shouldShowYear();

			// An unparsable start or end date throws ParseException out of getMirette, after the
			// raw strings have been stored.
			Date formatedDate = format.parse(mirette.getString("startDate"));

			Date formatedDateTo = format.parse(mirette.getString("endDate"));

			parsedMirette.setTo(getWeekDay(formatedDateTo));

			if (showYear) {
				parsedMirette.setToTime(formatOutWithY.format(formatedDateTo));
			}
			else {
				parsedMirette.setToTime(formatOut.format(formatedDateTo));
			}

			// The from fields are filled only for multi-day ranges, compared as raw strings; a
			// one-day event has only the to fields.
			if (!mirette.getString("startDate").equals(mirette.getString("endDate"))) {

				parsedMirette.setFrom(getWeekDay(formatedDate));

				if (showYear) {
					parsedMirette.setFromTime(formatOutWithY.format(formatedDate));
				}
				else {
					parsedMirette.setFromTime(formatOut.format(formatedDate));
				}

			}

		}

		if (mirette.has("startTime")) {
			parsedMirette.setStartTime(mirette.getString("startTime"));
		}

		if (mirette.has("endTime")) {
			parsedMirette.setEndTime(mirette.getString("endTime"));
		}

		if (mirette.has("allDayLong")) {
			parsedMirette.setAllDayLong(mirette.getBoolean("allDayLong"));
		}

		if (mirette.has("userFavorite")) {
			parsedMirette.setUserFavorite(mirette.getBoolean("userFavorite"));
		}

		if (mirette.has("isSponsored")) {
			parsedMirette.setSponsored(mirette.getBoolean("isSponsored"));
		}

		if (mirette.has("isFavorite")) {
			parsedMirette.setIsFavorite(mirette.getBoolean("isFavorite"));
		}

		if (mirette.has("eventPrice")) {
			parsedMirette.setPrice(mirette.getString("eventPrice"));
		}

		// Read after eventPrice, so a response with both keeps price.
		if (mirette.has("price")) {
			parsedMirette.setPrice(mirette.getString("price"));
		}

		if (mirette.has("slug")) {
			parsedMirette.setSlug(mirette.getString("slug"));
		}

		if (mirette.has("squarePictureUrl")) {
			parsedMirette.setSquarePictureUrl(mirette.getString("squarePictureUrl"));
		}

		if (mirette.has("addressX")) {
			parsedMirette.setAddressX(mirette.getDouble("addressX"));
		}

		if (mirette.has("addressY")) {
			parsedMirette.setAddressY(mirette.getDouble("addressY"));
		}

		if (mirette.has("addressGoogle")) {
			parsedMirette.setAddressGoogle(mirette.getString("addressGoogle"));
		}

		if (mirette.has("placeName")) {
			parsedMirette.setPlaceName(mirette.getString("placeName"));
		}

		if (mirette.has("placePhone")) {
			parsedMirette.setPlacePhone(mirette.getString("placePhone"));
		}

		if (mirette.has("eventFile")) {
			parsedMirette.setEventFile(mirette.getString("eventFile"));
		}

		if (mirette.has("placeWebsite")) {
			parsedMirette.setPlaceWebsite(mirette.getString("placeWebsite"));
		}

		if (mirette.has("eventWebsite")) {
			parsedMirette.setEventWebsite(mirette.getString("eventWebsite"));
		}

		if (mirette.has("website")) {
			parsedMirette.setEventWebsite(mirette.getString("website"));
		}

		if (mirette.has("eventMoreInfo")) {
			parsedMirette.setEventMoreInfo(mirette.getString("eventMoreInfo"));
		}
		if (mirette.has("moreInfo")) {
			parsedMirette.setEventMoreInfo(mirette.getString("moreInfo"));
		}

		if (mirette.has("contactName")) {
			parsedMirette.setContactName(mirette.getString("contactName"));
		}

		if (mirette.has("contactPhone")) {
			parsedMirette.setContactPhone(mirette.getString("contactPhone"));
		}

		if (mirette.has("status")) {
			parsedMirette.setStatus(mirette.getString("status"));
		}

		if (mirette.has("tags")) {
			parsedMirette.setTags(mirette.getString("tags"));
		}

		if (mirette.has("openUrlOutside")) {
			parsedMirette.setOpenUrlOutside(mirette.getBoolean("openUrlOutside"));
		}

		if (mirette.has("supermatched")) {
			parsedMirette.setSupermatched(mirette.getBoolean("supermatched"));
		}

		if (mirette.has("business")) {
			JSONObject businessObject = mirette.getJSONObject("business");
			Business business = new Business(businessObject);
			parsedMirette.setBusiness(business);
		}

		if (mirette.has("preTitle")) {
			parsedMirette.setPreTitle(mirette.getString("preTitle"));
		}

		if (mirette.has("isNew")) {
			parsedMirette.setIsNew(mirette.getBoolean("isNew"));
		}

		if (mirette.has("isPartnerSponso")) {
			parsedMirette.setIsPartnerSponso(mirette.getBoolean("isPartnerSponso"));
		}

		if (mirette.has("keywords")) {
			ArrayList<Keyword> keywords = new ArrayList<Keyword>();
			JSONArray jsonKeyword = mirette.getJSONArray("keywords");
			for (int k = 0; k < jsonKeyword.length(); k++) {
				// Keywords arrive as strings, each parsed by Keyword.parse; null results are
				// dropped.
				Keyword keyword = Keyword.parse(jsonKeyword.getString(k));
				if (keyword != null) {
					keywords.add(keyword);
				}
			}
			parsedMirette.setKeywords(keywords);
		}

		if (mirette.has("photos")) {
			// The photos value is read as text and decoded by Gson into a string-to-string map.
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			Map<String, String> photos = gson.fromJson(mirette.getString("photos"), type);
			parsedMirette.setPhotos(photos);
		}

		if (mirette.has("weather")) {
			ArrayList<Weather> list = new ArrayList<Weather>();
			JSONArray jsonWeather = mirette.getJSONArray("weather");
			for (int k = 0; k < jsonWeather.length(); k++) {
				// Each entry goes through getWeather and only its Weather part is kept; a bad
				// moment date throws out of getMirette.
				Weather weather = getWeather(jsonWeather.getJSONObject(k)).getWeather();
				if (weather != null) {
					list.add(weather);
				}
			}
			parsedMirette.setWeatherArrayList(list);
		}

		if (mirette.has("urlReservation")) {
			parsedMirette.setUrlReservation(mirette.getString("urlReservation"));
		}

		if (mirette.has("premiumUrl")) {
			parsedMirette.setPremiumUrl(mirette.getString("premiumUrl"));
		}

		if (mirette.has("profiling")) {
			parsedMirette.setProfiling(mirette.getString("profiling"));
		}
		if (mirette.has("activateChat")) {
			parsedMirette.setActivateChat(mirette.getBoolean("activateChat"));
		}

		return parsedMirette;

	}

	/**
	 * Returns the localized short weekday in upper case with a trailing dot.
	 */
	public static String getWeekDay(Date date) {

		// Calendar uses the device's default time zone, the same default format uses when parsing,
		// so a parsed day maps back to the same weekday.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return Localize.translate("app_mon").toUpperCase() + ".";
			case Calendar.TUESDAY:
				return Localize.translate("app_tue").toUpperCase() + ".";
			case Calendar.WEDNESDAY:
				return Localize.translate("app_wed").toUpperCase() + ".";
			case Calendar.THURSDAY:
				return Localize.translate("app_thu").toUpperCase() + ".";
			case Calendar.FRIDAY:
				return Localize.translate("app_fri").toUpperCase() + ".";
			case Calendar.SATURDAY:
				return Localize.translate("app_sat").toUpperCase() + ".";

		}

		// Sunday is the fallthrough, so any value not matched above also gives the Sunday label.
		return Localize.translate("app_sun").toUpperCase() + ".";
	}

	/**
	 * Same mapping as getWeekDay, but the label goes through Utils.upperCaseFirst instead of being
	 * fully upper-cased.
	 */
	public static String getWeekDayLower(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return Utils.upperCaseFirst(Localize.translate("app_mon")) + ".";
			case Calendar.TUESDAY:
				return Utils.upperCaseFirst(Localize.translate("app_tue")) + ".";
			case Calendar.WEDNESDAY:
				return Utils.upperCaseFirst(Localize.translate("app_wed")) + ".";
			case Calendar.THURSDAY:
				return Utils.upperCaseFirst(Localize.translate("app_thu")) + ".";
			case Calendar.FRIDAY:
				return Utils.upperCaseFirst(Localize.translate("app_fri")) + ".";
			case Calendar.SATURDAY:
				return Utils.upperCaseFirst(Localize.translate("app_sat")) + ".";

		}

		return Utils.upperCaseFirst(Localize.translate("app_sun")) + ".";
	}

	/**
	 * Full weekday names with only the first letter raised and no trailing dot; Sunday is again
	 * the fallthrough.
	 */
	public static String getWeekDayLong(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return Utils.upperCaseFirst(Localize.translate("app_lundi"));
			case Calendar.TUESDAY:
				return Utils.upperCaseFirst(Localize.translate("app_mardi"));
			case Calendar.WEDNESDAY:
				return Utils.upperCaseFirst(Localize.translate("app_mercredi"));
			case Calendar.THURSDAY:
				return Utils.upperCaseFirst(Localize.translate("app_jeudi"));
			case Calendar.FRIDAY:
				return Utils.upperCaseFirst(Localize.translate("app_vendredi"));
			case Calendar.SATURDAY:
				return Utils.upperCaseFirst(Localize.translate("app_samedi"));

		}

		return Utils.upperCaseFirst(Localize.translate("app_dimanche"));
	}

	/**
	 * Returns the localized month name; the empty string is only reached for a month value outside
	 * January to December.
	 */
	public static String getMonth(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				return Localize.translate("app_January");
			case Calendar.FEBRUARY:
				return Localize.translate("app_February");
			case Calendar.MARCH:
				return Localize.translate("app_March");
			case Calendar.APRIL:
				return Localize.translate("app_April");
			case Calendar.MAY:
				return Localize.translate("app_May");
			case Calendar.JUNE:
				return Localize.translate("app_Jun");
			case Calendar.JULY:
				return Localize.translate("app_July");
			case Calendar.AUGUST:
				return Localize.translate("app_August");
			case Calendar.SEPTEMBER:
				return Localize.translate("app_September");
			case Calendar.OCTOBER:
				return Localize.translate("app_October");
			case Calendar.NOVEMBER:
				return Localize.translate("app_November");
			case Calendar.DECEMBER:
				return Localize.translate("app_December");

		}

		return "";
	}

	/**
	 * Turns a yyyy-MM-dd string into a label: the localized today or tomorrow anchor when it
	 * matches the device's current or next date, otherwise the long weekday, two-digit day and
	 * month name. Returns null when the text does not parse.
	 */
	public static String getDateFormatted(String rawDate) {
		try {

			// Filtre le format des dates affichées
			Calendar cal = Calendar.getInstance();
			Date formatedDate = cal.getTime();

			// Today and tomorrow are rendered with format and compared to rawDate as strings, so
			// only input in exactly that zero-padded form can match them.
			String stringDateToday = format.format(formatedDate);

			// demain
			cal.add(Calendar.DATE, 1);

			Date formatedDateTomorrow = cal.getTime();
			String stringDateTomorrow = format.format(formatedDateTomorrow);

			// Parsed before the comparisons, so unparsable input returns null instead of a label.
			Date paramDate = format.parse(rawDate);

			// test si la mirette commence aujourd'hui
			if (stringDateToday.equals(rawDate)) {
				return Localize.translate("app_anchor_today");
			}
			// sinon teste si elle commence demain
			else if (stringDateTomorrow.equals(rawDate)) {
				return Localize.translate("app_anchor_tomorrow");
			}
			else {
				return getWeekDayLong(paramDate) + " " + formatOutWeather.format(paramDate) + " " + getMonth(paramDate);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Appends " #name" for each tag, so tags a and b give " #a #b" with a leading space; on an
	 * error it returns what was built before the failure.
	 */
	public static String getHashTags(String tags) {

		String result = "";

		try {

			JSONArray tagsList = new JSONArray(tags);

			for (int i = 0; i < tagsList.length(); i++) {
				JSONObject tag = tagsList.getJSONObject(i);

				result += " #" + tag.getString("name");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getHashTags");
			Log.e("JsonParser", "exception", e);
		}
		return result;
	}

	/**
	 * Returns the id and name of the first tag only as a two-element array, or null for an empty
	 * or unparsable array. If the first tag lacks id or name, the array comes back with null in
	 * the missing slots.
	 */
	public static String[] getHashTagsId(String tags) {

		String[] result = null;

		try {

			JSONArray tagsList = new JSONArray(tags);

			if (tagsList.length() > 0) {
				result = new String[2];
				result[0] = tagsList.getJSONObject(0).getString("id");
				result[1] = tagsList.getJSONObject(0).getString("name");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getHashTagsId");
			Log.e("JsonParser", "exception", e);
		}

		return result;

	}

	/**
	 * Decodes the whole response into WelcomeAds with Gson; any exception gives null.
	 */
	public static WelcomeAds getWelcomeAds(String json) {

		WelcomeAds welcome = null;

		try {

			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<WelcomeAds>() {
			}.getType();
			welcome = gson.fromJson(json, type);

		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON WelcomeAds");
			Log.e("JsonParser", "exception", e);
			return null;
		}

		return welcome;

	}

	/**
	 * Reads the "notifications" array and keeps each entry getPushNotification accepts, logging
	 * the rejected ones. A missing array gives an empty list, and an error part way keeps the
	 * notifications before it.
	 */
	public static ArrayList<PushNotification> getPushNotifications(String json) {

		ArrayList<PushNotification> pushNotifications = new ArrayList<PushNotification>();

		try {
			JSONObject root = new JSONObject(json);
			JSONArray notifications = root.getJSONArray("notifications");
			for ( int i = 0 ; i < notifications.length() ; i++ ) {
				PushNotification pushNotification = getPushNotification(notifications.getJSONObject(i));
				if (pushNotification != null) {
					pushNotifications.add(pushNotification);
				} else {
					Log.e("JsonParser", "cannot parse notification: "+ notifications.getJSONObject(i).toString());
				}
			}
		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getPushNotifications");
			Log.e("JsonParser", "exception", e);
		}

		return pushNotifications;

	}

	/**
	 * Builds a parent or child notification from one object, or returns null. The level must be
	 * "parent" or "child", and type, pushId, title, read and position must all be present; pushId
	 * and position must be integers and read a boolean, or the catch returns null. Fields common
	 * to both kinds are applied after the level-specific ones.
	 */
	public static PushNotification getPushNotification(JSONObject o) {

		PushNotification pushNotification = null;

		// Created per call, so this formatter is not shared; it stays null if construction throws,
		// and the parent branch then skips the date.
		SimpleDateFormat formatNotification = null;
		try {
			formatNotification = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		} catch (Exception e) {
			Log.e("SimpleDateFormat", "formatNotification", e);
		}

		try {

			if (!o.has("level")) {
				Log.e("JsonParser", "Parse error: level");
				return null;
			}
			String level = o.getString("level");
			if (!level.equals("parent") && !level.equals("child")) {
				Log.e("JsonParser", "Unknown level");
				return null;
			}

			// Checked up front so that no notification object is built when a mandatory key is
			// missing.
			if (!o.has("type") || !o.has("pushId") || !o.has("title") || !o.has("read") || !o.has("position")) {
				Log.e("JsonParser", "Parse error: missing mandatory field(s)");
				return null;
			}
			String type = o.getString("type");
			Integer pushId = o.getInt("pushId");
			String title = o.getString("title");
			boolean read = o.getBoolean("read");
			Integer position = o.getInt("position");

			if (level.equals("parent")) {

				ParentPushNotification parentPushNotification = new ParentPushNotification();
				if (o.has("date") && formatNotification != null) {
					// An unparsable date throws ParseException, caught below, so the whole
					// notification is rejected.
					Date date = formatNotification.parse(o.getString("date"));
					parentPushNotification.setDate(date);
				}
				pushNotification = parentPushNotification;

			} else {

				ChildPushNotification childPushNotification = new ChildPushNotification();
				if (o.has("childId")) {
					childPushNotification.setChildId(o.getInt("childId"));
				}
				if (o.has("pushInterId")) {
					childPushNotification.setPushInterId(o.getInt("pushInterId"));
				}
				if (o.has("startDate")) {
					childPushNotification.setStartDate(o.getString("startDate"));
				}
				if (o.has("startTime")) {
					childPushNotification.setStartTime(o.getString("startTime"));
				}
				if (o.has("placeName")) {
					childPushNotification.setPlaceName(o.getString("placeName"));
				}
				if (o.has("eventDate")) {
					childPushNotification.setEventDate(o.getString("eventDate"));
				}
				pushNotification = childPushNotification;

			}
			// pushNotification is never null here, since both branches above assign it.
			pushNotification.setType(type);
			pushNotification.setPushId(pushId);
			pushNotification.setTitle(title);
			if (o.has("subtitle")) {
				pushNotification.setSubtitle(o.getString("subtitle"));
			}
			if (o.has("content")) {
				pushNotification.setContent(o.getString("content"));
			}
			if (o.has("url")) {
				pushNotification.setUrl(o.getString("url"));
			}
			if (o.has("pictureUrl")) {
				pushNotification.setPictureUrl(o.getString("pictureUrl"));
			}
			pushNotification.setRead(read);
			pushNotification.setPosition(position);


		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getPushNotification");
			Log.e("JsonParser", "exception", e);
			return null;
		}

		return pushNotification;

	}

	/**
	 * Each array element is read as a string and decoded by getNews; a failing element is skipped
	 * and the rest still load, and only invalid array text yields an empty list.
	 */
	public static ArrayList<News> getNewsList(String json) {

		ArrayList<News> collection = new ArrayList<News>();

		try {

			JSONArray newsList = new JSONArray(json);

			for (int i = 0; i < newsList.length(); i++) {

				try {

					News news = getNews(newsList.getString(i));
					if (news != null) {
						collection.add(news);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON NewsList Array");
			Log.e("JsonParser", "exception", e);
		}

		return collection;

	}

	/**
	 * Decodes one news item with Gson; any exception gives null.
	 */
	public static News getNews(String json) {

		News news = null;

		try {

			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<News>() {
			}.getType();
			news = gson.fromJson(json, type);

		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getNews");
			Log.e("JsonParser", "exception", e);
			return null;
		}

		return news;

	}

	/**
	 * Returns "status" if present, otherwise "message", otherwise the empty string; invalid JSON
	 * gives null. Status takes priority, so a response with both returns the status.
	 */
	public static String getMessage(String json) {

		String message = "";

		try {
			JSONObject data = new JSONObject(json);

			if (data.has(STATUS)) {
				message = data.getString(STATUS);
			}
			else if (data.has(MESSAGE)) {
				message = data.getString(MESSAGE);
			}

		} catch (JSONException e) {
			return null;
		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getMessage");
			Log.e("JsonParser", "exception", e);
			return null;
		}

		return message;
	}

	/**
	 * Collects the string entries of the "field" array and skips the rest; an error part way
	 * returns the strings collected before it.
	 */
	public static ArrayList<String> getFields(String json) {

		ArrayList<String> list = new ArrayList<String>();

		try {
			JSONObject data = new JSONObject(json);

			if (data.has(FIELD)) {
				JSONArray fields = data.getJSONArray(FIELD);
				for (int j = 0; j < fields.length(); j++) {
					Object field = fields.get(j);
					if (field instanceof String) {
						list.add(field.toString());
					}
				}
			}

		} catch (JSONException e) {

		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getFields");
			Log.e("JsonParser", "exception", e);
		}

		return list;
	}

	/**
	 * Returns the edition id only when the parser holds it as an Integer; a missing key, a quoted
	 * number, a decimal or invalid JSON leaves -1.
	 */
	public static Integer getEditionId(String json) {

		Integer editionId = -1;

		try {
			JSONObject data = new JSONObject(json);

			if (data.has(EDITION_ID)) {
				Object editionIdObject = data.get(EDITION_ID);
				if (editionIdObject instanceof Integer) {
					editionId = (Integer) editionIdObject;
				}
			}

		} catch (JSONException e) {

		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getFields");
			Log.e("JsonParser", "exception", e);
		}

		return editionId;
	}

	/**
	 * Builds checkbox rows: first the single "business" object, then the arrays under keywords,
	 * tags and others, each item tagged with its singular type. The three arrays are visited in
	 * HashMap order, so their relative order in the list is not set by this code. Null items are
	 * dropped, and a decode failure in one group ends the parse with the earlier rows kept.
	 */
	public static ArrayList<CheckboxItem> getWhyList(String json) {

		ArrayList<CheckboxItem> list = new ArrayList<CheckboxItem>();

		try {
			JSONObject data = new JSONObject(json);

			String jsonPart;

			// Maps each response key to the type string stored on its items, so items from "tags"
			// get type "tag".
			Map<String, String> collections = new HashMap<>();
			collections.put("keywords", "keyword");
			collections.put("tags", "tag");
			collections.put("others", "other");

			// The business row, when present, is always first in the list.
			if (data.has("business")) {

				jsonPart = data.getString("business");

				Gson gson = new Gson();
				CheckboxItem item = gson.fromJson(jsonPart, CheckboxItem.class);
				if (item != null) {
					item.setType("business");
					list.add(item);
				}

			}

			for (Map.Entry<String, String> entry : collections.entrySet()) {

				if (data.has(entry.getKey())) {

					jsonPart = data.getString(entry.getKey());

					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<MirettesArrayList<CheckboxItem>>() {
					}.getType();
					ArrayList<CheckboxItem> collection = gson.fromJson(jsonPart, type);

					// Gson can produce null entries for JSON nulls; those are skipped.
					for (CheckboxItem item : collection) {
						if (item != null) {
							item.setType(entry.getValue());
							list.add(item);
						}
					}
				}

			}

		} catch (JSONException e) {

		}
		catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON getFields");
			Log.e("JsonParser", "exception", e);
		}

		return list;

	}

	/**
	 * Parses each array entry with OrganizerItem.parse, skipping null results and entries that
	 * throw; only invalid top-level array text yields an empty list.
	 */
	public static ArrayList<OrganizerItem> getOrganizerItems(String json) {

		ArrayList<OrganizerItem> collection = new ArrayList<OrganizerItem>();

		try {

			JSONArray array = new JSONArray(json);

			for (int i = 0; i < array.length(); i++) {

				try {

					JSONObject tempData = array.getJSONObject(i);
					OrganizerItem item = OrganizerItem.parse(tempData);
					if (item != null) {
						collection.add(item);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			Log.e("JsonParser", "Cannot parse JSON OrganizerItem Array");
			Log.e("JsonParser", "exception", e);
		}

		return collection;

	}

}
