/*
 * Represents one radio station stored as a row of the radio_sources table, and converts it between
 * that table, Java objects, Gson JSON and Android Parcels. The static loaders run a filtered,
 * ordered query through the application database, and queryRadioSources turns each returned string
 * map into an object through the private all-fields constructor. populateDefaults builds a
 * built-in station list and inserts it in one call. Instances give the database layer their column
 * values through toContentValues, getTableName, getIdColumn and getId. setFavourite writes the
 * object back at once, while the other setters change only memory; refresh and the id constructor
 * reload every field from the stored row.
 */
package com.cylerex.skradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import com.cylerex.atradio.R;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.UI.StorableEntity;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RadioSource extends DatabaseRecord implements Parcelable, StorableEntity
{
	/**
	 * Parcelable needs this public static CREATOR; the Android framework calls it to rebuild
	 * single instances and arrays when reading a Parcel.
	 */
	public static final Creator<RadioSource> CREATOR = new Creator<RadioSource>()
	{
		@Override
		public RadioSource createFromParcel(Parcel in)
		{
			// Delegates to the Parcel constructor, which reads the fields in exactly the order
			// writeToParcel wrote them.
			return new RadioSource(in);
		}

		@Override
		public RadioSource[] newArray(int size)
		{
			// Returns an array of the requested size whose slots are all null; the caller fills
			// them.
			return new RadioSource[size];
		}
	};
	
	private int sourceId;
	/**
	 * Stream URL that toMediaMetadata uses when useHighQuality is false. The single-letter
	 * serialized names keep JSON keys short, and any JSON read into this class must use the same
	 * keys.
	 */
	@Expose
	@SerializedName("l")
	private String lowQualityUrl;
	/**
	 * Stream URL that toMediaMetadata uses when useHighQuality is true. In many built-in entries
	 * it is the same string as the low-quality URL.
	 */
	@Expose
	@SerializedName("h")
	private String highQualityUrl;
	/**
	 * Website address, stored in the website column and exported to JSON under key w.
	 */
	@Expose
	@SerializedName("w")
	private String website;
	/**
	 * Display name. It feeds getSlug, toString and getTitle. Together with own, it is the only
	 * field equals compares, and the shorter constructors also copy it into info.
	 */
	@Expose
	@SerializedName("n")
	private String name;
	/**
	 * Free text stored in the info column. It is not exported to JSON, and each setFavourite call
	 * overwrites it with the current name.
	 */
	private String info;
	private boolean favourite;
	/**
	 * Stored as 1 or 0 in the recommended column and exported as r; loadRecommended selects the
	 * rows where it is 1.
	 */
	@Expose
	@SerializedName("r")
	private boolean recommended;
	/**
	 * Sort key used by recommendedPositionComparator. It is stored in recommended_position and
	 * exported as p.
	 */
	@Expose
	@SerializedName("p")
	private int recommendedPosition;
	/**
	 * Stored as 1 or 0 in is_own; loadOwn returns only rows where it is 1. It is part of the
	 * identity checked by equals.
	 */
	private boolean own;
	/**
	 * Position among favourites. It is 0 after setFavourite(false) and 999 after
	 * setFavourite(true); otherwise it holds whatever setFavouriteOrder last set. loadFavourites
	 * sorts by its column.
	 */
	private int favouriteOrder;
	
	/**
	 * Sorts ascending by favouriteOrder using the sign of the difference, where a negative result
	 * puts i1 first. Example: orders 2 and 999 give 2 - 999 = -997, so the station with order 2
	 * comes before one that setFavourite just gave 999.
	 */
	public static Comparator<RadioSource> favouriteOrderComparator()
	{
		return (i1, i2) -> i1.getFavouriteOrder() - i2.getFavouriteOrder();
	}
	
	/**
	 * Sorts ascending by recommendedPosition in the same way. Example: positions 5 and 3 give 5 -
	 * 3 = 2, which is positive, so the position-3 station comes first.
	 */
	public static Comparator<RadioSource> recommendedPositionComparator()
	{
		return (i1, i2) -> i1.getRecommendedPosition() - i2.getRecommendedPosition();
	}
	
	/**
	 * Returns every stored row with no filter, ordered by the name column using the database's
	 * text ordering.
	 */
	public static List<RadioSource> loadAll()
	{
		return queryRadioSources(null, null, "name");
	}
	
	/**
	 * Returns rows that are favourites plus the row whose id equals AlarmPrefs.getLastStationId(),
	 * even when that station is not a favourite. Because the two tests are joined by OR, a station
	 * matching both appears once. Rows are ordered by favourite_order, so an unfavourited station
	 * with order 0 sorts ahead of the favourites.
	 */
	public static List<RadioSource> loadFavourites()
	{
		// Both placeholders are bound as strings: "1" for the favourite flag and the last station
		// id converted with String.valueOf.
		return queryRadioSources("favourite = ? OR id_radio_source = ?", new String[]{"1", String.valueOf(AlarmPrefs.getLastStationId())}, "favourite_order");
	}
	
	/**
	 * Returns only rows whose is_own column is 1, sorted by name.
	 */
	public static List<RadioSource> loadOwn()
	{
		return queryRadioSources("is_own = ?", new String[]{"1"}, "name");
	}
	
	/**
	 * All loaders share this helper. where and args form a selection with ? placeholders, and
	 * order names the sort column; loadAll passes null for where and args to get every row. Each
	 * call builds a fresh list, which is empty when no row matches.
	 */
	private static List<RadioSource> queryRadioSources(String where, String[] args, String order)
	{
		List<RadioSource> sources = new ArrayList<>();
		// The database layer returns each row as a map from column name to string, so every
		// numeric and boolean column has to be parsed here.
		List<HashMap<String, String>> records = MyApplication.getDatabase().query("radio_sources", where, args, order);
		
		for(HashMap<String, String> row : records)
		{
			RadioSource s;
			// A boolean column counts as true only when it holds exactly 1. Integer.parseInt
			// throws NumberFormatException on a null or non-numeric value, so every row needs
			// valid integers in all six numeric columns. Arguments follow the private
			// constructor's order: id, name, low URL, high URL, website, info, favourite,
			// recommended, position, own, favourite order.
			s = new RadioSource(Integer.parseInt(row.get("id_radio_source")), row.get("name"), row.get("url_lq"), row.get("url_hq"), row.get("website"),
								row.get("info"), 1 == Integer.parseInt(row.get("favourite")), 1 == Integer.parseInt(row.get("recommended")),
								Integer.parseInt(row.get("recommended_position")), 1 == Integer.parseInt(row.get("is_own")), Integer.parseInt(row.get("favourite_order")));
			// Rows are added in the order the query returned them, so the ORDER BY column decides
			// the list order.
			sources.add(s);
		}
		
		return sources;
	}
	
	/**
	 * Returns only rows with recommended = 1, sorted by name and not by recommendedPosition.
	 * Callers can re-sort the result with recommendedPositionComparator.
	 */
	public static List<RadioSource> loadRecommended()
	{
		return queryRadioSources("recommended = ?", new String[]{"1"}, "name");
	}
	
	/**
	 * Builds the fixed station list in memory, hands the whole list to insertAll in a single call,
	 * and returns the same list. Nothing here checks for rows that already exist, so every call
	 * passes the full list to insertAll again.
	 */
	public static List<RadioSource> populateDefaults()
	{
		List<RadioSource> sources = new ArrayList<>();
		// Every entry uses the four-argument constructor, which sets id 0, info equal to the name,
		// not favourite, not recommended, position 0, not own and favourite order 0. The argument
		// order is name, low-quality URL, high-quality URL, website.
		sources.add(new RadioSource("Antenne Kaernten", "http://live.antenne.at/ak", "http://live.antenne.at/ak", "https://www.antenne.at/kaernten/"));
		sources.add(new RadioSource("Antenne Passau AT", "http://stream.laut.fm/antenne-passau-at", "http://stream.laut.fm/antenne-passau-at", "https://laut.fm/antenne-passau-at"));
		sources.add(new RadioSource("Antenne Passau Rap", "http://stream.laut.fm/antenne-passau-rap", "http://stream.laut.fm/antenne-passau-rap",
									"https://laut.fm/antenne-passau-rap"));
		sources.add(new RadioSource("Antenne Salzburg", "http://streamplus20.leonex.de:24950/;", "http://streamplus20.leonex.de:24950/;",
									"http://antennesalzburg.oe24.at/"));
		sources.add(new RadioSource("Antenne Steiermark", "http://live.antenne.at/as", "http://live.antenne.at/as", "http://www.antenne.at/"));
		// In this entry the low and high URLs differ, so the useHighQuality flag in
		// toMediaMetadata chooses between two different streams. In entries where both URLs are
		// equal, the flag makes no difference.
		sources.add(new RadioSource("Antenne Vorarlberg", "http://webradio.antennevorarlberg.at/live.aac", "http://webradio.antennevorarlberg.at/live",
									"http://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Christkindl", "http://webradio.antennevorarlberg.at/christkindl.aac",
									"http://webradio.antennevorarlberg.at/christkindl", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Classic Rock", "http://webradio.antennevorarlberg.at/classicrock.aac",
									"http://webradio.antennevorarlberg.at/classicrock", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Die 00er", "http://webradio.antennevorarlberg.at/00er.aac",
									"http://webradio.antennevorarlberg.at/00er", "http://www.antennevorarlberg.at"));
		sources.add(new RadioSource("Antenne Vorarlberg - Die 80er", "http://webradio.antennevorarlberg.at/80er.aac",
									"http://webradio.antennevorarlberg.at/80er", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Die 90er", "http://webradio.antennevorarlberg.at/90er.aac",
									"http://webradio.antennevorarlberg.at/90er", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Fresh", "http://webradio.antennevorarlberg.at/fresh.aac",
									"http://webradio.antennevorarlberg.at/fresh", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Lounge", "http://webradio.antennevorarlberg.at/lounge.aac",
									"http://webradio.antennevorarlberg.at/lounge", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Love Songs", "http://webradio.antennevorarlberg.at/lovesongs.aac",
									"http://webradio.antennevorarlberg.at/lovesongs", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Oldies", "http://webradio.antennevorarlberg.at/oldies.aac",
									"http://webradio.antennevorarlberg.at/oldies", "http://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Party Mix", "http://webradio.antennevorarlberg.at/partymix.aac",
									"http://webradio.antennevorarlberg.at/partymix", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Rock Radio", "http://webradio.antennevorarlberg.at/rock.aac",
									"http://webradio.antennevorarlberg.at/rock", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Schlagerkult", "http://webradio.antennevorarlberg.at/schlagerkult.aac",
									"http://webradio.antennevorarlberg.at/schlagerkult", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Top 40", "http://webradio.antennevorarlberg.at/hits.aac",
									"http://webradio.antennevorarlberg.at/hits", "https://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Vorarlberg - Workout Hits", "http://webradio.antennevorarlberg.at/workout-hits.aac",
									"http://webradio.antennevorarlberg.at/workout-hits", "http://www.antennevorarlberg.at/"));
		sources.add(new RadioSource("Antenne Wien", "http://streamplus14.leonex.de:24954/;", "http://streamplus14.leonex.de:24954/;",
									"http://www.xn--radio-24-s4a.oe24.at/"));
		sources.add(new RadioSource("Arnold Schoenberg Center", "http://213.185.182.230:8000/;", "http://213.185.182.230:8000/;",
									"https://www.schoenberg.at/index.php/en/"));
		sources.add(new RadioSource("Böhmisch-Mährische Blasmusik", "https://boehmisch-maehrische-blasmusik.stream.laut.fm/boehmisch-maehrische-blasmusik",
									"https://boehmisch-maehrische-blasmusik.stream.laut.fm/boehmisch-maehrische-blasmusik",
									"https://www.blechradio.at/dr/"));
		sources.add(new RadioSource("Bundesliga ON EAR", "http://live.datamatix.at:8010/stream.mp3", "http://live.datamatix.at:8010/stream.mp3",
									"https://www.oefbl.at/oefbl/csr/bundesliga-on-ear/"));
		sources.add(new RadioSource("Campus Radio", "http://www.cr944.at:8000/cr944", "http://www.cr944.at:8000/cr944-high", "https://cr944.at/"));
		sources.add(new RadioSource("Crazy Poisons Radio", "http://eu.radioboss.fm:8096/;", "http://eu.radioboss.fm:8096/;",
									"https://www.crazypoisonsradio.biz/"));
		sources.add(new RadioSource("Das Live Radio", "http://51.255.104.137:8105/;", "http://51.255.104.137:8105/;", "http://www.dasliveradio.net/"));
		sources.add(new RadioSource("DrumandBass.FM", "http://stream.drumandbass.fm:9006/;", "http://stream.drumandbass.fm:9004/;",
									"http://drumandbass.fm/"));
		sources.add(new RadioSource("ERF Plus", "http://stream.erf.at/erfplus_192", "http://stream.erf.at/erfplus_192", "https://www.erf.de/erf-plus/5885"));
		sources.add(new RadioSource("ERF Südtirol", "http://server6.digital-webstream.de:32505/;", "http://server6.digital-webstream.de:32505/;",
									"https://www.erf-melodie.com/start.html"));
		sources.add(new RadioSource("Freies Radio Salzkammergut", "http://stream.xaok.org:8000/frs-low.ogg", "http://stream.xaok.org:8000/frs-high.ogg",
									"http://www.freiesradio.at/"));
		sources.add(new RadioSource("FREIRAD - Freies Radio Innsbruck", "http://stream.freirad.at:8002/live.mp3",
									"http://stream.freirad.at:8002/live.mp3", "https://www.freirad.at/"));
		sources.add(new RadioSource("KRONEHIT 105.8", "http://onair-ha1.krone.at/kronehit1058.mp3", "http://onair-ha1.krone.at/kronehit1058.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT 90s Dance", "http://onair-ha1.krone.at/kronehit-90sdance.mp3",
									"http://onair-ha1.krone.at/kronehit-90sdance.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT BigCityBeats", "http://138.201.140.88/bigcitybeats", "http://138.201.140.88/bigcitybeats",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Black", "http://onair-ha1.krone.at/kronehit-black.mp3", "http://onair-ha1.krone.at/kronehit-black.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Charts", "http://onair-ha1.krone.at/kronehit-charts.mp3", "http://onair-ha1.krone.at/kronehit-charts.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Christmas", "http://onair-ha1.krone.at/kronehit-event.mp3", "http://onair-ha1.krone.at/kronehit-event.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Clubland XXL", "http://onair-ha1.krone.at/kronehit-clubland.mp3",
									"http://onair-ha1.krone.at/kronehit-clubland.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Dance", "http://onair-ha1.krone.at/kronehit-dance.mp3", "http://onair-ha1.krone.at/kronehit-dance.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Digital", "http://onair-ha1.krone.at/kronehit-hp.mp3", "http://onair-ha1.krone.at/kronehit-hp.mp3",
									"http://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Electric", "http://onair-ha1.krone.at/kronehit-electric.mp3",
									"http://onair-ha1.krone.at/kronehit-electric.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Fresh", "http://onair-ha1.krone.at/kronehit-fresh.mp3", "http://onair-ha1.krone.at/kronehit-fresh.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT German HIP HOP", "http://onair-ha1.krone.at/kronehit-ghiphop.mp3",
									"http://onair-ha1.krone.at/kronehit-ghiphop.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Greatest Hits", "http://onair-ha1.krone.at/kronehit-greatesthits.mp3",
									"http://onair-ha1.krone.at/kronehit-greatesthits.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Halloween", "http://onair-ha1.krone.at/kronehit-event3.mp3",
									"http://onair-ha1.krone.at/kronehit-event3.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Interactive", "http://onair-ha1.krone.at/kronehit-interactive.mp3",
									"http://onair-ha1.krone.at/kronehit-interactive.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Latino", "http://onair-ha1.krone.at/kronehit-latino.mp3", "http://onair-ha1.krone.at/kronehit-latino.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Love", "http://onair-ha1.krone.at/kronehit-love.mp3", "http://onair-ha1.krone.at/kronehit-love.mp3",
									"https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT UK Charts", "http://onair-ha1.krone.at/kronehit-ukcharts.mp3",
									"http://onair-ha1.krone.at/kronehit-ukcharts.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT US Charts", "http://onair-ha1.krone.at/kronehit-uscharts.mp3",
									"http://onair-ha1.krone.at/kronehit-uscharts.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Vollgas", "http://onair-ha1.krone.at/kronehit-vollgas.mp3",
									"http://onair-ha1.krone.at/kronehit-vollgas.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("KRONEHIT Workout", "http://onair-ha1.krone.at/kronehit-event2.mp3",
									"http://onair-ha1.krone.at/kronehit-event2.mp3", "https://www.kronehit.at/"));
		sources.add(new RadioSource("Life Radio", "http://mobilestream1.liferadio.at", "http://stream1.liferadio.at", "http://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - 80er", "https://liferadio.streamabc.net/lfr-testplayout-mp3-192-8697689",
									"https://liferadio.streamabc.net/lfr-testplayout-mp3-192-8697689", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - 90er", "https://liferadio.streamabc.net/lfr-90er-mp3-192-4390546",
									"https://liferadio.streamabc.net/lfr-90er-mp3-192-4390546", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Austrian Rock Radio", "http://live.antenne.at/arr", "http://live.antenne.at/arr",
									"https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Austro Hits", "https://liferadio.streamabc.net/lfr-austrohits-mp3-192-8501427",
									"https://liferadio.streamabc.net/lfr-austrohits-mp3-192-8501427", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Chillout", "https://liferadio.streamabc.net/lfr-chillout-mp3-192-9372415",
									"https://liferadio.streamabc.net/lfr-chillout-mp3-192-9372415", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Classic Rock", "https://liferadio.streamabc.net/lfr-clrock-mp3-192-1281568",
									"https://liferadio.streamabc.net/lfr-clrock-mp3-192-1281568", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Deutschrap", "https://liferadio.streamabc.net/lfr-rap-mp3-192-6617707",
									"https://liferadio.streamabc.net/lfr-rap-mp3-192-6617707", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio - Party", "https://liferadio.streamabc.net/lfr-party-aacplus-64-3591826",
									"https://liferadio.streamabc.net/lfr-party-aacplus-64-3591826", "https://www.liferadio.at/"));
		sources.add(new RadioSource("Life Radio Tirol", "http://194.232.200.164:8000/;", "http://194.232.200.164:8000/;", "http://www.liferadio.tirol/"));
		sources.add(new RadioSource("LoungeFM", "http://62.138.147.36:8010/digital.mp3", "http://62.138.147.36:8010/digital.mp3", "https://www.lounge.fm/"));
		sources.add(new RadioSource("LoungeFM - 100% Austria", "http://62.138.147.36:8010/lounge-at.mp3", "http://62.138.147.36:8010/lounge-at.mp3",
									"https://www.lounge.fm/"));
		sources.add(new RadioSource("Macjingle Classic Hits", "http://host6.cartwall.at:7210/;", "http://host6.cartwall.at:7210/;",
									"http://www.macjingle.at/de/webradio"));
		sources.add(new RadioSource("Macjingle Heartbeat", "http://host6.cartwall.at:7200/;", "http://host6.cartwall.at:7200/;", "http://www.macjingle.at/de/webradio"));
		sources.add(new RadioSource("Macjingle Todays Best", "http://fc.macjingle.at:8000/;", "http://fc.macjingle.at:8000/;", "https://www.macjingle.at/"));
		sources.add(new RadioSource("Mein Kinderradio", "http://stream01.zogl.net:8906/stream", "http://stream01.zogl.net:8906/stream",
									"https://www.meinkinderradio.at/"));
		sources.add(new RadioSource("Melodie Exklusiv", "https://melodie-exklusiv.stream.laut.fm/melodie-exklusiv",
									"https://melodie-exklusiv.stream.laut.fm/melodie-exklusiv", "https://laut.fm/melodie-exklusiv"));
		sources.add(new RadioSource("MusicaInfo.net - Request Concert", "http://sheetmusicdb.net:8000/hnWunschkonzert", "http://sheetmusicdb.net:8000/hnWunschkonzert",
									"https://en.musicainfo.net/"));
		sources.add(new RadioSource("Now Radio", "http://stream.erf.at/nowradio_192", "http://stream.erf.at/nowradio_192", "http://www.nowradio.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Acoustic Hits", "http://185.52.127.157/at/36001/aac_64.mp3",
									"http://185.52.127.157/at/36001/mp3_128.mp3", "https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Dance", "http://185.52.127.131/at/36041/aac_64.mp3", "http://185.52.127.131/at/36041/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Fitness", "http://185.52.127.159/at/36021/aac_64.mp3", "http://185.52.127.159/at/36021/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Hits", "http://185.52.127.131/at/36045/aac_64.mp3", "http://185.52.127.131/at/36045/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Innsbruck", "http://185.52.127.157/at/36003/aac_64.mp3", "http://185.52.127.157/at/36003/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Latino", "http://185.52.127.157/at/55502/aac_64.mp3", "http://185.52.127.157/at/55502/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Lounge", "http://185.52.127.131/at/36015/aac_64.mp3", "http://185.52.127.131/at/36015/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Love", "http://185.52.127.159/at/36027/aac_64.mp3", "http://185.52.127.159/at/36027/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Mastermix", "http://185.52.127.157/at/36035/aac_64.mp3", "http://185.52.127.157/at/36035/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Österreich", "http://185.52.127.157/at/55212/aac_64.mp3", "http://185.52.127.157/at/55212/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Pop", "http://185.52.127.157/at/36063/aac_64.mp3", "http://185.52.127.157/at/36063/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY R'n'B", "http://185.52.127.157/at/36019/aac_64.mp3", "http://185.52.127.157/at/36019/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Rock", "http://185.52.127.131/at/36029/aac_64.mp3", "http://185.52.127.131/at/36029/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Salzburg", "http://185.52.127.157/at/36005/aac_64.mp3", "http://185.52.127.157/at/36005/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("NRJ - ENERGY Urban", "http://185.52.127.131/at/55099/aac_64.mp3", "http://185.52.127.131/at/55099/mp3_128.mp3",
									"https://energy.at/"));
		// This entry reuses the stream URLs of an earlier entry under a different name. Because
		// equals compares only name and own, the two still count as different sources.
		sources.add(new RadioSource("NRJ - ENERGY Wien", "http://185.52.127.157/at/36001/aac_64.mp3", "http://185.52.127.157/at/36001/mp3_128.mp3",
									"https://energy.at/"));
		sources.add(new RadioSource("Oberkrainer Pur", "https://s35.derstream.net/oberkrainerpur.mp3", "https://s35.derstream.net/oberkrainerpur.mp3",
									"https://pur-radio.com/"));
		sources.add(new RadioSource("Oldie Party Austria", "http://rs2.myradio24.de:8410/", "http://rs2.myradio24.de:8410/", "https://www.oldieparty.com/"));
		sources.add(new RadioSource("Orange 94.0", "https://securestream.o94.at/live.mp3", "https://securestream.o94.at/live.mp3", "https://o94.at/"));
		sources.add(new RadioSource("ORF - Hitradio Ö3", "https://orf-live.ors-shoutcast.at/oe3-q1a", "https://orf-live.ors-shoutcast.at/oe3-q1a",
									"https://oe3.orf.at/"));
		sources.add(new RadioSource("ORF - OE1", "https://orf-live.ors-shoutcast.at/oe1-q1a", "https://orf-live.ors-shoutcast.at/oe1-q1a", "https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Burgenland", "https://orf-live.ors-shoutcast.at/bgl-q2a", "https://orf-live.ors-shoutcast.at/bgl-q2a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Kärnten", "https://orf-live.ors-shoutcast.at/ktn-q1a", "https://orf-live.ors-shoutcast.at/ktn-q1a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Oberösterreich", "https://orf-live.ors-shoutcast.at/ooe-q1a", "https://orf-live.ors-shoutcast.at/ooe-q1a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Salzburg", "https://orf-live.ors-shoutcast.at/sbg-q2a", "https://orf-live.ors-shoutcast.at/sbg-q2a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Steiermark", "https://orf-live.ors-shoutcast.at/stm-q1a", "https://orf-live.ors-shoutcast.at/stm-q1a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Tirol", "https://orf-live.ors-shoutcast.at/tir-q2a", "https://orf-live.ors-shoutcast.at/tir-q2a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Vorarlberg", "https://orf-live.ors-shoutcast.at/vbg-q1a", "https://orf-live.ors-shoutcast.at/vbg-q1a",
									"https://orf.at/"));
		sources.add(new RadioSource("ORF - Radio Wien", "https://orf-live.ors-shoutcast.at/wie-q2a", "https://orf-live.ors-shoutcast.at/wie-q2a",
									"https://orf.at/"));
		sources.add(new RadioSource("Q Radio", "http://host6.cartwall.at:8954/;", "http://host6.cartwall.at:8954/;", "https://www.qradio.cc/"));
		sources.add(new RadioSource("Radio - M1", "http://m1.stream.laut.fm/m1", "http://m1.stream.laut.fm/m1", "http://www.radio-m1.com/"));
		sources.add(new RadioSource("Radio 88.6 Classic Rock", "https://radio886.fluidstream.eu/886_classic_rock.mp3",
									"https://radio886.fluidstream.eu/886_classic_rock.mp3", "https://radio886.at/"));
		sources.add(new RadioSource("Radio 88.6 Der Musiksender", "https://radio886.fluidstream.eu/886_live.mp3",
									"https://radio886.fluidstream.eu/886_live.mp3", "https://radio886.at/"));
		sources.add(new RadioSource("Radio 88.6 Hard Rock", "https://radio886.fluidstream.eu/886_hardrock.mp3",
									"https://radio886.fluidstream.eu/886_hardrock.mp3", "https://radio886.at/"));
		sources.add(new RadioSource("Radio 88.6 Kuschel Rock", "https://radio886.fluidstream.eu/886_kuschelrock.mp3",
									"https://radio886.fluidstream.eu/886_kuschelrock.mp3", "https://radio886.at/"));
		sources.add(new RadioSource("Radio 88.6 New Rock", "https://radio886.fluidstream.eu/886_new_rock.mp3",
									"https://radio886.fluidstream.eu/886_new_rock.mp3", "https://radio886.at/"));
		sources.add(new RadioSource("Radio Agora", "http://livestream.agora.at/agora", "http://livestream.agora.at/agora", "https://www.agora.at/"));
		sources.add(new RadioSource("Radio AlpenStar", "http://streamplus55.leonex.de:22674/;", "http://streamplus55.leonex.de:22674/;",
									"http://www.radio-alpenstar.at/"));
		sources.add(new RadioSource("Radio Alpina", "http://streamplus51.leonex.de:25708/;", "http://streamplus51.leonex.de:25708/;",
									"http://www.radioalpina.at/"));
		sources.add(new RadioSource("Radio Arabella Austropop", "http://arabella.stream.kapper.net:8005/arabellaaustropop",
									"http://arabella.stream.kapper.net:8005/arabellaaustropop", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Christmas", "http://arabella.stream.kapper.net:8017/arabellachristmas",
									"http://arabella.stream.kapper.net:8017/arabellachristmas", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Holiday", "http://arabella.stream.kapper.net:8013/arabellaholiday",
									"http://arabella.stream.kapper.net:8013/arabellaholiday", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Lovesongs", "http://arabella.stream.kapper.net:8009/arabellalove",
									"http://arabella.stream.kapper.net:8009/arabellalove", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Melodie", "http://arabella.stream.kapper.net:8014/radiomelodie",
									"http://arabella.stream.kapper.net:8014/radiomelodie", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Niederösterreich", "http://arabella.stream.kapper.net:8001/arabellanoe",
									"http://arabella.stream.kapper.net:8001/arabellanoe", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Oberösterreich", "http://arabella.stream.kapper.net:8002/arabellaooe",
									"http://arabella.stream.kapper.net:8002/arabellaooe", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Relax", "https://arabellarelax.stream.arabella.at/heroldrelax",
									"https://arabellarelax.stream.arabella.at/heroldrelax", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Rock", "http://arabella.stream.kapper.net:8003/arabellarock",
									"http://arabella.stream.kapper.net:8003/arabellarock", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Ti Amo", "http://arabella.stream.kapper.net:8007/arabellatiamo",
									"http://arabella.stream.kapper.net:8007/arabellatiamo", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Wien", "http://arabella.stream.kapper.net:8000/arabellavie",
									"http://arabella.stream.kapper.net:8000/arabellavie", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Arabella Wiener Schmäh", "http://arabella.stream.kapper.net:8008/arabellawiener",
									"http://arabella.stream.kapper.net:8008/arabellawiener", "https://www.arabella.at/"));
		sources.add(new RadioSource("Radio Austria", "https://onair.securestream.radioaustria.at/radioaustria",
									"https://onair.securestream.radioaustria.at/radioaustria", "https://www.radioaustria.at/"));
		sources.add(new RadioSource("Radio Biser Posavine", "http://94.249.254.11:9050/;", "http://94.249.254.11:9050/;",
									"https://www.radio-dijaspora.com/"));
		sources.add(new RadioSource("Radio Fabrik", "http://stream.radiofabrik.at:8000/rf_low.mp3", "http://stream.radiofabrik.at:8000/rf_low.mp3",
									"https://radiofabrik.at/"));
		sources.add(new RadioSource("Radio FM4", "https://orf-live.ors-shoutcast.at/fm4-q1a", "https://orf-live.ors-shoutcast.at/fm4-q1a",
									"https://fm4.orf.at/radio/"));
		sources.add(new RadioSource("Radio Freequenns", "http://livestream.freequenns.at/low-quality", "http://livestream.freequenns.at/live",
									"http://www.freequenns.at"));
		sources.add(new RadioSource("Radio FRO", "http://www.fro.at:8008/fro-64.ogg", "http://www.fro.at:8008/fro-128.ogg", "http://www.fro.at/index.php"));
		sources.add(new RadioSource("Radio Grün Weiß", "http://live.gruen-weiss.at/rgw.mp3", "http://live.gruen-weiss.at/rgw.mp3", "http://www.gruen-weiss.at/"));
		sources.add(new RadioSource("Radio Harmonie", "http://stream.radioharmonie.at:9630", "http://stream.radioharmonie.at:9630", "http://www.radioharmonie.at/"));
		sources.add(new RadioSource("Radio Helsinki", "https://live.helsinki.at:8088/live160.ogg", "https://live.helsinki.at:8088/live160.ogg",
									"https://helsinki.at/news"));
		sources.add(new RadioSource("Radio Himmelberg", "https://radio-himmelberg.stream.laut.fm/radio-himmelberg",
									"https://radio-himmelberg.stream.laut.fm/radio-himmelberg", "https://sites.google.com/view/radio-himmelberg/startseite"));
		sources.add(new RadioSource("Radio Jugoton", "http://s8.iqstreaming.com:8060/stream/", "http://s8.iqstreaming.com:8060/stream/", "http://www.jugoton.com/"));
		sources.add(new RadioSource("Radio Maria Austria", "http://live.radiomaria.at:8000/rma2", "http://live.radiomaria.at:8000/rma",
									"http://www.radiomaria.at/"));
		sources.add(new RadioSource("Radio Max - Billa", "http://listen.radiomax.technology/billa", "http://listen.radiomax.technology/billa", "http://www.radiomax.at/"));
		sources.add(new RadioSource("Radio Niederösterreich", "https://orf-live.ors-shoutcast.at/noe-q1a", "https://orf-live.ors-shoutcast.at/noe-q1a",
									"https://noe.orf.at/"));
		sources.add(new RadioSource("Radio NJOY 91.3", "http://94.136.28.9:8005/njoyradio-hd", "http://94.136.28.9:8005/njoyradio-hd",
									"http://wien.njoyradio.at/"));
		// This entry also shares its stream URLs with an earlier entry; only the name and the
		// website tell the two apart.
		sources.add(new RadioSource("Radio Österreich 1", "https://orf-live.ors-shoutcast.at/oe1-q1a", "https://orf-live.ors-shoutcast.at/oe1-q1a",
									"https://oe1.orf.at/"));
		sources.add(new RadioSource("Radio Osttirol", "http://streamplus20.leonex.de:28768/;", "http://streamplus20.leonex.de:28768/;",
									"http://www.radio-osttirol.at/"));
		sources.add(new RadioSource("Radio Proton", "http://www.radioproton.at:8000/proton", "http://www.radioproton.at:8000/proton",
									"http://www.radioproton.at/"));
		sources.add(new RadioSource("Radio RF1-HIT", "http://rs2.stream24.org:8120/stream", "http://rs2.stream24.org:8120/stream", "https://www.rf1-hit.at/"));
		sources.add(new RadioSource("Radio Soundportal", "http://rs8.stream24.net/radio-soundportal.mp3", "http://rs8.stream24.net/radio-soundportal.mp3",
									"https://soundportal.at/"));
		sources.add(new RadioSource("Radio Stephansdom", "https://radioklassikstephansdom.ice.infomaniak.ch/radioklassikstephansdom.mp3",
									"https://radioklassikstephansdom.ice.infomaniak.ch/radioklassikstephansdom.mp3", "https://radioklassik.at/"));
		sources.add(new RadioSource("Radio Studio Enns", "http://streamplus54.leonex.de:12038/;", "http://streamplus54.leonex.de:12038/;",
									"https://www.studioenns.eu/"));
		sources.add(new RadioSource("Radio Technikum City", "http://technikumsmoothjazz.macjingle.at:8206/;", "http://technikumsmoothjazz.macjingle.at:8206/;",
									"https://radiotechnikum.at/"));
		sources.add(new RadioSource("Radio Technikum Gold", "http://technikumhitclassics.macjingle.at:8204/;",
									"http://technikumhitclassics.macjingle.at:8204/;", "https://radiotechnikum.at/"));
		sources.add(new RadioSource("Radio Technikum One", "http://radiotechnikum.macjingle.at:8200/;", "http://radiotechnikum.macjingle.at:8200/;",
									"https://radiotechnikum.at/"));
		sources.add(new RadioSource("Radio Technikum Rock", "http://technikumrockcockpit.macjingle.at:8202/;",
									"http://technikumrockcockpit.macjingle.at:8202/;", "https://radiotechnikum.at/"));
		sources.add(new RadioSource("Radio Tirol", "http://str2.creacast.com/radiotirol_a", "http://str2.creacast.com/radiotirol_a", "https://tirol.orf.at/"));
		sources.add(new RadioSource("Radio TV Unirea", "http://asculta.radiotvunirea.com:2454/;", "http://asculta.radiotvunirea.com:2454/;",
									"https://www.radiotvunirea.com/"));
		sources.add(new RadioSource("Radio Uno", "http://host6.cartwall.at:8888/;", "http://host6.cartwall.at:8888/;", "http://www.radiouno.at/"));
		sources.add(new RadioSource("Radio Ypsilon", "http://mp3.radioypsilon.at:8000/mp3-160", "http://mp3.radioypsilon.at:8000/mp3-160",
									"http://www.radioypsilon.at/"));
		sources.add(new RadioSource("Rock Antenne", "https://mp3channels.webradio.de/rockantenne-oesterreich",
									"https://mp3channels.webradio.de/rockantenne-oesterreich", "https://rockantenne.at/"));
		sources.add(new RadioSource("Ruetz Radio", "http://194.232.200.165:8000/;", "http://194.232.200.165:8000/;", "https://www.ruetz.at/"));
		sources.add(new RadioSource("Salzkammergutradio", "http://rs2.myradio24.de:8410/stream", "http://rs2.myradio24.de:8410/stream",
									"https://www.salzkammergutradio.at/"));
		sources.add(new RadioSource("Schlager Pur", "https://s35.derstream.net/schlagerpur.mp3", "https://s35.derstream.net/schlagerpur.mp3",
									"https://website.pur-radio.at/"));
		sources.add(new RadioSource("Seestadtradio", "http://94.23.166.210:5450/stream", "http://94.23.166.210:5450/stream", "http://www.seestadtradio.at"));
		sources.add(new RadioSource("Sternenfeuer Radio", "http://51.255.104.137:8060/;", "http://51.255.104.137:8060/;", "http://www.sternenfeuer-radio.at/"));
		sources.add(new RadioSource("Superfly FM", "http://stream01.superfly.fm:8080/live128", "http://stream01.superfly.fm:8080/live128",
									"http://www.superfly.fm"));
		sources.add(new RadioSource("T-ROCK", "http://85.195.88.149:22952/;", "http://85.195.88.149:22952/;", "https://www.t-rock.at/"));
		sources.add(new RadioSource("TimeDance.FM", "https://timedance-fm.stream.laut.fm/timedance-fm", "https://timedance-fm.stream.laut.fm/timedance-fm",
									"https://www.timedance.fm/"));
		sources.add(new RadioSource("Trap.FM", "http://stream.trap.fm:6004/;", "http://stream.trap.fm:6004/;", "http://trap.fm/"));
		sources.add(new RadioSource("U1 Radio Tirol", "http://streamplus42.leonex.de:24332/;", "http://streamplus42.leonex.de:24332/;",
									"https://www.u1-radio.at/"));
		sources.add(new RadioSource("Unzmarkt - Frauenburg LIVE", "http://host6.cartwall.at:7320/;", "http://host6.cartwall.at:7320/;",
									"https://www.unzmarkt-frauenburg.at/"));
		sources.add(new RadioSource("Volksmusik Brixental Radio", "https://brixentalerradio.stream.laut.fm/brixentalerradio",
									"https://brixentalerradio.stream.laut.fm/brixentalerradio", "https://www.volksmusik-brixental-radio.at/"));
		sources.add(new RadioSource("Volksmusik-Pur", "https://s35.derstream.net/volksmusikpur.mp3", "https://s35.derstream.net/volksmusikpur.mp3",
									"https://website.pur-radio.at/"));
		sources.add(new RadioSource("webRadio.Tirol", "http://webradio-tirol.stream.laut.fm/webradio-tirol",
									"http://webradio-tirol.stream.laut.fm/webradio-tirol", "http://web-radio.tirol/"));
		sources.add(new RadioSource("Welle 1 - Graz", "https://live.welle1.at:19128/stream", "https://live.welle1.at:19128/stream", "https://www.welle1.at/"));
		sources.add(new RadioSource("Welle 1 - Kärnten", "https://live.welle1.at:15128/stream", "https://live.welle1.at:15128/stream", "https://www.welle1.at/"));
		sources.add(new RadioSource("Welle 1 - Linz", "https://live.welle1.at:17128/stream", "https://live.welle1.at:17128/stream", "https://www.welle1.at/"));
		sources.add(new RadioSource("Welle 1 - Salzburg", "https://live.welle1.at:18128/stream", "https://live.welle1.at:18128/stream", "https://www.welle1.at/"));
		
		// The objects given to insertAll are the same instances that are returned. They were built
		// with id 0, so any id they hold afterwards comes only from what insertAll does with them.
		MyApplication.getDatabase().insertAll(sources);
		
		// Returned in the order the entries were added above, not in any order read back from the
		// database.
		return sources;
	}
	
	/**
	 * toMediaMetadata uses this URL when useHighQuality is false.
	 */
	public String getLowQualityUrl()
	{
		return lowQualityUrl;
	}
	
	public String getWebsite()
	{
		return website;
	}
	
	/**
	 * Reflects memory only: the field changes through setFavourite, refresh or the constructors,
	 * and is not re-read from the database on each call.
	 */
	public boolean isFavourite()
	{
		return favourite;
	}
	
	public boolean isOwn()
	{
		return own;
	}
	
	public boolean isRecommended()
	{
		return recommended;
	}
	
	/**
	 * Unlike the plain setters, this persists the whole object at once through update. Any earlier
	 * in-memory changes made with other setters are written along with it.
	 */
	public void setFavourite(boolean favourite)
	{
		this.favourite = favourite;
		// On every call, favourite or not, info is replaced by the current name, so any custom
		// info text is lost at the next save.
		info = name;
		if(!favourite)
		{
			// Resetting to 0 means an unfavourited station that loadFavourites still returns,
			// because it is the last station, sorts ahead of the favourites.
			favouriteOrder = 0;
		}
		else
		{
			// Setting 999 puts a newly favourited station after every favourite with a lower
			// order, both in the favourite_order query and in favouriteOrderComparator.
			favouriteOrder = 999;
		}
		// Runs after all three fields are set, so the stored row gets the new flag, info and order
		// together.
		MyApplication.getDatabase().update(this);
	}
	
	/**
	 * Reloads every field except sourceId from the stored row that matches this object's id. It
	 * uses the same column names and the same exactly-1-is-true rule as queryRadioSources. The row
	 * must exist and hold integers in its numeric columns for the parse calls to succeed.
	 */
	protected void refresh()
	{
		HashMap<String, String> record = MyApplication.getDatabase().getRecord(this);
		lowQualityUrl = record.get("url_lq");
		highQualityUrl = record.get("url_hq");
		website = record.get("website");
		name = record.get("name");
		info = record.get("info");
		// The flag is true only for exactly 1, matching the 1-or-0 values that toContentValues
		// writes.
		favourite = 1 == Integer.parseInt(record.get("favourite"));
		recommended = 1 == Integer.parseInt(record.get("recommended"));
		recommendedPosition = Integer.parseInt(record.get("recommended_position"));
		own = 1 == Integer.parseInt(record.get("is_own"));
		favouriteOrder = Integer.parseInt(record.get("favourite_order"));
	}
	
	/**
	 * Changes memory only; the new order reaches the database the next time this object is saved,
	 * for example through the update call in setFavourite.
	 */
	public void setFavouriteOrder(int favouriteOrder)
	{
		this.favouriteOrder = favouriteOrder;
	}
	
	/**
	 * This setter and the others down to setWebsite change only the in-memory field. Nothing
	 * reaches the database until the object is saved.
	 */
	public void setInfo(String info)
	{
		this.info = info;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setRecommended(boolean recommended)
	{
		this.recommended = recommended;
	}
	
	public void setRecommendedPosition(int recommendedPosition)
	{
		this.recommendedPosition = recommendedPosition;
	}
	
	public void setHighQualityUrl(String highQualityUrl)
	{
		this.highQualityUrl = highQualityUrl;
	}
	
	public void setLowQualityUrl(String lowQualityUrl)
	{
		this.lowQualityUrl = lowQualityUrl;
	}
	
	public void setWebsite(String website)
	{
		this.website = website;
	}
	
	/**
	 * Lowercases the name before passing it to AppUtils.slugify, so names that differ only in
	 * letter case give the same slug input. A null name makes toLowerCase throw
	 * NullPointerException.
	 */
	@Override
	public String getSlug()
	{
		return AppUtils.slugify(getName().toLowerCase());
	}
	
	/**
	 * Returns the primary key, which is 0 for objects built by the name-based constructors until
	 * setId is called.
	 */
	@Override
	public int getId()
	{
		return sourceId;
	}
	
	/**
	 * Two sources are equal when both the own flag and the name match; id, URLs, website and flags
	 * are ignored. Example: a loaded row and a freshly built object with the same name and own =
	 * false compare equal, while a non-own and an own station with the same name do not.
	 */
	@Override
	public boolean equals(Object other)
	{
		RadioSource o = (RadioSource)other;
		return o.isOwn() == isOwn() && o.getName().equals(getName());
	}
	
	/**
	 * Maps each field to its column and stores the three booleans as 1 or 0, matching how
	 * queryRadioSources and refresh parse them back. The id is not in these values; getId and
	 * getIdColumn expose it separately.
	 */
	@Override
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("url_hq", highQualityUrl);
		values.put("url_lq", lowQualityUrl);
		values.put("website", website);
		values.put("favourite", favourite ? 1 : 0);
		values.put("info", info);
		values.put("recommended", recommended ? 1 : 0);
		values.put("recommended_position", recommendedPosition);
		values.put("is_own", own ? 1 : 0);
		values.put("favourite_order", favouriteOrder);
		return values;
	}
	
	/**
	 * Must match the table name used by queryRadioSources, because objects saved through this name
	 * are loaded through that query.
	 */
	@Override
	public String getTableName()
	{
		return "radio_sources";
	}
	
	/**
	 * Must match the key that queryRadioSources and loadFavourites use for the primary key.
	 */
	@Override
	public String getIdColumn()
	{
		return "id_radio_source";
	}
	
	/**
	 * Replaces the primary key; the next refresh or save uses the new value to find the row.
	 */
	@Override
	public void setId(int id)
	{
		sourceId = id;
	}
	
	/**
	 * Gets metadata of this media. Useful for using MediaSession
	 * @param contextHavingConstants From this context a reference to the globally defined constants can be queried
	 * @param useHighQuality If the fetched uri should be of high quality
	 * @return The MediaMetadataCompat representing this Item
	 */
	public MediaMetadataCompat toMediaMetadata(Context contextHavingConstants, boolean useHighQuality)
	{
		// The media id is the numeric id as text, so id 42 gives "42". The media URI is
		// highQualityUrl when useHighQuality is true and lowQualityUrl otherwise. Every station
		// gets the same display icon URI, read from a string resource through the given context.
		MediaMetadataCompat.Builder mediaMetadataBuilder = new MediaMetadataCompat.Builder();
		mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "" + sourceId);
		mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
		mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, (useHighQuality ? highQualityUrl : lowQualityUrl));
		mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, contextHavingConstants.getString(R.string.google_play_image));
		
		return mediaMetadataBuilder.build();
	}
	
	/**
	 * Read by favouriteOrderComparator; its value rules are those described at the field.
	 */
	public int getFavouriteOrder()
	{
		return favouriteOrder;
	}
	
	/**
	 * Returns the name, so string conversion shows the station name; with a null name it returns
	 * null.
	 */
	@Override
	public String toString()
	{
		return name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Same value as getName.
	 */
	@Override
	public String getTitle()
	{
		return getName();
	}
	
	/**
	 * Writes the fields in a fixed order: id, favourite, recommended, recommendedPosition, own,
	 * name, low URL, high URL, website, info, favouriteOrder. Booleans are written as ints 1 or 0.
	 * Adding, removing or reordering a write here must be mirrored in the Parcel constructor, or
	 * every later field is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel out, int i)
	{
		out.writeInt(sourceId);
		out.writeInt(favourite ? 1 : 0);
		out.writeInt(recommended ? 1 : 0);
		out.writeInt(recommendedPosition);
		out.writeInt(own ? 1 : 0);
		out.writeString(name);
		out.writeString(lowQualityUrl);
		out.writeString(highQualityUrl);
		out.writeString(website);
		out.writeString(info);
		out.writeInt(favouriteOrder);
	}
	
	/**
	 * Returns 0 because writeToParcel writes only ints and strings and no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Read by recommendedPositionComparator; loaded from recommended_position and exported as p.
	 */
	public int getRecommendedPosition()
	{
		return recommendedPosition;
	}
	
	public String getHighQualityUrl()
	{
		return highQualityUrl;
	}
	
	/**
	 * Sets every field directly. The other value constructors delegate here, and queryRadioSources
	 * uses it for each loaded row.
	 */
	private RadioSource(int id, String name, String lowQualityUrl, String highQualityUrl, String website, String info, boolean favourite,
						boolean recommended, int recommendedPosition, boolean own, int favouriteOrder)
	{
		this.sourceId = id;
		this.lowQualityUrl = lowQualityUrl;
		this.highQualityUrl = highQualityUrl;
		this.website = website;
		this.name = name;
		this.info = info;
		this.favourite = favourite;
		this.recommended = recommended;
		this.recommendedPosition = recommendedPosition;
		this.own = own;
		this.favouriteOrder = favouriteOrder;
	}
	
	/**
	 * The caller supplies info and the recommendation data; the id stays 0, and the station is not
	 * favourite, not own and has favourite order 0.
	 */
	public RadioSource(String name, String lowQualityUrl, String highQualityUrl, String website, String info, boolean recommended, int recommendedPosition)
	{
		this(0, name, lowQualityUrl, highQualityUrl, website, info, false, recommended, recommendedPosition, false, 0);
	}
	
	/**
	 * info defaults to the name, and all flags and orders are false or 0; populateDefaults builds
	 * every entry this way.
	 */
	public RadioSource(String name, String lowQualityUrl, String highQualityUrl, String website)
	{
		this(0, name, lowQualityUrl, highQualityUrl, website, name, false, false, 0, false, 0);
	}
	
	/**
	 * Same defaults as the four-argument form, but the caller sets own; loadOwn finds the station
	 * only if own is true when it is stored.
	 */
	public RadioSource(String name, String lowQualityUrl, String highQualityUrl, String website, boolean own)
	{
		this(0, name, lowQualityUrl, highQualityUrl, website, name, false, false, 0, own, 0);
	}
	
	/**
	 * Loads a stored station by id. sourceId must be set before refresh, because refresh looks up
	 * the row through this object.
	 */
	public RadioSource(int id)
	{
		this.sourceId = id;
		this.refresh();
	}
	
	/**
	 * Reads back what writeToParcel wrote, in the same order. Any nonzero int becomes true, which
	 * matches the 1 or 0 values written for the flags.
	 */
	public RadioSource(Parcel in)
	{
		this.sourceId = in.readInt();
		this.favourite = in.readInt() != 0;
		this.recommended = in.readInt() != 0;
		this.recommendedPosition = in.readInt();
		this.own = in.readInt() != 0;
		this.name = in.readString();
		this.lowQualityUrl = in.readString();
		this.highQualityUrl = in.readString();
		this.website = in.readString();
		this.info = in.readString();
		this.favouriteOrder = in.readInt();
	}
}
