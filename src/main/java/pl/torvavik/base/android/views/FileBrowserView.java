/*
 * Shows the device file system as a scrolling list of one directory at a time. setPath normalizes
 * a path, openPath reads that directory into sorted folder and file name lists, and updateAdapter
 * copies both lists into a DirListingStructure that the inner adapter shows, along with a
 * placeholder row used as the list's empty view. Tapping a bracketed folder entry calls setPath
 * again, while tapping a file only reports the current path and name to the file listener.
 * Forbidden directories can be neither opened nor listed, and a failed open shows a reusable
 * dialog instead of changing the listing.
 */
package pl.torvavik.base.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.struct.DirListingStructure;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.ListingStructureElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnFileSelectedListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnPathChangedListener;

/**
 * Klasa FileBrowserView rozszerza ListView
 */
@SuppressWarnings ( "ALL" )
public class FileBrowserView extends ListView  {
	
	// Root path: setPath falls back to it for an empty path, and openPath offers no "<..>" entry
	// there.
	private static final String BASE_PATH = "/";
	@IdRes
	public static final int FILE_BROWSER_VIEW_ID = UtilsViewsBase.generateViewId();
	
	// Sentinel position passed to the adapter's getView to build the placeholder row for the empty
	// view; it is not a real index, so getView checks for it before calling getItem.
	private final static int EMPTY_VIEW_POSITION = -99999;
	
	// Created lazily on the first failed setPath and reused after that, so one view holds at most
	// one access dialog.
	private ExtendedDialog _extendedDialog;
	
	// Finds the browser through the fixed id set in the constructor and closes its dialog;
	// findViewById returns the first match, so with several browsers in one activity only one is
	// handled.
	public static void cleanup(Activity activity) {
		FileBrowserView fileBrowserView = activity.findViewById(FILE_BROWSER_VIEW_ID);
		if (fileBrowserView != null) {
			fileBrowserView.dismissDialogs();
		}
	}
	
	// Directories that may not be browsed
	private final List<String> _forbiddenDirectories = new ArrayList<>();
	// Rebuilt from _folderList and _fileList on every updateAdapter call; the adapter reads its
	// rows from here.
	private final DirListingStructure _dirListingStructure = new DirListingStructure();
	// Folder entries of the current listing
	private final ArrayList<String> _folderList = new ArrayList<>();
	// File entries of the current listing
	private final ArrayList<String> _fileList = new ArrayList<>();
	// Adapter of ListView
	private FileStructureAdapter _adapter = null;
	// Refers to the current path
	private String _current_path = "";
	// Used for callback
	private OnPathChangedListener _onPathChangedListener = null;
	// Used for callbacks
	private OnFileSelectedListener _onFileSelectedListener = null;
	// Context of ListView
	private final Context _context;

	// Held weakly, so getSettings can later return null, and the adapter then falls back to its
	// fixed colors.
	WeakReference<ISettings> _settingsRef;
	public FileBrowserView setSettings(ISettings settings) {
		_settingsRef = new WeakReference<>(settings);
		return this;
	}

	protected ISettings getSettings() {
		return (_settingsRef != null) ? _settingsRef.get() : null;
	}

	public FileBrowserView(Context context, String[] restricted) {
		this(context, null, 0, restricted);
	}
	
	public FileBrowserView(Context context) {
		this(context, null, 0, null);
	}
	
	// Every other constructor ends here; a null restricted array leaves the forbidden list empty.
	public FileBrowserView(Context context, AttributeSet attrs, int defStyle, String[] restricted) {
		super(context, attrs, defStyle);
		setId(FILE_BROWSER_VIEW_ID);
		// Initializing
		_context = context;
		addToForbidden(restricted);
		setOnItemClickListener(_OnItemClick);
	}
	
	private void addToForbidden(String _path) {
		_forbiddenDirectories.add(_path);
	}
	
	private void removeFroForbidden(String _path) {
		_forbiddenDirectories.remove( _path);
	}
	
	private void addToForbidden(String[] _pathList) {
		if (_pathList != null) {
			_forbiddenDirectories.addAll(Arrays.asList(_pathList));
		}
	}
	
	public void dismissDialogs() {
		if ((_extendedDialog != null) && (_extendedDialog.isShowing())) {
			_extendedDialog.dismiss();
		}
	}
	
	public FileBrowserView(Context context, AttributeSet attrs) {
		this(context, attrs,0, null);
	}
	
