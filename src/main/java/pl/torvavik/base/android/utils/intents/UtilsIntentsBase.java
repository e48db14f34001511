package pl.torvavik.base.android.utils.intents;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.activities.UtilsComponentName;

/**
 * Klasa statycznych metod pomocniczych dla Intent"ow.
 *
 */
@Keep
public class UtilsIntentsBase {
    /**
     * Tworzy nowy domyślny pusty intent.
     *
     * @return Intent - nowy pusty intent
     */
    @Keep
    public static Intent newIntent() {
        return new Intent();
    }

    /**
     * Tworzy nowy domyślny pusty intent o podanej akcji.
     *
     * @param action akcja, którą ma mieć intent
     * @return Intent - nowy pusty intent o podanej akcji
     */
    @Keep
    public static Intent newIntent(String action) {
        return newIntent().setAction(action);
    }

    /**
     * Tworzy nowy domyślny pusty intent o zadanym komponencie
     *
     * @param cmp komponent, który ma mieć intent
     * @return Intent - nowy pusty intent o zadanym komponencie
     */
    @Keep
    public static Intent newIntent(ComponentName cmp) {
        return newIntent().setComponent(cmp);
    }

    /**
     * Tworzy nowy domyślny pusty intent o podanej akcji wraz z adresem
     *
     * @param action akcja, którą ma mieć intent
     * @param adres  adres powiązany z intentem
     * @return Intent - nowy pusty intent o podanej akcji i adresie
     */
    @Keep
    public static Intent newIntent(String action, Uri adres) {
        return newIntent(action).setData(adres);
    }

    /**
     * Tworzy nowy domyślny pusty intent o zadanym komponencie jeżeli on istnieje.
     * W przeciwnym razie zwraca NULL.
     *
     * @param cmp komponent, który ma mieć intent
     * @return Intent - nowy pusty intent o zadanym komponencie
     */
    @Keep
    public static Intent newIntentNullOnNullComponent(ComponentName cmp) {
        return cmp != null ? newIntent(cmp) : null;
    }

    /**
     * Tworzy nowy domyślny pusty intent o zadanym komponencie oraz dodaje do niego
     * parametrami "extras" przekazanymi jako argumenty do metody.
     *
     * @param cmp komponent, który ma mieć intent
     * @return Intent - nowy pusty intent o zadanym komponencie z dodanymi parametrami "extras"
     */
    @Keep
    public static Intent newIntent(ComponentName cmp, Bundle extras) {
        Intent i = newIntent(cmp);
        // On a fresh intent a null bundle leaves it without extras; otherwise the intent gets
        // exactly the given extras.
        i = replaceExtras(i, extras);
        return i;
    }

    /**
     * Tworzy nowy domyślny pusty intent, zawierający komponent nazwy podanego kontekstu aplikacji
     * i podanej klasy.
     *
     * @param context kontekst apliakcji, do którego ma być skierowany intent
     * @param cls     klasy aktywności z kontekstu, do którego ma byc skierowany intent
     * @return Intent- intent wskazujący na zadany kontekst i wskazującą na podałem klasę aktywności.
     */
    @Keep
    public static Intent newIntentNullOnContextOrClassNull(Context context, Class<?> cls) {
        // A null component, from either a null context or a null class, makes the whole call
        // return null rather than an intent with no target.
        ComponentName cmp = UtilsComponentName.getContextComponentNameFullOrNull(context, cls);
        return newIntentNullOnNullComponent(cmp);
    }

    @Keep
    public static Intent newIntentNullOnContextOrClassNull(Context context, Class<?> cls, String action) {
        Intent i = newIntentNullOnContextOrClassNull(context, cls);
        // setAction passes a null intent through, so a missing context or class still yields null
        // here.
        return setAction(i, action);
    }

