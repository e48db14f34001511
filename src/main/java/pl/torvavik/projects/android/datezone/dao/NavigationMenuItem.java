/*
 * Holds the state of one navigation menu entry: its id, label, icon source, popup flag,
 * visibility, enabled state, two badges and an optional serializable payload. Every public
 * constructor forwards to the private one, which takes the label from the fragment's title when
 * none is given, defaults visibility to VISIBLE and sets both badge ids to NO_ID. The icon comes
 * from a drawable resource id, from a resource name looked up lazily in getIconResId, or from a
 * Drawable, and each setIcon overload clears the other source. setDisableButVisible(false) locks
 * the item disabled, so setEnabled is ignored until softResetState clears the lock.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

import java.io.Serializable;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.instrumentations.UtilsContext;

/**
 * Data class for navigation menu item data
 */
public class NavigationMenuItem {
    /**
     * Marks an unset badge or icon id; getIconResId treats -1 and 0 alike as "no resolved icon
     * id".
     */
    public static final int NO_ID = -1;
    /**
     * Stored as the item id by constructors that take no id; nothing in this class replaces it
     * with a real value.
     */
    public static final int AUTO_ID = -99;
    protected boolean _isEnabled = true;
    /**
     * Set only by setDisableButVisible(false) and cleared only by softResetState; while true,
     * setEnabled changes nothing.
     */
    private boolean _isDisabledPermanent;
    private int _itemId;
    protected
    @Nullable
    NavigationFragment _navigationFragment;
    protected String _menuLabel;
    private int _menuLabelResId;
    boolean _hasPopup;
    protected String _iconName;
    protected
    @DrawableRes
    int _iconResId;
    private AnimationDrawable icon;
    private Drawable _drawable;
    /**
     * May become null through setVisibilityFlag, which is why the visibility checks test
     * hasVisibilityFlag first.
     */
    protected VisibleFlag _visibilityFlag;
    private
    @IdRes
    int _badgeResId;
    private CharSequence _badgeText;
    private
    @IdRes
    int _iconBadgeResId;
    private CharSequence _iconBadgeText;

    /**
     * Opaque payload attached by callers; this class only stores and returns it.
     */
    private Serializable _serializable;

    public boolean isIsDisabledPermanent() {
        return _isDisabledPermanent;
    }

    public int getItemId() {
        return _itemId;
    }

    /**
     * The context is used only to read the fragment title when menuLabel is null. _iconBadgeText
     * is not assigned here and so starts null.
     */
    private NavigationMenuItem(Context context, int itemId, boolean hasPopup, @Nullable NavigationFragment navFragment, String menuLabel, String iconName, @DrawableRes int iconResId, Drawable drawable, VisibleFlag visibilityFlag) {
        _itemId = itemId;
        _navigationFragment = navFragment;
        _menuLabel = menuLabel;
        // A null label with no fragment stays null, so getLabel can return null.
        if (_menuLabel == null && _navigationFragment != null) {
            _menuLabel = _navigationFragment.getTitle(context);
        }
        _hasPopup = hasPopup;
        _iconName = iconName;
        _iconResId = iconResId;
        _drawable = drawable;
        _visibilityFlag = visibilityFlag == null ? VisibleFlag.VISIBLE : visibilityFlag;
        _badgeResId = NO_ID;
        _badgeText = null;
        _iconBadgeResId = NO_ID;
    }

