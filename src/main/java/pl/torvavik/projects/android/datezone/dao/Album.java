/*
 * Plays two roles: a page-level container built from a jsoup Document that turns the album table
 * rows or album links into child Album objects, and a single album that carries a pending upload.
 * For an upload, setNewItemDescription must run first to create the pending AlbumItem, then
 * setFileToTempItem attaches the file. After that, getActionURL and getMultiParts build the
 * request URL and form fields. The subaction value and the form field names depend on the album
 * type: "albumy_filmy" selects the film variants and "albumy_zdjec" the photo variants.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.html.BaseHtmlParser;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.datezone.network.URLS;

public class Album implements Serializable {


	/**
	 * These values are sent as the value of the "subaction" request parameter.
	 */
	public static final String SUBACTION_ADD = "dodaj";
	public static final String SUBACTION_SET_PRIVATE = "ustaw_jako_prywatny";
	public static final String SUBACTION_EDIT_ALBUM = "edytuj_album";
	public static final String SUBACTION_SET_PUBLIC = "ustaw_jako_publiczny";
	public static final String SUBACTION_REMOVE = "usun_wszystko";
	public static final String SUBACTION_SAVE = "save";
	public static final String SUBACTION_SAVE_FILM = "save_film";
	public static final String SUBACTION_SAVE_PHOTO = "save_photo";
	public static final String PRIV = "priv";
	public static final String PUBLIC = "public";

	private static final String PARAM_ADD_PHOTO_SUBACTION = "subaction";
	private static final String PARAM_ADD_PHOTO_DESCRIPTION = "gallery_photo_descirbe";
	private static final String PARAM_ADD_PHOTO_ALBUM = "album";
	private static final String PARAM_ADD_PHOTO_FILE = "gallery_photo";

	private static final String PARAM_FILE = "file";
	private static final String PARAM_DESCRIPTION = "description";

	private static final String PARAM_ADD_FILM_DESCRIPTION = "film_descirbe";
	private static final String PARAM_ADD_FILM_FILE = "film";

	private final boolean _isPrivate;
	private String _name;
	private String _description;
	private String _editHref;
	private ArrayList<Album> _albums;
	private AlbumItem _tempNewItem;
	private String _albumType;

	/**
	 * Appends albumType to the album action page and adds the subaction pair without URL encoding;
	 * for example, SUBACTION_SAVE with "albumy_filmy" is sent as subaction=save_film.
	 */
	public String getActionURL(String albumType,String subaction) {
		return UtilsHttp.joinPairs(
				URLS.DatezoneUrls.ALBUM_ACTION_PAGE + albumType,
				UtilsHttp.getPairUnEncoded(PARAM_ADD_PHOTO_SUBACTION,getItemSubAction(albumType,subaction)));
	}

	/**
	 * Add and remove pass through unchanged. Save becomes save_film or save_photo depending on the
	 * album type. Any other subaction, or save with another album type, yields null.
	 */
	private String getItemSubAction(String albumType, String subaction) {
		String subAction = null;
		switch (subaction) {
			case SUBACTION_ADD:
			case SUBACTION_REMOVE:
				subAction = subaction;
				break;
			case SUBACTION_SAVE:

				if ("albumy_filmy".equals(albumType)) {
					subAction = SUBACTION_SAVE_FILM;
				} else if ("albumy_zdjec".equals(albumType)) {
					subAction = SUBACTION_SAVE_PHOTO;
				}
				break;
		}
		return subAction;
	}


	public String getAlbumName() {
		return _name;
	}

	public String getAlbumEditHref() {
		return _editHref;
	}

	public String getAlbumDescription() {
		return _description;
	}

	public ArrayList<Album> getAlbumList() {
		return _albums;
	}

	public boolean isAlbumPrivate() {
		return _isPrivate;
	}

	/**
	 * Looks first for the type-specific album table and, if it is found, reads the tbody rows of
	 * its first match. If the table is missing or pageDoc is null, it falls back to the links in
	 * div#my_albums. When neither gives anything, the list is empty rather than null.
	 */
	public Album(Document pageDoc, String selectFor) {
		// The page-level container itself is always marked public; the private flag only carries
		// meaning on the child albums.
		_isPrivate = false;
		Elements temp = null;
		if (pageDoc != null) {
			temp = pageDoc.select(getSelectAlbum(selectFor));
		}
		if (temp == null || temp.isEmpty()){
			 temp = pageDoc == null ? null : pageDoc.select("div#my_albums>a");
		}else{
			temp = temp.first().select(BaseHtmlParser.TBODY_TR);
		}
		if(temp == null || temp.isEmpty()){
			_albums = new ArrayList<>();
		}else{
			_albums = getAlbumList(temp);
		}
	}
	/**
	 * Rows without an anchor are skipped. The link text is passed to the three-argument
	 * constructor, so it becomes the description, and the name comes from the href. An album
	 * counts as private when the src attribute of its anchor's images contains
	 * ProfileItem.SRC_PRIVATE.
	 */
	private ArrayList<Album> getAlbumList(Elements elements){
		ArrayList<Album> albums = new ArrayList<>();
		for(Element e: elements){
			Element albumA = e.select("a").first();
			if (albumA == null) {
				continue;
			}
			String albumName =  albumA.text();
			String albumHref = albumA.attr("href");
			Elements imgs = albumA.select("img");
			boolean isPrivate = imgs != null && !imgs.isEmpty() && imgs.attr("src").contains(ProfileItem.SRC_PRIVATE);
			albums.add(new Album(albumName,albumHref,isPrivate));
		}
		return albums;
	}

	public Album(String albumName, boolean isPrivate) {
		this(albumName, null, null, isPrivate);
	}

	public Album(String description, String href, boolean isPrivate) {
		this(null, description, href, isPrivate);
	}

	/**
	 * When no name is given, the name is the part of the href after ProfileItem.ALBUM.
	 */
	public Album(String albumName, String description, String href, boolean isPrivate) {
		_description = description;
		_editHref = href;
		_isPrivate = isPrivate;
		_name = albumName == null ? UtilsManipulation.getStringAfter(_editHref, ProfileItem.ALBUM) : albumName;
	}

	public void setType(String type) {
		_albumType = type;
	}

	/**
	 * Values are joined without encoding; for example, name "wakacje" with type "albumy_zdjec"
	 * gives "nazwa_albumu=wakacje&typ=albumy_zdjec". Call setType first, because until then the
	 * type part reads "null".
	 */
	public String getQuery() {
		return "nazwa_albumu=" + _name + "&typ=" + _albumType;
	}

	/**
	 * Replaces any earlier pending item, which drops a file that was attached to it.
	 */
	public void setNewItemDescription(String description) {
		_tempNewItem = new AlbumItem(description);
	}

	/**
	 * Requires setNewItemDescription to have run, because _tempNewItem is dereferenced here.
	 */
	public void setFileToTempItem(File tempFile) {
		_tempNewItem.setTempFile(tempFile);
	}

	public AlbumItem getTempItem() {
		return _tempNewItem;
	}


	/**
	 * Turns the generic description or file key into the form field name for the album type; an
	 * unknown type or key yields null.
	 */
	private String getParamName(String albumType,String paramName){
		String paramDescription = null;
		switch (paramName){
			case PARAM_DESCRIPTION:
				if ("albumy_filmy".equals(albumType)) {
					paramDescription = PARAM_ADD_FILM_DESCRIPTION;
				} else if ("albumy_zdjec".equals(albumType)) {
					paramDescription = PARAM_ADD_PHOTO_DESCRIPTION;
				}
				break;
			case PARAM_FILE:
				if ("albumy_filmy".equals(albumType)) {
					paramDescription = PARAM_ADD_FILM_FILE;
				} else if ("albumy_zdjec".equals(albumType)) {
					paramDescription = PARAM_ADD_PHOTO_FILE;
				}
				break;
		}
		return paramDescription;
	}


	/**
	 * Only the photo and film album types have a table selector; any other value returns the
	 * empty-string constant.
	 */
	public String getSelectAlbum(String album_type) {
		String select;
		switch (album_type) {
			case "albumy_zdjec":
				select = "table#tabela_galeria_albumy";
				break;
			case "albumy_filmy":
				select = "table#tabela_filmy_albumy";
				break;
			default:
				select = AsciiStrings.STRING_EMPTY;
				break;
		}
		return select;
	}

	/**
	 * Uses the keys "galeria" and "filmy", which are not the album type values used by
	 * getSelectAlbum.
	 */
	public static String getItemSelectEditTable(String album_type) {
		String returnSelect;
		switch (album_type) {
			case "galeria":
				returnSelect = "#tabela_zdjecia_edytuj>tbody>tr";
				break;
			case "filmy":
				returnSelect = "#tabela_filmy_edytuj>tbody>tr";
				break;
			default:
				returnSelect = AsciiStrings.STRING_EMPTY;
				break;
		}
		return returnSelect;
	}

	/**
	 * Sends four parts in a fixed order: subaction, album name, description and file. getTempItem
	 * must be non-null, so setNewItemDescription is required first.
	 */
	public List<MultipartPart> getMultiParts(String albumType,String subaction) {
		List<MultipartPart> parts = new ArrayList<>();
		parts.add(new MultipartPart(PARAM_ADD_PHOTO_SUBACTION, getItemSubAction(albumType,subaction)));
		parts.add(new MultipartPart(PARAM_ADD_PHOTO_ALBUM, getAlbumName()));
		parts.add(new MultipartPart(getParamName(albumType,PARAM_DESCRIPTION), getTempItem().getDescription()));
		parts.add(new MultipartPart(getParamName(albumType,PARAM_FILE), getTempItem().getTempFIle(), true, false));
		return parts;
	}

}