	// Returns false without touching the lists when the path is not a directory or is forbidden;
	// otherwise it replaces both lists even when listFiles returns null, which leaves an empty
	// listing.
	private boolean openPath(String _path) {
		boolean p = true;
		File f = new File(_path);
		if (f.isDirectory() && !isForbidden(f)) {
			File[] _files = f.listFiles();
			List<String> tempList = new ArrayList<String>();
			List<String> tempList_File = new ArrayList<String>();
			if (_files != null) {
				for (int i = 0; i < _files.length; i++) {
					if (_files[i].isDirectory()) {
						if (!isForbidden(_files[i])) {
							// Angle brackets mark folders, and the click handler later relies on
							// them; forbidden subfolders are dropped, while files are never
							// checked.
							tempList.add("<" + _files[i].getName() + ">");
						}
					} else {
						tempList_File.add(_files[i].getName());
					}
				}
				// Folders and files are sorted separately in natural String order, which is
				// case-sensitive, so upper-case ASCII names come before lower-case ones.
				Collections.sort(tempList);
				Collections.sort(tempList_File);
			}
			_folderList.clear();
			_fileList.clear();
			// For "/a/b/" this yields "/a", the slash-free form that File.getPath() also gives, so
			// the "<..>" entry is left out when the parent directory is forbidden.
			String parentPath = removeLastPathSegmentWithSlash(_path);
			if (!_path.equals(BASE_PATH) && !isForbiddenPath(parentPath)) {
				_folderList.add("<..>");
			}
			if (!tempList.isEmpty()) {
				_folderList.addAll(tempList);
			}
			if (!tempList_File.isEmpty()) {
				_fileList.addAll(tempList_File);
			}
		} else {
			p = false;
		}
		return p;
	}
	
	// File.getPath() drops a trailing slash, so forbidden entries must be stored without one:
	// "/data" blocks "/data/", but "/data/" blocks nothing.
	private boolean isForbidden(File file) {
		String path = file.getPath();
		return isForbiddenPath(path);
	}
	
	private boolean isForbiddenPath(String file) {
		return  _forbiddenDirectories.contains(file);
	}
	