    /**
     * Jeżeli obiekt Intent <code>launch</code> nie jest nullem, ustawia mu podane action oraz Uri.
     * Jeżeli jest nullem - tworzy nowy obiekt Intent z podaną akcją oraz Uri.
     *
     * @param launch wejściowy obiekt typu Intent
     * @param action akcja, o którą ma zostać utworzony intent, jeżeli obiekt wejściowy jest nullem
     * @param uri    Uri, które ma zostać utworzony intent, jeżeli obiekt wejściowy jest nullem
     * @return zwraca wejściowy obiekt Intent, do któego były ustawione parametry akcji i Uri, lub
     * nowotworzony intent, ustawiony na daną akcję i Uri
     */
    @Keep
    public static Intent newIntentOnNull(Intent launch, String action, Uri uri) {
        // A non-null launch intent is changed in place, and a null action or uri clears the value
        // it held before.
        return UtilsObjects.nonNull(launch) ? launch.setAction(action).setData(uri) : newIntent(action, uri);
    }

    /**
     * Badanie czy podany obiekt intent jest nullem. Jeżeli jest i parametr newIfNull będzie
     * <code>true</code>, wówczas metoda tworzy nowy pusty obiekt i go zwraca.
     * Jeżeli obiekt nie jest nullem, zwraca go bez zmian.
     *
     * @param launch   obiekt typu Intent
     * @param newIfNul czy należy stworzyć nowy jezeli przekaznay obiekt jest nullem
     * @return obiekt Intent lub null, jeżeli obiekt wejsciowy jest nullem i parametr newIfNull jest <code>false</code>
     * lub nowe domyślne obiekt Intent, jeżeli obiekt wejściowy jest nullem a gdy <code>newIfNull</code> jest true.
     */
    @Keep
    public static Intent getOrNewIfNull(Intent launch, boolean newIfNul) {
        // A null intent stays null when newIfNul is false, so callers must still check the result.
        return launch == null && newIfNul ? newIntent() : launch;
    }

    /**
     * Dodaje flagi do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_TASK |
     * Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addAsMultiNewTask(Intent i) {
        // Both flags are ORed into the same intent; a null intent yields null from both calls.
        addNewTask(i);
        return addExcludeRecent(i);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_MULTIPLE_TASK
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addMultipleTask(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_SINGLE_TOP
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addSingleTop(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_TASK
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addNewTask(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_DOCUMENT
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent addNewDocument(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NO_HISTORY
     * <p>
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addNoHistory(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addExcludeRecent(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addReorderToFront(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_CLEAR_TOP
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addClearTop(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_CLEAR_TASK
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addClearTask(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_TASK_ON_HOME
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addTaskOnHome(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addResetIfNeed(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addPreviousIsTop(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NO_USER_ACTION
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addNoUserAction(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    }

    /**
     * Dodaje flagę do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NO_ANIMATION
     *
     * @param i wejściowy pusty obiekt intent
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addNoAnimation(Intent i) {
        return tryAddFlags(i, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Dodaje flagi do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_TASK |
     * Intent.FLAG_ACTIVITY_SINGLE_TOP |
     * Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent newTaskNewDocumentSingleTop(Intent i, boolean excludeRecent) {
        // Flags accumulate by OR, so the order of these three calls does not change the result; a
        // null intent stays null throughout.
        addNewTask(i, excludeRecent);
        addSingleTop(i);
        return addNewDocument(i);
    }

    /**
     * Dodaje flagi do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_TASK
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addNewTask(Intent i, boolean excludeRecent) {
        addNewTask(i);
        // excludeRecent only adds a flag; it never removes an EXCLUDE_FROM_RECENTS flag that was
        // set earlier.
        return excludeRecent ? addExcludeRecent(i) : i;
    }

    /**
     * Dodaje flagi do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addReorderToFront(Intent i, boolean excludeRecent) {
        addReorderToFront(i);
        return excludeRecent ? addExcludeRecent(i) : i;
    }

    /**
     * Dodaje flagi do intent:
     * <br/>
     * Intent.FLAG_ACTIVITY_NEW_TASK |
     * Intent.FLAG_ACTIVITY_MULTIPLE_TASK
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addAsMultiNewTask(Intent i, boolean excludeRecent) {
        addNewTask(i, excludeRecent);
        return addMultipleTask(i);
    }

    /**
     * Dodaje flagi do intent:
     * Intent.FLAG_ACTIVITY_NEW_TASK |
     * Intent.FLAG_ACTIVITY_SINGLE_TOP |
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addOnNewIntent(Intent i, boolean excludeRecent) {
        addNewTask(i, excludeRecent);
        return addSingleTop(i);
    }

    /**
     * Dodaje flagi do intent:
     * Intent.FLAG_ACTIVITY_NEW_TASK |
     * Intent.FLAG_ACTIVITY_SINGLE_TOP |
     * jezeli <code>excludeRecent</code> == true dodaje: Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     *
     * @param i             wejściowy pusty obiekt intent
     * @param excludeRecent czy dodawać do flag flagę <code>Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS</code>
     * @param addToFront    nieużywany
     * @return ten sam obiekt intent, do którego zostały dodane flagi
     */
    public static Intent addOnNewIntent(Intent i, boolean excludeRecent, boolean addToFront) {
        addNewTask(i, excludeRecent);
        return addSingleTop(i);
    }

