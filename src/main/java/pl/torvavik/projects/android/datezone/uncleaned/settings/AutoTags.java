package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Class AutoTags for parsing tags format
 */
@SuppressWarnings("ALL")
public class AutoTags {
	private final Context context;

	/**
	 * Created lazily without synchronization, so concurrent first calls can each build one. The
	 * first caller's context is kept, and later contexts are ignored. The constructor is also
	 * public, so other instances can exist.
	 */
	private static AutoTags instance;
	private String autoTagVersion;
	private String autoTagDate;
	private boolean created;
	private ProfileTags profileTags;
	private CommentsTags commentsTags;
	private ListTags listTags;
	ConversationsTags conversationsTags;


	/**
	 * Gets the single instance of AutoTags.
	 *
	 * @param context the context
	 * @return single instance of AutoTags
	 */
	public static AutoTags getInstance(Context context) {
		if (instance == null) {
			instance = new AutoTags(context);
		}
		return instance;
	}

	/***********************************GETTERS**************************************/

	public String getAutoTagVersion() {
		return autoTagVersion;
	}

	public String getAutoTagDate() {
		return autoTagDate;
	}

	public boolean isCreated() {
		return created;
	}

	public CommentsTags getCommentsTags() {
		if (commentsTags == null) {
			commentsTags = new CommentsTags();
		}
		return commentsTags;
	}

	public ProfileTags getProfileTags() {
		if (profileTags == null) {
			profileTags = new ProfileTags();
		}
		return profileTags;
	}

	public ListTags getListTags() {
		if (listTags == null) {
			listTags = new ListTags();
		}
		return listTags;
	}

	public ConversationsTags getConversationsTags() {
		if (conversationsTags == null) {
			conversationsTags = new ConversationsTags();
		}
		return conversationsTags;
	}

	public AutoTags(Context context) {
		// The context is held for the whole lifetime of the instance.
		this.context = context;
	}

