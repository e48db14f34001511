package pl.torvavik.projects.android.datezone.providers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import pl.torvavik.base.android.data.NotificationDataAccess;
import pl.torvavik.base.android.data.UserAccountAccess;
import pl.torvavik.base.android.providers.BaseContentProvider;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.database.AppDatabaseHelper;
import pl.torvavik.projects.android.datezone.database.cursors.ConversationCursorQueries;
import pl.torvavik.projects.android.datezone.database.tables.AttachmentsTable;
import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;
import pl.torvavik.projects.android.datezone.database.tables.NotificationsTable;
import pl.torvavik.projects.android.datezone.database.tables.UsersTable;
import pl.torvavik.projects.android.datezone.database.tables.VirtualCurrencyUserAccountsTable;

public class AppContentProvider // DateZone app content provider class
	extends BaseContentProvider { // extends base content provider class from common library project
	private static Logger getLogger(){
		return DLogger.get().getRootLogger();
	}

	// used on URI matcher for content provider
// ALL_USERS_PATH -> all users table
// SINGLE_USER_PATH -> single user from users table by id
// ALL_CONVERSATIONS_PATH -> all conversations
// RECEIVED_CONVERSATIONS_PATH -> conversations received by user
// ALL_MESSAGES_PATH -> all messages table
// MESSAGES_ID_PATH -> messages selected by path segments
// ATTACHMENT_ID_PATH -> single attachment from attachments table by id
// ATTACHMENT_PATH -> all attachments table
// NOTIFICATION_DATA_ALL_PATH -> notification data table
// NOTIFICATION_DATA_SINGLE_PATH -> single row of notification data table

	public static final String SELECTION_IN = " IN (?)"; // used as ending of a selection, indicates selection in list

	// all constants below are used for choosing proper behaviour depending on type of URI
	private static final int ALL_USERS = 1; // all users URL
	private static final int SINGLE_USER =2; // user URL
	private static final int ALL_CONVERSATIONS = 3; // all conversations URL
	private static final int RECEIVED_CONVERSATIONS = 4; // all received conversations URL
	private static final int MESSAGES_ID = 5; // messages specified by id
	private static final int ALL_MESSAGES = 6;// all messages table
	private static final int ALL_ATTACHMENT = 7;// all attachment table
	private static final int ATTACHMENT_ID = 8; // attachment specified by id
	private static final int NOTIFICATIONS_DATA_SINGLE_ID = 9;
	private static final int NOTIFICATIONS_DATA_ALL_ID = 10;
	private static final int VIRTUAL_CURENCY_ALL_ID = 12;
	private static final int VIRTUAL_CURENCY_SINGLE_ID = 11;

	private static String ALL_USERS_PATH = "USERS"; // all user table path
	private static String SINGLE_USER_PATH = "USERS/#"; // single user table path
	private static final String USER_URL = "content://"+PROVIDER_NAME+"/"+ ALL_USERS_PATH; // used to get URI from URL string (all users)

	private static String ALL_CONVERSATIONS_PATH = "CONVERSATIONS"; // all conversations table path
	private static final String CONVERSATIONS_URL = "content://"+PROVIDER_NAME+"/"+ ALL_CONVERSATIONS_PATH; // used to get URI from URL string (all conversations)

	private static String RECEIVED_CONVERSATIONS_PATH = "CONVERSATIONS/r"; // received conversations table path
	private static final String RECEIVED_CONVERSATIONS_URL = "content://"+PROVIDER_NAME+"/"+ RECEIVED_CONVERSATIONS_PATH; // used to get URI from URL string (received conversations)

	private static String ALL_MESSAGES_PATH = "MESSAGES"; // all messages table path
	private static final String ALL_MESSAGES_URL = "content://"+PROVIDER_NAME+"/"+ ALL_MESSAGES_PATH; // used to get URI from URL string (all messages)

	private static String MESSAGES_ID_PATH = "MESSAGES/#/*"; // messages table paths (with # and wildcard)
	private static final String MESSAGES_ID_URL = "content://"+PROVIDER_NAME+"/"+ MESSAGES_ID_PATH;

	private static String ATTACHMENT_ID_PATH = "ATTACHMENTS/#"; // attachment specified by id path
	private static final String ATTACHMENT_ID_URL = "content://"+PROVIDER_NAME+"/"+ ATTACHMENT_ID_PATH;

	private static String ATTACHMENT_PATH = "ATTACHMENTS";
	private static final String ATTACHMENT_URL = "content://"+PROVIDER_NAME+"/"+ ATTACHMENT_PATH;

	public static final Uri USERS_CONTENT_URI = Uri.parse(USER_URL);
	public static final Uri CONVERSATIONS_CONTENT_URI = Uri.parse(CONVERSATIONS_URL);
	public static final Uri RECEIVED_CONVERSATIONS_CONTENT_URI = Uri.parse(RECEIVED_CONVERSATIONS_URL);
	public static final Uri MESSAGES_ID_URI = Uri.parse(MESSAGES_ID_URL);
	public static final Uri ALL_MESSAGES_URI = Uri.parse(ALL_MESSAGES_URL);
	public static final Uri ATTACHMENT_URI = Uri.parse(ATTACHMENT_URL);
	public static final Uri ATTACHMENT_ID_URI = Uri.parse(ATTACHMENT_ID_URL);

	private static final String NOTIFICATION_DATA_ALL_URL = "content://"+PROVIDER_NAME+"/" + "NotificationsDataTable";
	private static final String NOTIFICATION_DATA_ALL_PATH = "NotificationsDataTable";

	private static final String NOTIFICATION_DATA_SINGLE_URL =  NOTIFICATION_DATA_ALL_URL + "/#";
	private static final String NOTIFICATION_DATA_SINGLE_PATH = NOTIFICATION_DATA_ALL_PATH + "/#";

	public static final Uri NOTIFICATION_DATA_ALL_ID_URI = Uri.parse(NOTIFICATION_DATA_ALL_URL);
	public static final Uri NOTIFICATION_DATA_SINGLE_ID_URI = Uri.parse(NOTIFICATION_DATA_SINGLE_URL);

	private static final String VIRTUAL_CURENCY_ALL_URL = "content://"+PROVIDER_NAME+ "/" + "VIRTUAL_CURRENCY_USER_ACCOUNTS";
	private static final String VIRTUAL_CURENCY_ALL_PATH = "VIRTUAL_CURRENCY_USER_ACCOUNTS";

	private static final String VIRTUAL_CURENCY_SINGLE_URL = VIRTUAL_CURENCY_ALL_URL + "/#";
	private static final String VIRTUAL_CURENCY_SINGLE_PATH  = VIRTUAL_CURENCY_ALL_PATH + "/#";

	public static final Uri VIRTUAL_CURENCY_ALL_ID_URI = Uri.parse(VIRTUAL_CURENCY_ALL_URL);
	public static final Uri VIRTUAL_CURENCY_SINGLE_ID_URI = Uri.parse(VIRTUAL_CURENCY_SINGLE_URL);

	private static final int USER_TABLE_INSERT = 2;

	static {
		getUriMatcher().addURI(PROVIDER_NAME, ALL_USERS_PATH,ALL_USERS); // all users
		getUriMatcher().addURI(PROVIDER_NAME, SINGLE_USER_PATH,SINGLE_USER); // single user
		getUriMatcher().addURI(PROVIDER_NAME, ALL_CONVERSATIONS_PATH,ALL_CONVERSATIONS); // all conversations
		getUriMatcher().addURI(PROVIDER_NAME, RECEIVED_CONVERSATIONS_PATH,RECEIVED_CONVERSATIONS); // received conversations
		getUriMatcher().addURI(PROVIDER_NAME, ALL_MESSAGES_PATH,ALL_MESSAGES); // all messages
		getUriMatcher().addURI(PROVIDER_NAME, MESSAGES_ID_PATH,MESSAGES_ID); // messages by id
		getUriMatcher().addURI(PROVIDER_NAME, ATTACHMENT_ID_PATH,ATTACHMENT_ID); // single attachment
		getUriMatcher().addURI(PROVIDER_NAME, ATTACHMENT_PATH,ALL_ATTACHMENT); // all attachments
		getUriMatcher().addURI(PROVIDER_NAME, NOTIFICATION_DATA_ALL_PATH, NOTIFICATIONS_DATA_ALL_ID);
		getUriMatcher().addURI(PROVIDER_NAME, NOTIFICATION_DATA_SINGLE_PATH, NOTIFICATIONS_DATA_SINGLE_ID);
		getUriMatcher().addURI(PROVIDER_NAME, VIRTUAL_CURENCY_ALL_PATH, VIRTUAL_CURENCY_ALL_ID);
		getUriMatcher().addURI(PROVIDER_NAME, VIRTUAL_CURENCY_SINGLE_PATH, VIRTUAL_CURENCY_SINGLE_ID);
	}

	/**
	 * connection instance
	 */
	private SQLiteDatabase _instanceDb;
	/**
	 * uri of the last inserted row
	 */
	private Uri _uri;

	protected SQLiteDatabase getDbInstance() {
		return _instanceDb;
	}

	@Override
	public boolean onCreate() {
		_instanceDb = AppDatabaseHelper.getInstance(getContext()).getDbInstance(); // get database instance from helper
		return (_instanceDb != null); // if database is available
	}

	@Override // query method
	public Cursor query(@NonNull Uri uri, // The URI, using the content:// scheme, for the content to retrieve.
						String[] projection, // list of columns to put into the cursor. If null all columns are included.
						String selection, // A selection criteria to apply when filtering rows. If null then all rows are included
						String[] selectionArgs, // optional args for the selection
						String sortOrder /* desc, asc */) {
		Cursor c = null;
		UriMatcher u = getUriMatcher(); // get uri matcher
		int uriType = u.match(uri); // returns the code registered for the matching path
		SQLiteDatabase db = getDbInstance(); // database connection instance used for queries

		switch(uriType) {
			case MESSAGES_ID:// messages specified by path segments
				// second and third path segments are the selection arguments
				String field = uri.getPathSegments().get(1);
				String key = uri.getPathSegments().get(2);

				// with a fourth path segment it replaces the sort order
				String addParam = (uri.getPathSegments().size() == 4)?uri.getLastPathSegment():sortOrder;
				c = new ConversationCursorQueries().getAllMessagesCursorById(db, selection, new String[]{field,key},addParam);
				break;


			case ALL_MESSAGES:// all messages
				c = db.query(MessagesTable.TABLE_NAME,
						projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case ALL_ATTACHMENT: // get all attachment
				break;

			case ATTACHMENT_ID: // attachment by id
				String attId = uri.getLastPathSegment(); // get attachment id
				String[] field2 = {attId};
				c = new ConversationCursorQueries().getAttachmentCursorById(db, field2); // call get attachment by id
				break;

			case ALL_CONVERSATIONS: // all conversations in table
				c = new ConversationCursorQueries().getAllConversationListCursor(db, selectionArgs);
				break;

			case RECEIVED_CONVERSATIONS:	// only received conversations
				c = new ConversationCursorQueries().getReceivedConversationListCursor(db, selectionArgs); // get received conversations
				break;

			case ALL_USERS: // all users table
				c = UsersTable.getUserCursor(_instanceDb); // get all users
				break;

			case NOTIFICATIONS_DATA_SINGLE_ID: // notification data single row
				String[] arguments = new String[] { uri.getLastPathSegment() };
				c = NotificationDataAccess.getCursor(db,arguments);
				break;
			case VIRTUAL_CURENCY_SINGLE_ID: // virtual currency accounts
			case VIRTUAL_CURENCY_ALL_ID: // virtual currency accounts
				c = UserAccountAccess.getCursorToAll(db);
				break;

			default:
				break;
		}
		cursorSetNotifyUri(c,uri);
		return c;
	}

	@Override //return single type string that contains URI type
	public String getType(Uri uri) {
		UriMatcher u = getUriMatcher(); // get uri matcher
		String returnValue = null;
		switch(u.match(uri)) { // choose return string by path from uri
			case ALL_USERS:
				returnValue = ALL_USERS_PATH;
				break;
			case SINGLE_USER:
				returnValue = SINGLE_USER_PATH;
				break;
			case ALL_CONVERSATIONS:
				returnValue = ALL_CONVERSATIONS_PATH;
				break;
			case RECEIVED_CONVERSATIONS:
				returnValue = RECEIVED_CONVERSATIONS_PATH;
				break;
			case MESSAGES_ID:
				returnValue = MESSAGES_ID_PATH;
				break;
			case ALL_MESSAGES:
				returnValue = ALL_MESSAGES_PATH;
				break;
			case ALL_ATTACHMENT:
				returnValue = ATTACHMENT_PATH;
				break;
			case ATTACHMENT_ID:
				returnValue = ATTACHMENT_ID_PATH;
				break;
			case NOTIFICATIONS_DATA_SINGLE_ID: // notification data single row
				returnValue = NOTIFICATION_DATA_SINGLE_PATH;
				break;
			case NOTIFICATIONS_DATA_ALL_ID: // notification data all rows
				returnValue = NOTIFICATION_DATA_ALL_PATH;
				break;
			case VIRTUAL_CURENCY_SINGLE_ID:
				returnValue = VIRTUAL_CURENCY_SINGLE_PATH;
				break;
			case VIRTUAL_CURENCY_ALL_ID:
				returnValue = VIRTUAL_CURENCY_ALL_PATH;
				break;
		}
		return returnValue;
	}

	@Override // insert content values to the table matched by the uri
	public Uri insert(Uri uri, ContentValues values) throws SQLiteConstraintException {
		long rowID = -1;
		Uri resultUri = null;
		UriMatcher u = getUriMatcher(); // get uri matcher
		int uriType = u.match(uri);
		SQLiteDatabase db = getDbInstance();
		switch (uriType) {
			case ALL_USERS:
				// insert user here
				rowID = insertOrUpdateById(db,uri,UsersTable.UsersTableColumns.TABLE_NAME,values,UsersTable.UsersTableColumns.COLUMN_USER_ID);
				if (rowID != -1) {
					getLogger().trace("Performing app DB operation. User record ADDED to database operation successful...");
				}
				else {
					getLogger().trace("Performing app DB operation. User record NOT ADDED  to database operation unsuccessful...");
				}
				resultUri = ContentUris.withAppendedId(USERS_CONTENT_URI, rowID);
				break;
			case ALL_MESSAGES:
				rowID = db.insertWithOnConflict(MessagesTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				resultUri = ContentUris.withAppendedId(ALL_MESSAGES_URI, rowID);
				if (rowID != -1) {
					Uri receivedUri = RECEIVED_CONVERSATIONS_CONTENT_URI;
				}
				break;
			case ALL_ATTACHMENT:
				rowID = db.insertWithOnConflict(AttachmentsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				resultUri = ContentUris.withAppendedId(ATTACHMENT_URI, rowID);
				break;
			case NOTIFICATIONS_DATA_ALL_ID:
				rowID = insertOrUpdateById(db,uri,NotificationsTable.TABLE_NAME,values,NotificationsTable.COLUMN_USER_ID);
				resultUri = ContentUris.withAppendedId(NOTIFICATION_DATA_ALL_ID_URI, rowID);
				break;
			case VIRTUAL_CURENCY_ALL_ID:
			case VIRTUAL_CURENCY_SINGLE_ID:
				rowID = insertOrUpdateById(db,uri,VirtualCurrencyUserAccountsTable.VirtualCurrencyUserAccountsColumns.TABLE_NAME,values,VirtualCurrencyUserAccountsTable.VirtualCurrencyUserAccountsColumns.COLUMN_USER_ID);
				resultUri = ContentUris.withAppendedId(VIRTUAL_CURENCY_ALL_ID_URI, rowID);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URL for insertion: " + uri);
		}
		if (rowID != -1) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String sel, String[] selAr) {
		UriMatcher u = getUriMatcher(); // get uri matcher
		int returnValue = 0;
		int uriType = u.match(uri);
		final SQLiteDatabase db = getDbInstance();
		switch (uriType) {
			case SINGLE_USER: // single user (delete user record)

				String userId = uri.getLastPathSegment(); // get user id from uri
				returnValue = db.delete(UsersTable.UsersTableColumns.TABLE_NAME,"user_id=?", new String[]{userId});
				break;

			case ALL_MESSAGES:
				returnValue = db.delete(MessagesTable.TABLE_NAME,sel,selAr);
				break;

			case ALL_ATTACHMENT:
				returnValue = db.delete(AttachmentsTable.TABLE_NAME,expandMultipleIn(sel,selAr),determineMultipleIn(sel,selAr));
				break;
		}
		if (returnValue > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return returnValue;
	}

	// for an " IN (?)" selection with several arguments, one placeholder is used per argument
	private String expandMultipleIn(String selection, String[] selections) {
		if (selection != null && selection.contains(SELECTION_IN) && selections != null && selections.length > 1) {
			String[] marks = new String[selections.length];
			Arrays.fill(marks, "?");
			return selection.replace(SELECTION_IN, " IN (" + UtilsManipulation.join(",", marks) + ")");
		}
		return selection;
	}

	// for an " IN (?)" selection with fewer than two arguments, they are joined into a single argument
	private String[] determineMultipleIn(String selection,String[] selections){
		String[] retval = selections;
		if(selection!=null&&selection.contains(SELECTION_IN)&&(selections==null||selections.length<2)){
			retval = new String[]{UtilsManipulation.join(",",selections)};
		}
		return retval;
	}

	@Override // update rows of the table matched by the uri
	public int update(Uri uri, ContentValues values, String selection,String[] selArgs) {
		UriMatcher uriMatcher = getUriMatcher(); // get uri matcher
		int returnValue = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase db = getDbInstance();
		switch (uriType) {

			case SINGLE_USER: // single user
				returnValue = db.update(UsersTable.UsersTableColumns.TABLE_NAME, values,selection,selArgs);
				break;
			case NOTIFICATIONS_DATA_SINGLE_ID:
				returnValue = db.update(NotificationsTable.TABLE_NAME, values,selection,selArgs);
				break;
			case VIRTUAL_CURENCY_SINGLE_ID:
			case VIRTUAL_CURENCY_ALL_ID:
				returnValue = db.update(VirtualCurrencyUserAccountsTable.VirtualCurrencyUserAccountsColumns.TABLE_NAME, values,selection,selArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return returnValue;
	}

	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
		int numInserted = -1;
		String table;
		try {
			SQLiteDatabase sqlDB = getDbInstance();
			UriMatcher u = getUriMatcher(); // get uri matcher
			table = getTableForUriBulk(u, uri);
			numInserted = bulkInsertWithConflictReplace(sqlDB, table, values);
			getContext().getContentResolver().notifyChange(uri, null); // notify change
		} catch (IllegalArgumentException e) {
			getLogger().error(e.getMessage());
			numInserted = -1;
		}
		return numInserted;
	}

	private String getTableForUriBulk(UriMatcher u, Uri uri) throws IllegalArgumentException {
		String table;
		switch (u.match(uri)) {
			case ALL_MESSAGES:
				table = MessagesTable.TABLE_NAME;
				break;
			case ALL_ATTACHMENT:
				table = AttachmentsTable.TABLE_NAME;
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return table;
	}

	@Override
	@NonNull // applies the batch of operations on this provider's database
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = getDbInstance();
		return applyBatch(db, operations);
	}
}
