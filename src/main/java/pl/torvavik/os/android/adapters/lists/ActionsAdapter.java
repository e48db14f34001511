/*
 * Builds its action list once, from the provider given to the constructor, and shows each action
 * as a centred TextView row. Rows alternate between tertiary and secondary theme colours. A click
 * runs the action's callback, marks the action executed and reports the result to an optional
 * IOnActionExecutedCallback. The setters for width, height, wrapping and the executed callback
 * return the adapter for chaining and take effect on rows created after the call. isUntouched
 * reports whether any action has run yet.
 */
package pl.torvavik.os.android.adapters.lists;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.adapters.actions.Action;
import pl.torvavik.os.android.adapters.actions.ActionsProvider;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnActionExecutedCallback;

/**
 * Adapter presenting the actions built by an {@link ActionsProvider} as clickable rows.
 *
 *
 * @param <A> the generic type
 */
public class ActionsAdapter<A extends ActionsProvider> extends BaseAdapter {

    public static final int DEFAULT_SIZE = 40;

    private final int secondaryColor;
    private final int tertiaryColor;

    /**
     * Width for every row in pixels; zero or less means the value comes from wrapItem in getWidth.
     */
    private int width;
    private int height;

    private IOnActionExecutedCallback actionExecutedCallback;

    public IOnActionExecutedCallback getOnActionExecutedCallback() {
        return actionExecutedCallback;
    }

    /**
     * The listener is read when a row is clicked, so setting it after the rows exist still affects
     * those rows.
     */
    public ActionsAdapter<A> setOnActionExecutedCallback(IOnActionExecutedCallback actionExecutedCallback) {
        this.actionExecutedCallback = actionExecutedCallback;
        return this;
    }

    public int getWidth() {
        // A positive explicit width wins; otherwise wrapItem chooses WRAP_CONTENT and its absence
        // MATCH_PARENT. For example, width 0 with wrapItem true yields WRAP_CONTENT.
        return width > 0 ? width : wrapItem ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        // Same rule as getWidth applied to height: height 120 yields 120 regardless of wrapItem.
        return height > 0 ? height : wrapItem ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public ActionsAdapter<A> setWrapItem(boolean toWrapItem) {
        this.wrapItem = toWrapItem;
        return this;
    }

    public ActionsAdapter<A> setWidth(int width) {
        this.width = width;
        return this;
    }


    public ActionsAdapter<A> setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Padding on all four sides of each row's TextView, in pixels.
     */
    private int padding = 15;


    private boolean wrapItem = false;

    /**
     * The creator
     */
    private final A creator;

    /**
     * The actions.
     */
    private final List<Action> actions;


    /**
     * Instantiates a new action item adapter.
     *
     * @param context the context
     * @param creator the action item creator
     */
    public ActionsAdapter(Context context, final A creator) {
        super();
        this.creator = creator;
        // A null creator or a null result leaves the adapter with an empty mutable list, so
        // getCount returns 0 and isEmpty is true.
        List<Action> items = null;
        if (creator != null) {
            items = creator.buildActions(context);
        }
        actions = items == null ? new ArrayList<Action>() : items;

        int secondary = 0;
        int tertiary = 0;

        ISettings settings = null;

        // get settings
        MainViewActivity activity = UtilsActivities.getActivityOnContext(context, MainViewActivity.class);
        if (activity != null) {
            settings = activity.getSettings();
        }

        if (settings != null) {
            ITheme theme = settings.getTheme();
            // The tertiary colour comes from the theme while the secondary colour comes straight
            // from the settings.
            tertiary = theme.getThirdExDrawable().getColorOfDrawable();
        }

        if (settings != null) {
            secondary = settings.getSecColor().getColorOfDrawable();
        }

        tertiaryColor = tertiary;
        secondaryColor = secondary;
    }


    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Action getItem(final int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the action's own id, not its position.
        return getItem(position).getActionId();
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is never reused: every call builds a new TextView with its own click
        // listener bound to this position's action.
        final TextView textView = new TextView(parent.getContext());
        textView.setPadding(padding, padding, padding, padding);
        // Even positions use tertiaryColor and odd positions use secondaryColor, so position 0 is
        // tertiary.
        textView.setBackgroundColor(position % 2 == 0 ? tertiaryColor : secondaryColor);
        final Action item = getItem(position);
        // The view id is set to the action id, cast to int.
        textView.setId((int) item.getActionId());
        textView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), getHeight()));
        textView.setText(item.getActionLabel());
        textView.setGravity(Gravity.CENTER);

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Action.ActionCallback callback = item.getActionCallback();
                // With no callback the click does nothing, so the action stays unexecuted and no
                // listener is told.
                if (callback != null) {
                    boolean result = callback.onActionItemClick(v, item);
                    // The action is marked executed whatever the callback returned; the boolean
                    // result only reaches the executed listener.
                    item.markExecuted();
                    if (actionExecutedCallback != null) {
                        actionExecutedCallback.onActionExecuted(result, item);
                    }
                }
            }
        });

        return textView;
    }

    /**
     * Returns true while no action has been executed, including when the list is empty.
     */
    public boolean isUntouched() {
        if (actions != null) {
            for (Action action : actions) {
                if (action.isExecuted()) {
                    return false;
                }
            }
        }
        return true;
    }
}