    /**
     * Ustawia intentowi dodatkowe parametry (intent extras) informujące aktywność, że w onCreate
     * ma zarejestrować odbiornik z podanym kodem.
     *
     * @param i                          pusty intent
     * @param registerReceiverOnCreateCode kod flagi, który zostanie traktowany, jako flaga operacji do wykonania
     *                                   w onCreate aktywności
     */
    public static Intent addFinishableActivityRegisterReceiverCode(Intent i, int registerReceiverOnCreateCode) {
        // A null intent is returned as is, with no extras. Both keys are always written together,
        // so the boolean marker never appears without its code.
        if (i != null) {
            i.putExtra(FinishableActivity.REGISTER_RECEIVER_ON_CREATE_KEY, true);
            i.putExtra(FinishableActivity.REGISTER_RECEIVER_ON_CREATE_CODE_KEY, registerReceiverOnCreateCode);
        }
        return i;
    }

    /**
     * Wykonuje na intent dodanie flagi <code>intentFlags</code>
     *
     * @param i           poprawny obiekt typu Intent, w przeciwnym wypadku zwraca null.
     * @param intentFlags flaga do dodania do intent
     * @return obiekt intent, do którego dodano parametry, lub null
     */
    public static Intent tryAddFlags(Intent i, int intentFlags) {
        // addFlags ORs into the existing flags, so earlier flags are kept and adding one twice
        // changes nothing. Example: 0x10000000 (NEW_TASK) plus 0x04000000 (CLEAR_TOP) gives
        // 0x14000000.
        return i != null ? i.addFlags(intentFlags) : null;
    }

    /**
     * Ustawia category na intent, jeżeli obiekt intent nie jest null,
     * w przeciwnym razie zwraca null
     *
     * @param i        obiekt typu Intent
     * @param category typ kategorii do dodania do intent
     * @return obiekt intent, lub null
     */
    public static Intent tryAddCategory(Intent i, String category) {
        return i != null ? i.addCategory(category) : null;
    }

    /**
     * Ustawia intentowi kategorią, jeżeli nie została wcześnięeje ustawiona.
     *
     * @param i        pełny obiekt Intent
     * @param category typ kategorii do dodania do intent
     * @return Uzyskuje przez metodę {@link UtilsIntentsBase#tryAddCategory(Intent, String)} wynik
     * i jeżeli obiekt [i] intent nie jest nullem, zwraca <code>true</code>, w przeciwnym razie
     * <code>false</code>.
     */
    public static boolean addCategoryIfNotExist(Intent i, String category) {
        // false means either that the category was already present or that the intent is null; the
        // two cases are not told apart.
        boolean done = false;
        if (!hasCategory(i, category)) {
            Intent added = tryAddCategory(i, category);
            done = UtilsObjects.nonNull(added);
        }
        return done;
    }

