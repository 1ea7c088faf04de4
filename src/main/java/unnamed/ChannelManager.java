/*
 * Keeps a list of channels, each holding feeds, together with the user's update, sort and
 * connection settings. It loads this list from a record store as OPML and saves it back the same
 * way. loadChannels clears the list and lets OpmlCodec fill it. addEntryTo creates feeds whose ids
 * come from counter. refreshChannelAt downloads a feed's URL into its own record, parses it
 * through parseChannel, and reports progress through NewsCopier.instance's channel screen and
 * ticker. save first writes read markers into modified feed files and then exports the list. The
 * channels vector, counter and lastError are shared between these paths.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import nc.NewsCopier;

/**
 * Fields are public and used directly by other classes; initFields gives each one its starting
 * value, so a new field needs a default there as well.
 */
public final class ChannelManager {
	/**
	 * Record store names and the parts used to build per-feed names; channelFileName joins prefix,
	 * id, a dot and the extension.
	 */
	private static String storeName = "NCChannels";
	private static String defaultName = "Default";
	private static String channelPrefix = "Channel";
	private static String imagePrefix = "Image";
	private static String fileExtension = "xml";
	public boolean refreshing;
	public boolean stopRefresh;
	/**
	 * Chooses the channel that addEntryTo uses when no target is given; -1 or an out-of-range
	 * value falls back to the first channel.
	 */
	public int categoryIndex;
	/**
	 * The next feed id that addEntryTo hands out.
	 */
	public int counter;
	public boolean newChannelsOnly;
	public int sortBy;
	public int sortOrder;
	public boolean newHeadlinesOnly;
	public boolean autoUpdate;
	public int updateValue;
	public int updateUnit;
	/**
	 * Holds the last update date; setDate, setUpdateDate and getUpdateDate pass through to it.
	 */
	private ChannelInfo updateDate;
	/**
	 * Set from the importer's errorMessage when parseChannel fails, then read by refreshChannelAt
	 * to build the feed's errorText.
	 */
	private String lastError;
	/**
	 * Vector of Channel objects, each holding Feed items; OpmlCodec fills it on load and exports
	 * it on save.
	 */
	public Vector channels;
	public int connectionType;
	public String wapGatewayIp;
	public String wapGatewayPort;
	public String wapGatewayApn;
	public ChannelManager() {
		this.initFields();
	}
	private void clearAndInit() {
		this.clearAll();
		this.initFields();
	}
	public final boolean loadChannels() {
		// Replaces the current list with the stored one and returns whether the parse succeeded.
		return this.loadChannelsFrom(ChannelManager.getStoreName());
	}
	/**
	 * After saving, every channel is reset and all settings go back to defaults, so the list stays
	 * empty until loadChannels runs again; returns true even when a write failed.
	 */
	public final boolean saveAndReset() {
		this.save();
		this.clearAndInit();
		return true;
	}
	/**
	 * Modified feeds get their read markers written into their own files before the channel list
	 * is exported; both results are ignored, so this always returns true.
	 */
	public final boolean save() {
		this.writeMarkedItems();
		this.saveFile(ChannelManager.getStoreName());
		return true;
	}
	/**
	 * For id 7 this gives Channel7.xml.
	 */
	private static String channelFileName(final int channelId) {
		StringBuffer sb = new StringBuffer();
		sb.append(ChannelManager.channelPrefix);
		sb.append(new Integer(channelId).toString());
		sb.append(".");
		sb.append(ChannelManager.fileExtension);
		return sb.toString();
	}
	/**
	 * With id 7 and an extension png from baseFile the name is Image7.png; with an empty extension
	 * it is just Image7.
	 */
	public static String imageFileName(final int channelId, String baseFile) {
		StringBuffer sb = new StringBuffer();
		sb.append(ChannelManager.imagePrefix);
		sb.append(new Integer(channelId).toString());
		final String extension = RecordStoreUtil.getExtension(baseFile);
		if (extension.length() > 0) {
			sb.append(".");
			sb.append(extension);
		}
		return sb.toString();
	}
	public final boolean fileExists() {
		return RecordStoreUtil.exists(ChannelManager.getStoreName());
	}
	/**
	 * Linear scan returning the first non-null channel that matchesTitle accepts for the default
	 * name, or null when none does.
	 */
	public static Channel findDefaultChannel(final Vector vChannels) {
		Channel channel = null;
		for (int i = 0; i < vChannels.size(); ++i) {
			channel = (Channel) vChannels.elementAt(i);
			if (channel != null && channel.matchesTitle(ChannelManager.defaultName)) {
				return channel;
			}
		}
		return null;
	}
	/**
	 * Appends a new default-titled channel without checking for an existing one, so two calls add
	 * two channels.
	 */
	public static Channel addDefaultChannel(final Vector vChannels) {
		Channel channel = null;
		channel = new Channel();
		channel.title = ChannelManager.defaultName;
		vChannels.addElement(channel);
		return channel;
	}
	/**
	 * A null vector counts as empty, which lets the loops below run zero times instead of failing.
	 */
	public static int sizeOf(final Vector vChannels) {
		int result = 0;
		if (vChannels == null) {
			result = 0;
			return result;
		}
		result = vChannels.size();
		return result;
	}
	/**
	 * A null vector gives null, but an index out of range still throws from elementAt.
	 */
	public static Channel getChannelAt(final int index, final Vector vChannels) {
		Channel result = null;
		if (vChannels == null) {
			result = null;
			return result;
		}
		result = (Channel) vChannels.elementAt(index);
		return result;
	}
	public final boolean refreshChannel(final int index, final Feed item, boolean takeTitle) {
		return this.refreshChannelAt(index, item, takeTitle);
	}
	/**
	 * The file name is handed to importer.openString; when that fails, lastError is set and the
	 * feed is left untouched.
	 */
	public final boolean parseChannel(final Feed channel, final String file, final boolean takeTitle) {
		boolean result = false;
		final OpmlImporter importer = new OpmlImporter();
		final FeedParser codec = new FeedParser();
		codec.setChannel(channel);
		codec.setTitleAllowed(takeTitle);
		if (!importer.openString(file)) {
			result = false;
			this.lastError = importer.errorMessage;
			return result;
		}
		// The copy is taken before reset(false) clears the feed, so the earlier read state
		// can be combined with the new items below.
		final Feed oldChannel = new Feed();
		channel.copyTo(oldChannel, true);
		channel.reset(false);
		// A failed parse is still accepted when getItemCount(true) is nonzero, so a partly broken
		// feed that yielded items counts as parsed.
		if (!importer.parse(codec.handler) && channel.getItemCount(true) == 0) {
			result = false;
			this.lastError = importer.errorMessage;
			return result;
		}
		// Read flags from the saved copy are carried over to the freshly parsed items before the
		// cached and new counts are worked out from the merged state.
		oldChannel.copyReadStateTo(channel);
		channel.setCachedCount(channel.countItems());
		// The unread count is items minus read ones, e.g. 10 items with 3 read gives 7.
		channel.setNewItemCount(channel.countItems() - channel.countRead());
		result = true;
		return result;
	}
	/**
	 * Besides checking, this assigns the derived file name to channel.fileName when it was empty.
	 */
	public final boolean ensureFileExists(final Feed channel) {
		String channelFile = null;
		channelFile = channel.fileName;
		if (channelFile == null || channelFile.length() == 0) {
			channelFile = ChannelManager.channelFileName(channel.id);
			channel.fileName = channelFile;
		}
		boolean result = false;
		if (channelFile != null && channelFile.length() > 0) {
			result = RecordStoreUtil.exists(channelFile);
		} else {
			result = false;
		}
		return result;
	}
	/**
	 * Always returns true; the feed file and any image file are deleted only when present.
	 */
	public final boolean deleteChannelFiles(final Feed channel) {
		// The file name is derived and stored the same way as in ensureFileExists, so a feed
		// without a name still has its default record removed.
		String channelFile = null;
		channelFile = channel.fileName;
		if (channelFile == null || channelFile.length() == 0) {
			channelFile = ChannelManager.channelFileName(channel.id);
			channel.fileName = channelFile;
		}
		RecordStoreUtil.deleteIfExists(channelFile);
		Enclosure enc = null;
		enc = channel.image;
		String imageFile = null;
		if (enc != null && (imageFile = enc.fileName) != null && imageFile != "") {
			RecordStoreUtil.deleteIfExists(imageFile);
		}
		return true;
	}
	// state is 1 while refreshing, 2 on failure, 0 when done
	private boolean refreshChannelAt(final int index, final Feed channel, final boolean takeTitle) {
		// A feed without a URL returns false before its state or the screen is touched.
		final String url = channel.url;
		if (url == null || url == "") {
			return false;
		}
		PageFetcher clientRec = null;
		// The feed is marked busy and its row redrawn before the download starts, so the screen
		// shows progress.
		channel.state = 1;
		NewsCopier.instance.channelScreen.refreshItem(index, channel, true, false);
		String channelFile = null;
		channelFile = channel.fileName;
		// The download is written to this record, and parseChannel reads it back under the same
		// name.
		if (channelFile == null || channelFile.length() == 0) {
			channelFile = ChannelManager.channelFileName(channel.id);
			channel.fileName = channelFile;
		}
		NewsCopier.instance.setTicker("Refreshing channel...");
		clientRec = new PageFetcher();
		if (!clientRec.fetch(url, channelFile)) {
			channel.state = 2;
			NewsCopier.instance.channelScreen.refreshItem(index, channel, true, false);
			// On either failure hasErrors is set and errorText holds the error text shown to the
			// user.
			channel.hasErrors = true;
			channel.errorText = new StringBuffer("Failed to download the channel; Error code: ").append(clientRec.errorCode).append("; Details: ").append(clientRec.errorMessage).toString();
			NewsCopier.instance.setTicker("");
			return false;
		}
		// The error flag is cleared here, and set again if the parse fails.
		channel.hasErrors = false;
		if (!this.parseChannel(channel, channelFile, takeTitle)) {
			channel.state = 2;
			NewsCopier.instance.channelScreen.refreshItem(index, channel, true, false);
			channel.hasErrors = true;
			channel.errorText = new StringBuffer("Failed to parse the channel; Error: ").append(this.lastError).toString();
			NewsCopier.instance.setTicker("");
			return false;
		}
		// The update time is stamped only after both download and parse have succeeded.
		channel.setUpdateTime(ChannelInfo.now());
		Enclosure picture = null;
		picture = channel.image;
		String pictureFile = null;
		// The image download reuses the same fetcher and its result is ignored, so a missing image
		// does not fail the refresh.
		if (picture != null && (pictureFile = picture.fileName) != null && pictureFile != "") {
			clientRec.fetch(picture.url, pictureFile);
		}
		channel.state = 0;
		// Only this success path passes true as the last argument to refreshItem.
		NewsCopier.instance.channelScreen.refreshItem(index, channel, true, true);
		NewsCopier.instance.setTicker("");
		return true;
	}
	/**
	 * Looks up by title through matchesTitle and appends a new channel only when none matches, so
	 * repeated calls with one title return the same object.
	 */
	public final Channel getOrCreateChannel(final String title) {
		Channel oChannel = null;
		oChannel = ChannelManager.findChannelByName(title, this.channels);
		if (oChannel == null) {
			oChannel = new Channel();
			oChannel.title = title;
			this.channels.addElement(oChannel);
		}
		return oChannel;
	}
	public final Feed addEntry(final String url, final String name) {
		return this.addEntryTo(null, url, name);
	}
	/**
	 * Returns null when the chosen channel already has an item that findItemById finds for this
	 * URL, or when an exception is thrown; otherwise returns the new feed, which takes the
	 * manager's update interval.
	 */
	public final Feed addEntryTo(Channel targetChannel, final String url, final String name) {
		Feed result = null;
		Channel channel = null;
		Feed item = null;
		int nParent = 0;
		try {
			channel = targetChannel;
			if (channel == null) {
				// With three channels, a categoryIndex of 2 picks the third, while -1 or 5 picks
				// the first; an empty list gets a new default channel instead.
				if (this.channels.size() > 0) {
					nParent = this.categoryIndex;
					if (this.categoryIndex == (-1)) {
						channel = (Channel) this.channels.elementAt(0);
					} else if (nParent >= 0 && nParent <= this.channels.size() - 1) {
						channel = (Channel) this.channels.elementAt(this.categoryIndex);
					} else {
						channel = (Channel) this.channels.elementAt(0);
					}
				} else {
					channel = ChannelManager.addDefaultChannel(this.channels);
				}
				if (channel == null) {
					result = null;
					return result;
				}
			}
			if (channel.findItemById(url) != null) {
				result = null;
				return result;
			}
			item = new Feed();
			item.url = url;
			item.setTitle(name);
			item.updateValue = this.updateValue;
			item.updateUnit = this.updateUnit;
			// Takes the current counter value and then advances it, so a counter of 3 gives
			// id 3 and leaves 4.
			if (item.id == 0) {
				final int acu = this.counter;
				this.incrementCounter();
				item.id = acu;
			}
			channel.addItem(item);
		} catch (Exception e) {
			// Any exception, including a bad cast from the vector, makes the method return null.
			item = null;
		}
		result = item;
		return result;
	}
	public final void setDate(final Date dt) {
		this.updateDate.setDate(dt);
	}
	public final void setUpdateDate(final String date) {
		this.updateDate.setValue(date);
	}
	public final String getUpdateDate() {
		return this.updateDate.getValue();
	}
	/**
	 * A categoryIndex of -1 means nothing is selected. The counter starts at 1, because a feed
	 * id or OPML ID of 0 means that none has been given yet.
	 */
	private void initFields() {
		this.refreshing = false;
		this.stopRefresh = false;
		this.categoryIndex = -1;
		this.counter = 1;
		this.newChannelsOnly = false;
		this.sortBy = 0;
		this.sortOrder = 0;
		this.newHeadlinesOnly = false;
		this.autoUpdate = true;
		this.updateValue = 1;
		this.updateUnit = 1;
		this.updateDate = new ChannelInfo();
		this.lastError = "";
		this.channels = new Vector();
		this.connectionType = 0;
		this.wapGatewayIp = "";
		this.wapGatewayPort = "";
		this.wapGatewayApn = "";
	}
	private void clearAll() {
		this.removeAllItems();
	}
	/**
	 * Each channel is reset before the vector is emptied, so the channel objects themselves are
	 * cleared and not only dropped.
	 */
	private void removeAllItems() {
		for (int i = 0; i < this.channels.size(); ++i) {
			final Channel channel = (Channel) this.channels.elementAt(i);
			if (channel != null) {
				channel.reset();
			}
		}
		this.channels.removeAllElements();
	}
	private static String getStoreName() {
		return ChannelManager.storeName;
	}
	/**
	 * The list is cleared first, so a failed load leaves channels empty rather than holding the
	 * old data; the codec appends parsed outlines straight into this.channels.
	 */
	private boolean loadChannelsFrom(final String store) {
		boolean result = false;
		try {
			this.clearAll();
			final OpmlImporter importer = new OpmlImporter();
			final OpmlCodec codec = new OpmlCodec();
			codec.setOutlines(this.channels);
			if (!importer.openString(store)) {
				result = false;
				return result;
			}
			if (importer.parse(codec.handler)) {
				result = true;
				return result;
			}
			result = false;
			return result;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	/**
	 * Walks every feed of every channel and rewrites the file of each one flagged modified;
	 * per-file results are ignored and the modified flag is left as it is.
	 */
	private boolean writeMarkedItems() {
		Channel channel = null;
		boolean result = false;
		try {
			channel = null;
			for (int i = 0; i < ChannelManager.sizeOf(this.channels); ++i) {
				channel = ChannelManager.getChannelAt(i, this.channels);
				if (channel != null) {
					for (int j = 0; j < channel.itemCount(); ++j) {
						final Feed item = channel.getItem(j);
						if (item != null && item.modified) {
							ChannelManager.writeItemFile(item.fileName, item);
						}
					}
				}
			}
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	/**
	 * The file must already exist. Its whole content is read, the previous read marker is
	 * stripped, and new markup built from the item is inserted before writing it back. Returns
	 * false when the file is missing, the read fails or anything throws.
	 */
	private static boolean writeItemFile(final String file, final Feed item) {
		boolean result = false;
		try {
			if (!RecordStoreUtil.exists(file)) {
				result = false;
				return result;
			}
			final StringHolder buffer = new StringHolder();
			if (!RecordStoreUtil.readChunked(file, buffer)) {
				result = false;
				return result;
			}
			final StringBuffer sb = new StringBuffer();
			final FeedParser codec = new FeedParser();
			sb.append(buffer.value);
			codec.stripReadMarker(sb);
			codec.insertReadMarker(sb, codec.buildMarkup(item), item);
			result = RecordStoreUtil.writeChunked(file, sb.toString());
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	/**
	 * Serialises the whole channel list to OPML in memory and writes it as one chunked record;
	 * returns false when either the export or the write fails.
	 */
	private boolean saveFile(final String baseFile) {
		boolean result = false;
		try {
			final OpmlCodec codec = new OpmlCodec();
			final StringHolder buffer = new StringHolder();
			if (!codec.exportOpml(this.channels, buffer)) {
				result = false;
				return result;
			}
			result = RecordStoreUtil.writeChunked(baseFile, buffer.value);
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	/**
	 * Returns the first non-null channel that matchesTitle accepts, or null.
	 */
	private static Channel findChannelByName(final String title, final Vector vChannels) {
		Channel channel = null;
		for (int i = 0; i < vChannels.size(); ++i) {
			channel = (Channel) vChannels.elementAt(i);
			if (channel != null && channel.matchesTitle(title)) {
				return channel;
			}
		}
		return null;
	}
	/**
	 * URLs are compared case-insensitively across all channels; url must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	public final boolean containsItem(final String url) {
		Channel channel = null;
		for (int i = 0; i < ChannelManager.sizeOf(this.channels); ++i) {
			channel = ChannelManager.getChannelAt(i, this.channels);
			if (channel != null) {
				for (int j = 0; j < channel.itemCount(); ++j) {
					final Feed entry = channel.getItem(j);
					if (entry != null && url.equalsIgnoreCase(entry.url)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Matches by object identity, not by URL, and removes only the first occurrence before
	 * returning.
	 */
	public final boolean removeItem(final Feed item) {
		Vector channels = null;
		channels = this.channels;
		if (channels == null) {
			return false;
		}
		Channel channel = null;
		for (int i = 0; i < ChannelManager.sizeOf(channels); ++i) {
			channel = ChannelManager.getChannelAt(i, channels);
			if (channel != null) {
				for (int j = 0; j < channel.itemCount(); ++j) {
					final Feed entry = channel.getItem(j);
					if (entry != null && entry == item) {
						channel.removeItem(j);
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * addEntryTo reads counter before calling this, so each id it hands out is used once.
	 */
	public final void incrementCounter() {
		++this.counter;
	}
}