	// Each call builds a new adapter and replaces the empty view: the old one is removed from its
	// parent before the new one is added beside this list. The view must already have a parent,
	// because getParent() is dereferenced; inside a RelativeLayout the placeholder is pinned to
	// the bottom.
	private void updateAdapter() {
		_dirListingStructure.clear();
		_dirListingStructure.addDirectories(_folderList);
		_dirListingStructure.addFiles(_fileList);
		_adapter = new FileStructureAdapter(_context, android.R.layout.simple_list_item_1, _dirListingStructure);
		// The placeholder is built through the sentinel position, which yields a non-directory row
		// with the "no files" text.
		View emptyView = _adapter.getView(EMPTY_VIEW_POSITION,null,this);
		setAdapter(_adapter);
		View oldEmptyView = getEmptyView();
		if (oldEmptyView != null && oldEmptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) oldEmptyView.getParent()).removeView(oldEmptyView);
		}
		ViewGroup thisParent = (ViewGroup) getParent();
		if (MainView.class.isAssignableFrom(thisParent.getClass())) {
			((MainView) thisParent).addToContentView(emptyView);
		} else {
			if(RelativeLayout.class.isAssignableFrom(thisParent.getClass())) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				emptyView.setLayoutParams(params);
			}
			thisParent.addView(emptyView);
		}
			setEmptyView(emptyView);
	}
	
	private AdapterView.OnItemClickListener _OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The item's string form decides the action: any name shaped like <...>, "<..>"
			// included, is opened, and anything else is reported to the file listener, if one is
			// set, together with _current_path.
			String nameOfClickedFile = getItemAtPosition(arg2).toString();
			if (nameOfClickedFile.matches("<.*>")) {
				setPath(getRealPathName(nameOfClickedFile));
			} else if (_onFileSelectedListener != null) {
				_onFileSelectedListener.onSelected(_current_path, nameOfClickedFile);
			}
		}
	};
	
	// An empty path becomes the root, and a missing trailing slash is appended, e.g. "/a" becomes
	// "/a/", so every stored path ends in "/" and getRealPathName can append names to it directly.
	public void setPath(String _path) {
		if (_path.length() == 0) {
			_path = BASE_PATH;
		} else if (!_path.substring(_path.length() - 1, _path.length()).matches("/")) {
			_path += "/";
		}
		// Only a successful open updates the path and listing and fires the listener; on failure
		// the old listing and path stay as they are.
		if (openPath(_path)) {
			_current_path = _path;
			updateAdapter();
			if (_onPathChangedListener != null) {
				_onPathChangedListener.onChanged(_path);
			}
		} else {
			if ( _extendedDialog == null) {
				_extendedDialog = ExtendedDialog.createThemedDialog(getContext(), "Brak dostępu", "Brak dostępu do wybranego katalogu");
			}
			_extendedDialog.show();
		}
	}
	
	public String getPath() {
		return _current_path;
	}
	
	public void setOnPathChangedListener(OnPathChangedListener _listener) {
		_onPathChangedListener = _listener;
	}
	
	public OnPathChangedListener getOnPathChangedListener() {
		return _onPathChangedListener;
	}
	
	public void setOnFileSelectedListener(OnFileSelectedListener _onFileSelected) {
		this._onFileSelectedListener = _onFileSelected;
	}
	
	public OnFileSelectedListener getOnFileSelected() {
		return _onFileSelectedListener;
	}
	
	// String.split treats the separator as a regex and drops empty trailing segments; each segment
	// is then joined back with the separator after it, so "a/b" gives "a/b/".
	public String removePathSegment(String path, String seperator) {
		String splitedPath[] = path.split(seperator);
		String newPath = "";
		for (int i = 0; i < splitedPath.length;i++) {
			newPath += splitedPath[i] + seperator;
		}
		return newPath;
	}

	private String removeLastPathSegmentWithSlash(String path) {
		return this.removeLastPathSegment(path, false);
	}

	private String removeLastPathSegment(String path) {
		return this.removeLastPathSegment(path, true);
	}

	// Keeps every segment but the last, each followed by "/". With removeLast true the trailing
	// slash stays unless only "/" is left: "/a/b/" gives "/a/", and "/a/" gives an empty string
	// that setPath turns back into the root. With removeLast false a non-empty result always loses
	// it, so "/a/b/" gives "/a".
	private String removeLastPathSegment(String path, boolean removeLast) {
		String seperator = "/";
		String splitedPath[] = path.split(seperator);
		String newPath = "";
		for (int i = 0; i < splitedPath.length -1 ;i++) {
			newPath += splitedPath[i] + "/";
		}
		// the root path yields no segments, so there is no trailing slash to strip
		if((!removeLast || newPath.length() < 2) && newPath.length() > 0) {
			newPath = newPath.substring(0,newPath.length() - 1);
		} 
		return newPath;
	}
	
	private String getRealPathName(String nameOfClickedFile) {
		// After the brackets are stripped, ".." moves to the parent of the current path, and any
		// other name is appended to it with a trailing slash.
		String _path = nameOfClickedFile.substring(1,nameOfClickedFile.length() - 1);
		return _path.equals("..") ? removeLastPathSegment(_current_path) : _current_path + _path + "/";
	}
	
	// Adapter over the shared DirListingStructure; a recycled row view is reused, and otherwise
	// the layout given to the constructor is inflated.
	private class FileStructureAdapter extends BaseAdapter {
		private static final int COLOR_DIR = Color.CYAN;
		private static final int COLOR_FILE = Color.LTGRAY;

		private final LayoutInflater _layoutInflater;

		private final Context _context;
		private final int _resId;
		private final  DirListingStructure _listing;

		public FileStructureAdapter(Context context, @LayoutRes int resource, DirListingStructure structure) {
			_context = context;
			_resId = resource;
			_listing = structure;
			_layoutInflater = LayoutInflater.from(_context);
		}
		
		@Override
		public int getCount() {
			return _listing.getElementsCount();
		}
		
		@Override
		public ListingStructureElement getItem(int pos) {
			return _listing.getElement(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			View createdView = view;
			if (createdView == null) {
				// noinspection ConstantConditions
				createdView = _layoutInflater.inflate(_resId, parent, false);
			}
			ListingStructureElement structure;
			// The sentinel position never reaches getItem; it gets a synthetic element that is not
			// a directory, so it is colored like a file.
			if(pos != EMPTY_VIEW_POSITION) {
				structure = getItem(pos);
			}
			else {
				structure = new ListingStructureElement(false,"BRAK PLIKÓW DO WYŚWIETLENIA!",null);
			}

			ISettings settings = getSettings();
			TextView text = createdView.findViewById(android.R.id.text1);
			text.setText(structure.getElementName());
			if (structure.isDir()) {

				// Colors come from the settings' primary and secondary colors while settings are
				// set and still reachable, and otherwise from the fixed cyan and light-gray
				// defaults.
				text.setBackgroundColor((settings != null) ? settings.getPrimColor().getBoundedExDrawable().getColorOfDrawable() : COLOR_DIR);
		
			} else {

				text.setBackgroundColor((settings != null) ? settings.getSecColor().getBoundedTransExDrawable().getColorOfDrawable() : COLOR_FILE);

			}
			return createdView;
		}
	}
}