	/**
	 * Gets autotags as json
	 *
	 * @param context the context
	 * @return the json tags object
	 */
	private JSONObject getJSONTags(Context context) throws Exception {
		HttpClient client = HttpClient.getClient();
		// The key store is initialized before every fetch.
		client.initializeKeyStore(context);
		HttpRawResponse response = client.getGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.ADZ_AUTO_TAGS);
		String responseBodyAsString = response.getBody();
		// The body must be a JSON object. Anything else throws JSONException, which
		// autoRewriteTags catches.
		return new JSONObject(responseBodyAsString);
	}


	/**
	 * Auto rewrite tags.
	 *
	 * @return true, if successful
	 */
	public boolean autoRewriteTags() {
		try {
			// Clears parsed fields first, so after a failure the getters build fresh defaults
			// rather than returning the old values. conversationsTags is not cleared. created is
			// reset, so a failed refresh returns false.
			created = false;
			recycle();
			JSONObject rootJson = getJSONTags(context);
			HashMap<String, String> map = JsonMap.getAsMap(rootJson);
			parse(map);
			// Set only after parse finishes without throwing.
			created = true; // done
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException ies) {
			ies.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreated();
	}

	/**
	 * AutoTags className recycle assigned values
	 */
	private void recycle() {
		autoTagDate = null;
		autoTagVersion = null;
		profileTags = null;
		commentsTags = null;
		listTags = null;
	}

	/**
	 * Parses the tags from the map
	 *
	 * @param map the map used
	 */
	private void parse(Map<String, String> map) {
		// A key missing from the map yields null, which replaces the field's default value.
		this.autoTagVersion = getValue(map, TagsKeys.versionKey);
		this.autoTagDate = getValue(map, TagsKeys.dateKey);

		ProfileTags pt = getProfileTags();
		pt.galleryNameClass = getValue(map, ProfileKeys.existKey);
		pt.errorMessage = getValue(map, ProfileKeys.existMatchKey);
		pt.leftGalleryClass = getValue(map, ProfileKeys.leftDivKey);
		pt.rightGalleryClass = getValue(map, ProfileKeys.rightDivKey);
		pt.onlineClass = getValue(map, ProfileKeys.leftOnlineKey);
		pt.offlineClass = getValue(map, ProfileKeys.leftOfflineKey);
		pt.blurredImageSelector = getValue(map, ProfileKeys.leftAvatarKey);
		pt.profileRightDivSelector = getValue(map, ProfileKeys.rightUserDataKey);
		pt.profileMenuSelector = getValue(map, ProfileKeys.leftButtonsInputKey);

		CommentsTags ct = getCommentsTags();
		ct.commentsTableSelector = getValue(map, CommentsKeys.classBaseKey);
		ct.commentItemSelector = getValue(map, CommentsKeys.classOtherKey);
		ct.commentRowSelector = getValue(map, CommentsKeys.trKey);

		ListTags lt = getListTags();
		lt.onlineSearchClass = getValue(map, ListsKeys.invitationsOnlineKey);
		lt.friendsSelector = getValue(map, ListsKeys.validationFriendsKey);
		lt.headerSelector = getValue(map, ListsKeys.validationHeaderKey);

		ConversationsTags cgt = getConversationsTags();
		// parseInt throws NumberFormatException on a missing or non-numeric value. The broad catch
		// in autoRewriteTags takes it, and every field above is already assigned by then.
		cgt.maxMsgLength = Integer.parseInt(getValue(map,ConversationsKeys.maxMsgLengthKey));
	}

	/**
	 * Gets the value for key from the map
	 *
	 * @param map the map used
	 * @param key the map key
	 * @return the value for that key
	 */
	private String getValue(Map<String, String> map, String key) {
		return map.get(key);
	}

	/**
	 * Constant holders declared as annotation types. Their fields are implicitly public static
	 * final.
	 */
	private @interface ProfileKeys {
		String existKey = "user_profile.exist";
		String existMatchKey = "user_profile.exist_match";
		String leftDivKey = "user_profile.left.div";
		String leftOnlineKey = "user_profile.left.online";
		String leftOfflineKey = "user_profile.left.offline";
		String leftAvatarKey = "user_profile.left.avatar";
		String rightDivKey = "user_profile.right.div";
		String rightUserDataKey = "user_profile.right.userdata";
		String leftButtonsInputKey = "user_profile.left.buttons_input";
	}

	public @interface CommentsKeys {
		String classBaseKey = "comments.class.base";
		String classOtherKey = "comments.class.other";
		String trKey = "comments.tr";
	}

	public @interface ListsKeys {
		String invitationsOnlineKey = "lists.invitations.online";
		String validationHeaderKey = "lists.validation.header";
		String validationFriendsKey = "lists.validation.friends";
	}

	public @interface ConversationsKeys {
		String maxMsgLengthKey = "conversations.max_msg_length";
	}

	private @interface TagsKeys {
		String versionKey = "tags.version";
		String dateKey = "tags.date";
	}


	/**
	 * Inner classes that hold a reference to their AutoTags. Field values are defaults until parse
	 * overwrites them.
	 */
	public class ProfileTags {
		public String rowSelector = ".row.static.row";
		public String leftGalleryClass = "sf-gallery-left";
		public String profileRightSelector = ".form-tiny.profile-right";
		public String rightGalleryClass = "sf-gallery-right";
		public String galleryNameClass = "sf-gallery-name";
		public String onlineClass = "online";
		public String offlineClass = "offline";
		public String smallSpanSelector = "span.small";
		public String blurredImageSelector = ".blured-content.img-rounded";
		public String profileMenuSelector = "div.card-block.profile-menu-left";
		public String navLinkSelector = "ul.nav-linkpills>li:not(.title)";
		public String divSelector = "div>div";
		public String linkSelector = "a";
		public String listSelector = "dl";
		public String profileRightDivSelector = "div.profile-right";
		public String errorMessage = "Wyst\u0105pi\u0142 b\u0142\u0105d 404: nie znaleziono pliku.";
		/*
		 * Selector forms the profile parser (GetProfileItemTask) reads, built from the defaults
		 * above: the left and right profile columns, the avatar box (holding a link with the
		 * image), the description lists, the box with the profile id input and the album links of
		 * a module page. parse does not change them.
		 */
		public String leftDivSelector = "div." + leftGalleryClass;
		public String rightDivSelector = "div." + rightGalleryClass;
		public String avatarSelector = "div.sf-gallery-avatar";
		public String dlSelector = listSelector;
		public String idSelector = profileMenuSelector;
		public String albumLinkSelector = navLinkSelector + ">" + linkSelector;
	}

	public class CommentsTags {
		public String commentsTableSelector = "#tabela_komentarze";
		public String commentItemSelector = "ul.list-unstyled>li";
		public String commentRowSelector = ">tbody>tr";
	}

	public class ListTags {
		public String onlineSearchClass = "sf-gallery-online-search";
		public String friendsSelector = "#friends";
		public String headerSelector = "#header";
	}

	public class ConversationsTags {
		/**
		 * Default used until a server value is parsed.
		 */
		public int maxMsgLength = 52;
	}
}
