/*
 * Builds default layout params for a ViewGroup parent, optionally adds a RelativeLayout
 * positioning rule against an anchor view id, and appends views below a parent's last child. Every
 * creation path ends in the private createLayoutParamsForView. That method gets default params
 * from the given parent, or from a newly constructed instance of a parent class, by reflection. It
 * adds the rule only when the anchor is not NO_ANHOR_ID and the params are RelativeLayout params.
 * The public "OrThrow" variants print reflection failures and rethrow them as
 * InstantiationException. The LayoutInflater is fetched once in the constructor and inflates child
 * layouts for appending.
 */
package pl.torvavik.base.android.utils.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.common.annotations.LayoutRes;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class Generator {


  public LayoutInflater getLayoutInflater() {
    return _layoutInflater;
  }

  private final LayoutInflater _layoutInflater;

  public static final int NO_ID = 0;
  /**
   * Sentinel anchor meaning "add no rule"; it is checked before any rule is added and returned
   * whenever no valid child position exists.
   */
  public static final int NO_ANHOR_ID = -2;
  private static final int NO_VIEW_BEFORE = -999;
  /**
   * Exclusive lower bound for child indices, so only positions 0 and above count as valid.
   */
  private static final int POSITION_INVALID = -1;



  public Generator(Context context) {
    this._layoutInflater = (LayoutInflater) context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
  }


   /**
    * Anchors below the id of the parent's current last child. For example, with three children the
    * id of child 2 is used; with no children the anchor is NO_ANHOR_ID and no rule is added.
    */
   @Nullable
  public <T extends LayoutParams> T createLayoutParamsForViewOrThrowAddAsLast(@NonNull ViewGroup viewParent)

      throws InstantiationException {
    int anchorIdOfLastView = getAnchorIdOfLastView(viewParent);
    return
        createLayoutParamsForViewOrThrowAddBellow(viewParent, RelativeLayout.BELOW, anchorIdOfLastView);
  }


  /**
   * Passing NO_ANHOR_ID means the params come back as plain defaults with no rule.
   */
  @Nullable
  public <T extends LayoutParams> T createLayoutParamsForViewOrThrowAddNoAnchorBellow(
      @NonNull ViewGroup viewParent) throws InstantiationException {
    return createLayoutParamsForViewOrThrowAddBellow(viewParent, RelativeLayout.BELOW, NO_ANHOR_ID);
  }

  @Nullable
  public <T extends LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(
      @NonNull ViewGroup viewParent,int anchorBelowId) throws InstantiationException {
    return createLayoutParamsForViewOrThrowAddBellow(viewParent, RelativeLayout.BELOW, anchorBelowId);
  }
  @Nullable
  public <T extends LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(
      @NonNull ViewGroup viewParent,int rule, int anchorBelowId) throws InstantiationException {
    // The parent is non-null on this path, so only the reflective call can fail here. An
    // InstantiationException from inside propagates directly, without being caught.
    try {
      return
      this.createLayoutParamsForView(null, null, viewParent, rule, anchorBelowId);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    // Reached only after one of the four caught exceptions has been printed.
    throw new InstantiationException("Cant instantiate layout params in: MOVED STACKRTRTACE !!!!!!");
  }
  @NonNull
  protected <T extends LayoutParams> T
        createLayoutParamsForView(ViewGroup viewParent,int rule,int anchorID
    ) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException, IllegalStateException {
    return createLayoutParamsForView(null, null, viewParent,rule,anchorID);
  }

  /**
   * Works from a parent class instead of a live parent. An instance is built through that class's
   * Context constructor just to ask it for its defaults.
   */
  @Nullable
  protected <T extends LayoutParams> T createLayoutParamsForViewOrThrowAddBellow(
      @NonNull Context context, @NonNull Class<? extends ViewGroup> parentClass,int rule,int anchorID
      ) throws InstantiationException {
    try {
      return createLayoutParamsForView(context, parentClass, null, rule,anchorID);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    throw new InstantiationException();
  }

  @NonNull
  protected <T extends LayoutParams> T createLayoutParamsForView(
      @NonNull Context context, @NonNull Class<? extends ViewGroup> parentClass
      ,int rule,int anchorID
  )
      throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
               InstantiationException, IllegalStateException {
    return createLayoutParamsForView(context,parentClass, null, rule,anchorID);
  }

  @NonNull
  private <T extends LayoutParams> T createLayoutParamsForView(@Nullable
                                                                       Context context,
                                                               @Nullable
                                       Class<? extends ViewGroup> parentClass,
                                                               @Nullable
           ViewGroup parent,
            int rule,
            int anchorID
) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
           InstantiationException, IllegalStateException {
    // Needs a parent or a context. When only the context is given, parentClass must also be
    // non-null, because instantiateParent looks up its constructor.
    if(context == null && parent == null) {
      throw new IllegalStateException("either context and parent class or must be non null!");
    }
    LayoutParams params = null;

    // A live parent takes precedence, and the context and class are then ignored.
    if(parent!=null) {
      params= generateDefaultLayoutParams(parent);
    } else {
      params= generateDefaultLayoutParams(context,parentClass);
    }

    // isAssignableFrom also accepts subclasses of RelativeLayout.LayoutParams. For any other
    // params type, the rule and anchor are dropped without notice. For example, rule BELOW with
    // anchor 42 places the view under the view with id 42.
    if(anchorID!=NO_ANHOR_ID && RelativeLayout.LayoutParams.class.isAssignableFrom(params.getClass())) {
      RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)(params);
      param.addRule(rule, anchorID);
    }

    // Unchecked cast: the caller's T must match the real params type, or a ClassCastException
    // occurs where the result is assigned.
    return (T)(params);
  }


  @NonNull
  private <P extends ViewGroup> P instantiateParent(Class parentClass, Context context)
          throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
          InstantiationException {
    // The parent class must declare a constructor taking exactly one Context; making it accessible
    // lets non-public constructors be used too.
    Constructor constructor = parentClass.getDeclaredConstructor(Context.class);
    UtilsAccessible.setAccessible(constructor,true);
    return (P)constructor.newInstance(context);
  }

  @NonNull
  private  <L extends LayoutParams,P extends ViewGroup> L generateDefaultLayoutParams(
      Context context,
      @NonNull Class<? extends ViewGroup> viewParentClass)
          throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
                 InstantiationException {
    P viewParent = this.instantiateParent(viewParentClass,context);
    return generateDefaultLayoutParams(viewParent);
  }
  @NonNull
  private  <L extends LayoutParams> L generateDefaultLayoutParams(
         @NonNull ViewGroup viewParent) throws NoSuchMethodException,
                 InvocationTargetException, IllegalAccessException {
    // generateDefaultLayoutParams is protected in ViewGroup, so it is called reflectively
    Method generateDefaultLayoutParamsMethod =
              ViewGroup.class.getDeclaredMethod("generateDefaultLayoutParams");
    UtilsAccessible.setAccessible(generateDefaultLayoutParamsMethod, true);
    return (L)generateDefaultLayoutParamsMethod.invoke(viewParent);
  }



  public boolean addAsLastToParentMatchWrap(ViewGroup parent,@LayoutRes int childLayoutId)
      throws InstantiationException {
    // Inflating with attachToRoot false gives the view params from its XML without adding it; the
    // later addView performs the attach.
    View inlfateView = getLayoutInflater().inflate(childLayoutId, parent, false);
    return addViewAsLastToParentMAtchWrap(parent, inlfateView);
  }

  /**
   * Only assigns params; the caller is responsible for adding the view to the parent.
   */
  private void addChildBellowMatchWrap(ViewGroup parent, View view,int anchorId)
      throws InstantiationException {
    ViewGroup.LayoutParams layoutParams = createLayoutParamsForViewOrThrowAddBellow(parent,
                anchorId);
    // Overrides whatever size the defaults carried: full parent width, and height fitted to
    // content.
    layoutParams.width = LayoutParams.MATCH_PARENT;
    layoutParams.height = LayoutParams.WRAP_CONTENT;
    view.setLayoutParams(layoutParams);
  }

  /**
   * Three cases. With no params, fresh defaults with a BELOW rule and a match/wrap size are set.
   * With RelativeLayout params, the size is kept and a BELOW rule is added. Any other params are
   * added unchanged.
   */
  private boolean addViewAsLastToParentMAtchWrap(ViewGroup parent, View view) {
    boolean success = true;
    try {
      // Computed before addView, so the anchor is the previous last child and not the view being
      // added.
      int anchorIdOfLastView = getAnchorIdOfLastView(parent);
      ViewGroup.LayoutParams lparams = view.getLayoutParams();
      if (lparams == null) {
        this.addChildBellowMatchWrap(parent,view,anchorIdOfLastView);
      } else if (RelativeLayout.LayoutParams.class.isAssignableFrom(lparams.getClass())) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lparams;
        param.addRule(RelativeLayout.BELOW, anchorIdOfLastView);
      }
      parent.addView(view);
    } catch (InstantiationException e) {
      e.printStackTrace();
      success = false;
    } catch (NullPointerException npx) {
      npx.printStackTrace();
    }
    return success;
  }

  private int getAnchorIdOfLastView(ViewGroup viewGroup) {
      // A null group gives NO_ANHOR_ID. An empty group gives position -1, which the position check
      // also turns into NO_ANHOR_ID.
      return viewGroup == null
              ? NO_ANHOR_ID
              : getAnchorIdForViewPosition(viewGroup, viewGroup.getChildCount() - 1);
  }

  private int getAnchorIdForViewPosition(ViewGroup viewGroup,int position) {
    if (viewGroup != null) {
      int lastPosIndex = viewGroup.getChildCount() - 1;
      // Accepts positions 0 through childCount - 1; for example, three children allow 0, 1 and 2.
      if (position <= lastPosIndex && position > POSITION_INVALID) {
        return viewGroup.getChildAt(position).getId();
      }
    }
    return NO_ANHOR_ID;
  }
}