    /**
     * Jeżeli obiekt [i] Intent nie jest nullem, usuwa mu przekazaną zatgetoryą.
     *
     * @param i        obiekt intent
     * @param category kategoria do usunięcia z intent
     * @return zwraca przekazany do metody obiekt intent po ewentualnym usunięciu amu kategorii.
     */
    public static Intent tryRemoveCategory(Intent i, String category) {
        if (UtilsObjects.nonNull(i)) {
            i.removeCategory(category);
        }
        return i;
    }

    /**
     * Jeżeli obiekt intent ma ustawioną kategorię, wywoła metodę {@link UtilsIntentsBase#tryRemoveCategory(Intent, String)}
     * i zwróci <code>true</code>. W przeciwnym wypadku zwróci <code>false</code>
     *
     * @param i        obiekt klasy Intent
     * @param category kategoria do usunięcia z obiektu klasy Intent
     */
    public static boolean removeCategoryIfExist(Intent i, String category) {
        boolean removed = false;
        // A null intent has no categories, so this returns false without touching anything.
        if (hasCategory(i, category)) {
            tryRemoveCategory(i, category);
            removed = true;
        }
        return removed;
    }

    /**
     * Uzyskuje wartość flagi Intent.FLAG_ACTIVITY_NEW_DOCUMENT.
     *
     * @return zwraca odpowiednią flagę dla branego intenta
     */
    public static int getNewDocumentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return newDocumentFlag;
        }
        return Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
    }

    public static Intent replaceExtras(Intent o, Bundle extras) {
        // A null bundle removes all extras from the intent rather than leaving them as they were.
        return o != null ? o.replaceExtras(extras) : null;
    }

    /**
     * Jeżeli obiekt intent nie jest nullem, ustawia na nim extrasy z przekazanego bundle.
     * W przeciwnym wypadku, zwraca null.
     *
     * @param o         obiekt intent
     * @param setExtras parametry, które chcemy ustawić w intent
     * @return obiekt intent z dołączonymi extras lub null
     */
    public static Intent putExtras(Intent o, Bundle setExtras) {
        // Unlike replaceExtras, this merges: keys already in the intent but absent from setExtras
        // stay.
        return o != null ? o.putExtras(setExtras) : null;
    }

    public static Intent getActivityClearTop(Context ctx, Class<?> cls) {
        // The Context and Class constructor sets an explicit component, so CLEAR_TOP applies to
        // that exact activity class.
        Intent i = new Intent(ctx, cls);
        addClearTop(i);
        return i;
    }

    /**
     * @param i    obiekt Intent
     * @param flag flaga, którą testujemy
     * @return Pobiera wynik operatora bitowego AND dla ustawionych flag intentu [i] i ustawionej dla intentu flagi [flag].
     */
    public static int getIsFlagSet(Intent i, int flag) {
        // Returns the masked bits, not a boolean. Example: flags 0x14000000 masked with 0x04000000
        // give 0x04000000; a null intent counts as flags 0, so the result is 0.
        return getFlagsOnNullZero(i) & flag;
    }

    /**
     * @param i    obiekt Intent
     * @param flag flaga, którą testujemy
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isFlagSet(Intent i, int flag) {
        // With a mask of several bits this is true when any one of them is set, not only when all
        // are.
        return getIsFlagSet(i, flag) != 0;
    }

    /**
     * Metoda sprawdza czy intent jest pochodzi z historii.
     *
     * @param i badany obiekt Intent
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isFromHistory(Intent i) {
        return isFlagSet(i, Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    }

    /**
     * Metoda sprawdza czy aktywność została przeniesiona na wierzch.
     *
     * @param i badany obiekt Intent
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isBroughtToFront(Intent i) {
        return isFlagSet(i, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    }

    /**
     * Metoda sprawdza czy intent jest pochodzi z tła.
     *
     * @param i badany obiekt Intent
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isFromBackground(Intent i) {
        return isFlagSet(i, Intent.FLAG_FROM_BACKGROUND);
    }

    /**
     * Metoda sprawdza czy intent jest pochodzi z akcji automatycznej.
     *
     * @param i badany obiekt Intent
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isNoUserAction(Intent i) {
        return isFlagSet(i, Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    }

    /**
     * Metoda sprawdza czy intent ma ustawioną flagę TASK_ON_HOME.
     *
     * @param i badany obiekt Intent
     * @return czy podana flaga jest ustawiona dla obiektu intent
     */
    public static boolean isTaskOnHome(Intent i) {
        return isFlagSet(i, Intent.FLAG_ACTIVITY_TASK_ON_HOME);
    }

    /**
     * Uruchamia grupowo przekazane aktywności jako Intenty
     *
     * @param context        kontekst wywołujący
     * @param activities     lista intenty do uruchomienia jako aktywności
     * @param withNewTask    czy uruchmiać z nową flagą NEW_TASK
     * @param excludeFromRec czy wykluczyć z nowym taskiem również flagę EXCLUDE_FROM_RECENT
     */
    public static void startBulk(Context context, List<Intent> activities, boolean withNewTask,
                                 boolean excludeFromRec) {

        // A null or empty list, or a null context, starts nothing and throws nothing.
        if (context != null && activities != null && activities.size() > 0) {
            if (withNewTask) {
                // Flags are added to the caller's own intent objects, so the list contents are
                // modified in place. Starting activities from a context that is not an Activity
                // needs NEW_TASK, which this loop can supply.
                for (Intent intent : activities) {
                    if (intent != null) {
                        addNewTask(intent, excludeFromRec);
                    }
                }
            }

            // Intents are started in list order, with the last one ending up as the visible
            // activity.
            context.startActivities(activities.toArray(new Intent[0]));
        }
    }

    public static ComponentName getComponentOr(Intent i, ComponentName defaultOr) {
        ComponentName cmp = getComponentOrNull(i);
        // defaultOr is returned both for a null intent and for an intent without a component.
        return UtilsObjects.nonNull(cmp) ? cmp : defaultOr;
    }

    public static ComponentName getComponentOrNull(Intent i) {
        return getComponentOnNullIntent(i, null);
    }

    public static ComponentName getComponentOnNullIntent(Intent i, ComponentName onIntentNull) {
        return UtilsObjects.nonNull(i) ? i.getComponent() : onIntentNull;
    }

    public static Uri getData(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getData() : null;
    }

    public static String getDataString(Intent intent) {
        return UtilsObjects.nonNull(intent) ? intent.getDataString() : null;
    }

    public static Bundle getExtrasCopyOrNew(Intent i) {
        // The fresh bundle is returned when the intent is null or has no extras; it is not
        // attached to the intent.
        return getExtrasCopyOr(i, UtilsBundle.newBundle());
    }

    public static Bundle getExtrasCopyOr(Intent i, Bundle defaultOr) {
        Bundle o = getExtrasCopyOrNull(i);
        return UtilsObjects.nonNull(o) ? o : defaultOr;
    }

    public static Bundle getExtrasCopyOrNull(Intent i) {
        return getExtrasOnNullIntent(i, null, true);
    }

    public static Bundle getExtrasFieldOrNull(Intent i) {
        return getExtrasOnNullIntent(i, null, false);
    }

    public static Bundle getExtrasOnNullIntent(Intent i, Bundle onIntentNull, boolean copy) {
        if (UtilsObjects.nonNull(i)) {
            // With copy true, Intent.getExtras returns a new Bundle, or null when the intent has
            // no extras; with copy false the result is the Bundle held in the intent's mExtras
            // field, read by reflection instead of the copy getExtras makes.
            onIntentNull = copy ? i.getExtras() : getExtrasField(i);
        }
        return onIntentNull;
    }

    @Keep
    public static Bundle getExtrasField(Intent i) {
        // mExtras is a private field of Intent, so this depends on the platform keeping that field
        // name.
        return ReflectionsBase.getFromClassObjectFor(i, "mExtras", Bundle.class);
    }

    public static int getFlagsOnNullZero(Intent i) {
        return getFlagsOnNullIntent(i, 0);
    }

    public static int getFlagsOnNullOneMinus(Intent i) {
        // -1 has every bit set, so masking this result with any flag reports that flag as set; use
        // getFlagsOnNullZero where a null intent must read as having no flags.
        return getFlagsOnNullIntent(i, -1);
    }

    public static int getFlagsOnNullIntent(Intent i, int onNullIntent) {
        return UtilsObjects.nonNull(i) ? i.getFlags() : onNullIntent;
    }

    public static ClipData getClipData(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getClipData() : null;
    }

    public static String getScheme(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getScheme() : null;
    }

    public static String getPackage(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getPackage() : null;
    }

    public static String getType(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getType() : null;
    }

    public static Intent getSelector(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getSelector() : null;
    }

    public static Set<String> getCathegories(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getCategories() : null;
    }

    public static Rect getSourceBounds(Intent i) {
        return UtilsObjects.nonNull(i) ? i.getSourceBounds() : null;
    }

    public static boolean hasCategory(Intent i, String category) {
        return UtilsObjects.nonNull(i) && i.hasCategory(category);
    }

    public static String getAction(Intent i) {
        return getActionOnNullIntent(i, null);
    }

    public static String getActionOr(Intent i, String defAction) {
        String action = getAction(i);
        // defAction covers both a null intent and an intent whose action is null.
        return UtilsObjects.nonNull(action) ? action : defAction;
    }

    public static String getActionOnNullIntent(Intent i, String onNull) {
        return UtilsObjects.nonNull(i) ? i.getAction() : onNull;
    }

    public static Intent setActionNonNull(Intent i, String action) {
        return setAction(i, action, false);
    }

    public static Intent setAction(Intent i, String action) {
        return setAction(i, action, true);
    }

    public static Intent setAction(Intent i, String action, boolean acceptNull) {
        // When acceptNull is false and action is null, the result is null even for a non-null
        // intent, and that intent keeps its old action. With acceptNull true a null action clears
        // the action.
        return i != null && (acceptNull || UtilsObjects.nonNull(action)) ? i.setAction(action) : null;
    }

    public static String toShortString(Intent intent) {
        final ComponentName cmp = getComponentOrNull(intent);
        return UtilsComponentName.componentNameToShortOrNull(cmp);
    }

    public static Intent setComponentNameFromActivityInfoCreating(Intent i, List<ResolveInfo> ris,
                                                                  int indexAt, boolean creating) {
        return setComponentNameFromActivityInfo(i, ris, indexAt, true);
    }

    public static Intent setComponentNameFromActivityInfo(Intent i, List<ResolveInfo> ris,
                                                          int indexAt, boolean creating) {
        final ResolveInfo ri = UtilsArrays.getAtSafe(ris, indexAt);
        final ComponentName cmp = UtilsActivitiesBase.getResolvedInfoComponentOrNull(ri);
        return setComponentName(i, cmp, creating);
    }

    public static Intent setComponentNameCreating(Intent i, ComponentName cmp) {
        return setComponentName(i, cmp, true);
    }

    public static Intent setComponentName(Intent i, ComponentName cmp, boolean createNew) {
        // createNew ignores i entirely and returns a new intent carrying only cmp; otherwise i is
        // changed in place, and a null i stays null.
        return createNew ? newIntent(cmp) : trySetComponentName(i, cmp);
    }

    public static Intent trySetComponentName(Intent i, ComponentName componentName) {
        if (UtilsObjects.nonNull(i)) {
            i.setComponent(componentName);
        }
        return i;
    }

    protected static Intent createFromActivityInfoOrNul(List<ResolveInfo> ris, int indexAt) {
        ResolveInfo ri = UtilsArrays.getAtSafe(ris, indexAt);
        return UtilsActivitiesBase.getResolvedInfoIntent(ri);
    }

    protected static Intent createFromActivityInfoOrNul(List<ResolveInfo> ris,
                                                        int index, boolean asNew) {
        Intent intent = createFromActivityInfoOrNul(ris, index);
        if (asNew) {
            // addNewTask passes null through, so a missing ResolveInfo still yields null here.
            intent = addNewTask(intent);
        }
        return intent;
    }

    // region Add extras needed method
    public static Intent addExtraCreatingBoth(Intent intent, String key, Object value)
            throws IllegalArgumentException {
        return addExtra(intent, true, true, key, value);
    }

    public static Intent addExtraDontCreateAny(Intent intent, String key, Object value)
            throws IllegalArgumentException {
        return addExtra(intent, false, false, key, value);
    }

    /**
     * <br/>=====================================================================================<br/>
     * <p>
     * Dodaje extra (klucz, wartość) do intent.
     * <p/>
     * <br/>=====================================================================================<br/>
     *
     * @param intent            intent, jeżeli jest zły wynikiem jest null, jeżeli jest null
     *                          to można go stworzyć
     * @param createIfNullIntent czy tworzyć obiekt intenrt jeżeli jest null
     * @param createIfNullExtras czy tworzyć obiekt extras jeżeli jest null
     * @param key               klucz extraAction
     * @param value             wartość extraAction
     * @return zwraca wynik dodania extraAction lub null
     * @see UtilsIntentsBase#addExtraCreatingBoth(Intent, String, Object)
     * @see UtilsIntentsBase#addExtraDontCreateAny(Intent, String, Object)
     */
    public static Intent addExtra(Intent intent, boolean createIfNullIntent,
                                  boolean createIfNullExtras, String key, Object value)
            throws IllegalArgumentException {
        // With createIfNullIntent false and a null intent, i is null and the method returns null.
        Intent i = getOrNewIfNull(intent, createIfNullIntent);
        // Extras are read as a copy and written back whole by replaceExtras, so other keys already
        // in the intent survive only because the copy carries them.
        Bundle extras = createIfNullExtras ? getExtrasCopyOrNew(i) : getExtrasCopyOrNull(i);
        Bundle put = UtilsBundle.put(extras, key, value);
        return replaceExtras(i, put);
    }
    // endregion

    public static Intent asIntent(Object intent) {
        return UtilsObjects.aS(intent, Intent.class);
    }

    public static boolean hasComponent(Intent intent) {
        ComponentName cmp = getComponentOrNull(intent);
        return UtilsObjects.nonNull(cmp);
    }

    public static boolean isIntentHasComponent(Object intent) {
        Intent i = asIntent(intent);
        return hasComponent(i);
    }

    public static String toShortString(Object intent) {
        Intent i = asIntent(intent);
        // A call with a value typed as Intent binds to the Intent overload; this one is picked for
        // Object arguments and goes through asIntent first.
        return toShortString(i);
    }

    protected static ClipData migrateDataToClip(Intent target, boolean tryConstruct) {
        ClipData.Item dataItem = !hasData(target) && !tryConstruct ? null : new ClipData.Item(getData(target));
        String[] types = hasType(target) ? new String[]{getType(target)} : new String[0];
        return UtilsObjects.nonNull(dataItem) ? new ClipData(null, types, dataItem) : null;
    }

    private static boolean hasType(Intent target) {
        String type = getType(target);
        return UtilsObjects.nonNull(type);
    }

    protected static boolean hasData(Intent target) {
        Uri data = getData(target);

        return UtilsObjects.nonNull(data);
    }

    protected static int getPermittedMigrateDataToClip(Intent target) {
        int flags = getFlagsOnNullZero(target);
        // Keeps only the four URI grant bits. Example: READ (0x1) plus NEW_TASK (0x10000000) gives
        // 0x1; a null intent gives 0.
        return flags &
                (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
    }

    protected static boolean isPermittedMigrateDataToClip(Intent target) {
        int flags = getPermittedMigrateDataToClip(target);
        return flags != 0;
    }

    protected static boolean hasClipData(Intent target) {
        ClipData clipData = getClipData(target);
        return UtilsObjects.nonNull(clipData);
    }

    protected static Intent migrateClipData(Intent origin, Intent target) {
        if (UtilsObjects.nonNull(target)) {
            // Clip data is attached only when the intent already carries a URI grant flag, and an
            // existing ClipData is kept rather than rebuilt from the data Uri.
            boolean permFlags = isPermittedMigrateDataToClip(target);
            if (permFlags) {
                ClipData data = hasClipData(target)
                        ? getClipData(target) : migrateDataToClip(target, false);
                if (UtilsObjects.nonNull(data)) {
                    target.setClipData(data);
                    target.addFlags(getPermittedMigrateDataToClip(target));
                }
            }
        }
        return target;
    }

    public static Intent addReferrer(Intent intent, Uri referrer) {
        if (UtilsObjects.nonNull(intent) && UtilsObjects.nonNull(referrer)) {
            // A null referrer leaves any EXTRA_REFERRER already present untouched.
            intent.putExtra(Intent.EXTRA_REFERRER, referrer);
        }
        return intent;
    }

    public static String resolveTypeIfNeed(Intent intent, ContentResolver resolver) {
        // Without a resolver only an explicitly set type is returned; with one, a content data Uri
        // with no explicit type is looked up through the resolver.
        return UtilsObjects.nonNull(intent)
                ? UtilsObjects.nonNull(resolver) ? intent.resolveTypeIfNeeded(resolver) : intent.getType()
                : null;
    }

    public static Intent setData(Intent intent, Uri data) {
        if (UtilsObjects.nonNull(intent)) {
            // Intent.setData also clears any MIME type set earlier, and a null data clears the
            // Uri.
            intent.setData(data);
        }
        return intent;
    }

    /**
     * calls Intent.prepareToLeaveProcess via reflection.<br/>
     *
     * @param that     this Intent
     * @param callWith context to leave process with
     */
    public static void prepareToLeaveProcess(Intent that, Context callWith) {
        // Failures here are only logged, never thrown to the caller.
        Exception error = null;
        try {
            // prepareToLeaveProcess is not in the public Intent API, so it is reached by
            // reflection. The variant taking a Context is tried first, and the one without
            // arguments only when that is missing.
            UtilsReflections.invokeMethod(true, "prepareToLeaveProcess", that, new Class[]{Context.class},
                    new Object[]{callWith});
        } catch (IllegalAccessException maex) {
            error = maex;
        } catch (final NoSuchMethodException nsmex) {
            /* fallback: variant without arguments **/
            try {
                UtilsReflections.invokeMethod(true, "prepareToLeaveProcess", that, new Class[0], new Object[0]);
            } catch (IllegalAccessException maex) {
                error = nsmex;
            } catch (NoSuchMethodException ex3) {
                error = new InvocationTargetException(ex3) {
                    @Override
                    public Throwable getTargetException() {
                        return nsmex;
                    }
                };
            } catch (InvocationTargetException itex) {
                error = nsmex;
            }
        } catch (InvocationTargetException itex) {
            error = itex;
        }
        /** complain **/
        if (error != null) {
            new LoggableException(error).error();
        }
    }

    @Keep
    public static void setPackageName(Intent that, String packageName) {
        if (UtilsObjects.nonNull(that)) {
            // A null packageName removes the package restriction from the intent.
            that.setPackage(packageName);
        }
    }

    // private

    /**
     * Wartość flagi Intent.FLAG_ACTIVITY_NEW_DOCUMENT.
     */
    private static final int newDocumentFlag = 0x00080000;
}
