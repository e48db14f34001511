/*
 * Describes one album entry, either scraped from a page (input name, image src, statistics, item
 * edit href, album edit href) or, through the description-only constructor, a pending upload. For
 * a pending upload, the file is attached afterwards with setTempFile. _tempFile is the only field
 * that can change after construction.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.File;
import java.io.Serializable;

public class AlbumItem implements Serializable {
	private final String _imgSrc;
	private final String _editImageHref;
	private final String _editAlbumHref;
	/**
	 * The array is stored and returned without copying, so changes made by a caller show up in
	 * this item.
	 */
	private final String[] _statistics;
	private final String _inputImage;
	private File _tempFile;
	private final String _newItemDescription;
	public AlbumItem(String inputImage, String imgSrc, String[] statistics,String itemHref,String editAlbumHref) {
		this(inputImage, imgSrc, statistics,itemHref,editAlbumHref,null);
	}
	/**
	 * Shared by both public constructors: the scraped-entry constructor passes a null description,
	 * and the upload constructor leaves every other field null.
	 */
	private AlbumItem(String inputImage, String imgSrc, String[] statistics,String itemHref,String editAlbumHref,String description) {
		_inputImage = inputImage;
		_imgSrc = imgSrc;
		_statistics = statistics;
		_editImageHref = itemHref;
		_editAlbumHref = editAlbumHref;
		_newItemDescription = description;

	}
	public AlbumItem(String description) {
		this( null, null, null,null,null,description);
	}
	public String getImageSrc() {
		return _imgSrc;
	}
	public String[] getStatistics() {
		return _statistics;
	}
	public String getAlbumItemEditHref() {
		return _editImageHref;
	}
	/**
	 * Album.setFileToTempItem calls this to attach the file after the item has been created from a
	 * description.
	 */
	public void setTempFile(File tempFile) {
		_tempFile = tempFile;
	}
	public String getDescription() {
		return _newItemDescription;
	}
	public File getTempFIle() {
		return _tempFile;
	}

	public String getItemName() {
		return _inputImage;
	}

	public String getEditAlbumHref() {
		return _editAlbumHref;
	}
}