    public NavigationMenuItem(Context context, String menuLabel, @DrawableRes int iconResId) {
        this(context, AUTO_ID, false, null, menuLabel, null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, String menuLabel, @DrawableRes int iconResId, VisibleFlag visibilityFlag) {
        this(context, AUTO_ID, false, null, menuLabel, null, iconResId, null, visibilityFlag);
    }

    public NavigationMenuItem(Context context, int itemId, String menuLabel, @DrawableRes int iconResId) {
        this(context, itemId, false, null, menuLabel, null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, int itemId, String menuLabel, @DrawableRes int iconResId, VisibleFlag visibilityFlag) {
        this(context, itemId, false, null, menuLabel, null, iconResId, null, visibilityFlag);
    }

    public NavigationMenuItem(Context context, int itemId, @StringRes int menuLabelResId, @DrawableRes int iconResId) {
        // The string resource is resolved once here, so the stored label does not follow later
        // resource changes.
        this(context, itemId, false, null, context.getResources().getString(menuLabelResId), null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, int itemId, String menuLabel, Drawable drawable) {
        // With NO_ID as the icon id and no icon name, getIconResId returns -1, and the icon must
        // be taken from getDrawable.
        this(context, itemId, false, null, menuLabel, null, NO_ID, drawable, null);
    }

    public NavigationMenuItem(Context context, int itemId, boolean hasPopup, String menuLabel, @DrawableRes int iconResId) {
        this(context, itemId, hasPopup, null, menuLabel, null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, NavigationFragment navFragment, String iconName, VisibleFlag visibilityFlag) {
        // An icon id of 0 together with a non-null icon name makes getIconResId look the icon up
        // by name on first use.
        this(context, AUTO_ID, false, navFragment, null, iconName, 0, null, visibilityFlag);
    }


    public NavigationMenuItem(Context context, NavigationFragment navFragment, @DrawableRes int iconResId, VisibleFlag visibilityFlag) {
        this(context, AUTO_ID, false, navFragment, null, null, iconResId, null, visibilityFlag);
    }

    public NavigationMenuItem(Context context, NavigationFragment navFragment, String iconName) {
        this(context, AUTO_ID, false, navFragment, null, iconName, 0, null, null);
    }

    public NavigationMenuItem(Context context, NavigationFragment navFragment, @DrawableRes int iconResId) {
        this(context, AUTO_ID, false, navFragment, null, null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, int navId, NavigationFragment navFragment, @DrawableRes int iconResId) {
        this(context, navId, false, navFragment, null, null, iconResId, null, null);
    }

    public NavigationMenuItem(Context context, int navId, NavigationFragment navFragment, @DrawableRes int iconResId, VisibleFlag visibilityFlag) {
        this(context, navId, false, navFragment, null, null, iconResId, null, visibilityFlag);
    }

    public NavigationMenuItem(Context context, NavigationFragment navFragment) {
        this(context, AUTO_ID, false, navFragment, null, null, 0, null, null);
    }

    public String getLabel() {
        return _menuLabel;
    }

    /**
     * Returns this for chaining; while the permanent lock is set, the call is silently ignored.
     */
    public NavigationMenuItem setEnabled(boolean enabled) {
        if (!isIsDisabledPermanent()) {
            this._isEnabled = enabled;
        }
        return this;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean hasVisibilityFlag() {
        return _visibilityFlag != null;
    }

    public VisibleFlag getVisibilityFlag() {
        return _visibilityFlag;
    }

    public void setVisibilityFlag(VisibleFlag visibilityFlag) {
        _visibilityFlag = visibilityFlag;
    }

    public boolean disabledByVisibility() {
        // A null flag yields false here and in isInvisible, not an exception.
        return hasVisibilityFlag() && getVisibilityFlag().equals(VisibleFlag.VISIBLE_BUT_DISABLED);
    }

    public boolean isInvisible() {
        return hasVisibilityFlag() && getVisibilityFlag().equals(VisibleFlag.INVISIBLE);
    }

    /**
     * Passes true, so the lock is not set and a later setEnabled(true) re-enables the item,
     * although the flag stays VISIBLE_BUT_DISABLED.
     */
    public NavigationMenuItem setDisableButVisible() {
        setDisableButVisible(true);
        return this;
    }

    /**
     * setEnabled(false) must run before the permanent flag is set, because setEnabled is ignored
     * once the item is locked and the item would then stay enabled.
     */
    public void setDisableButVisible(boolean isTemporary) {
        setVisibilityFlag(VisibleFlag.VISIBLE_BUT_DISABLED);
        setEnabled(false);
        if (!isTemporary) {
            _isDisabledPermanent = true;
        }
    }

    public
    @DrawableRes
    int getIconResId(Context context) {
        // Resolves the name to a drawable id and caches it in _iconResId. If getIdentifier finds
        // nothing it returns 0, so the lookup is repeated on each later call.
        if ((_iconResId == 0 || _iconResId == -1) && _iconName != null) {
            String packageName = UtilsContext.getContextPackageName(context);
            _iconResId = context.getResources().getIdentifier(_iconName, "drawable", packageName);
        }
        return _iconResId;
    }

    public
    @Nullable
    NavigationFragment getNavigationFragment() {
        return _navigationFragment;
    }

    public boolean hasPopup() {
        return _hasPopup;
    }

    public Serializable getSerializable() {
        return _serializable;
    }

    public void setSerializable(Serializable optionalSerializableCookie) {
        this._serializable = optionalSerializableCookie;
    }

    /**
     * Clears the lock before calling setEnabled(true), which would otherwise be ignored. The
     * visibility flag is left as it is.
     */
    public void softResetState() {
        _isDisabledPermanent = false;
        setEnabled(true);
    }

    public Drawable getDrawable() {
        return _drawable;
    }

    /**
     * Presence depends only on the id, not on whether badge text is set.
     */
    public boolean hasBadge() {
        return _badgeResId != NO_ID;
    }

    public int getBadgeResId() {
        return _badgeResId;
    }

    public NavigationMenuItem setBadgeResId(@IdRes int badgeResId) {
        this._badgeResId = badgeResId;
        return this;
    }

    public boolean hasBadgeText() {
        return _badgeText != null;
    }

    public CharSequence getBadgeText() {
        return _badgeText;
    }

    public NavigationMenuItem setBadgeText(CharSequence badgeText) {
        this._badgeText = badgeText;
        return this;
    }

    public boolean hasIconBadge() {
        return _iconBadgeResId != NO_ID;
    }

    public int getIconBadgeResId() {
        return _iconBadgeResId;
    }

    public NavigationMenuItem setIconBadgeResId(@IdRes int badgeResId) {
        this._iconBadgeResId = badgeResId;
        return this;
    }

    public boolean hasIconBadgeText() {
        return _iconBadgeText != null;
    }

    public CharSequence getIconBadgeText() {
        return _iconBadgeText;
    }

    public NavigationMenuItem setIconBadgeText(CharSequence badgeText) {
        this._iconBadgeText = badgeText;
        return this;
    }

    /**
     * Setting a resource id drops any Drawable, so the two icon sources never both apply after a
     * setIcon call.
     */
    public void setIcon(@DrawableRes int res) {
        this._iconResId = res;
        this._drawable = null;
    }

    public void setIcon(Drawable drawable) {
        this._drawable = drawable;
        // getIconResId then returns NO_ID unless an icon name is set, in which case the name
        // lookup runs again.
        this._iconResId = NO_ID;
    }

    public  void setMenuLabel(String _menuLabel) {
        this._menuLabel = _menuLabel;
    }
}
