/*
 * Backs a grid of profile rows: profiles arrive as lists, are stored in an insertion-ordered map
 * keyed by profile name, and are read back by position for getCount, getItem and getView. Each
 * bound row loads its avatar with Ion from a link built from baseUrl and shows the name and an
 * online label. For DEFAULT and COMPACT listings it also attaches a click listener that opens the
 * profile. A Sampling instance is created on the first non-empty add and adjusted to the new count
 * on later adds, and it picks which positions open the profile through the ad-showing listener.
 * The context is either supplied at construction or taken from the parent view on the first bind.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.android.views.TextViewOutline;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.maps.IndexedLinkedHashMap;
import pl.torvavik.base.common.utils.math.Sampling;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OpenUserProfileByName;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OpenUserProfileByNameWithAd;

public class ProfileListAdapter extends BaseAdapter  {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Empties the map and tells attached views the data is invalid, then clears baseUrl, so later
     * avatar links are built with a null base until setBaseUrl is called again; sampling keeps its
     * last size until the next add adjusts it.
     */
    public void reset() {
        clear();
        notifyDataSetInvalidated();
        baseUrl = null;
    }

    public android.content.Context getAdapterContext() {
        return context;
    }

    public void onPerformSync() {

    }

    /**
     * Replaces the contents under the profiles lock; addProfilesList takes the same monitor again,
     * which Java allows because monitors are reentrant.
     */
    public void setNew(List<ProfileItem2>  searchProfiles) {
        synchronized (profiles) {
            clear();
            addProfilesList(searchProfiles);
        }
    }

    // region list type
    public @interface ListingType {
        int DEFAULT = 0;
        int COMPACT = 1;
        int EXPANDED = 2;
    }


    /**
     * Returns this so it can be chained after construction; the new type only affects rows bound
     * afterwards.
     */
    public ProfileListAdapter setListingType(final @ListingType int type) {
        listingType = type;
        return this;
    }

    private @ListingType int listingType;

    // endregion list type

    public static class ViewHolder {

        private ImageView avatar;
        private TextViewOutline name;
        private TextView online;

        /**
         * Looks up the row's image, name and online views and styles the name with medium text, a
         * black outline and outline size 2; getView builds a new holder on every bind, so this
         * styling is reapplied each time.
         */
        public ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.image);
            name = (TextViewOutline) v.findViewById(R.id.tvProfileName);
            name.setTextAppearance(v.getContext(), android.R.style.TextAppearance_Medium); // sets default medium
            name.setOutlineColor(R.color.black);
            name.setOutlineSize(2);

            online =  (TextView)v.findViewById(R.id.tvProfileOnline);
        }


        public TextView getTvProfileName() {
            return name;
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String baseUrl;

    /**
     * Insertion-ordered and keyed by profile name; getItem turns a list position into a value by
     * index, and the map also serves as the lock for list updates.
     */
    private final IndexedLinkedHashMap<String, ProfileItem2> profiles;

    public void setSessionManager(ISessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    private ISessionManager sessionManager;

    // region initializers

    private Context context;

    public ProfileListAdapter(Context context,List<ProfileItem2> profileList,
                              final @ListingType int listingType) {
        super();
        // Uses the application context when one is available and otherwise the given context; a
        // null context stays null until ensureContext fills it in on the first bind.
        this.context = context!=null && context.getApplicationContext() != null
                ?context.getApplicationContext():context;
        this.listingType = listingType;
        profiles = new IndexedLinkedHashMap<>();
        if (profileList != null) {
            addProfilesList(profileList);
        }
    }

    public ProfileListAdapter(List<ProfileItem2> profileList, final @ListingType int listingType) {
        this(null, profileList, listingType);
    }

    public ProfileListAdapter(List<ProfileItem2> profileList) {
        this(null,profileList, ListingType.DEFAULT);
    }

    public ProfileListAdapter() {
        this(null,null, ListingType.DEFAULT);
    }

    /**
     * Null or empty lists are ignored entirely, so sampling only exists once some profile has been
     * added. Example: adding 10 profiles to an empty adapter creates Sampling(10), and adding 5
     * more with new names then calls adjust(15).
     */
    public void addProfilesList(List<ProfileItem2> profileList) {
        if (profileList != null && !profileList.isEmpty()) {
            synchronized (profiles) {
                putInMap(profileList);

                if(sampling == null) {
                    sampling = new Sampling(getCount());
                }
                else {
                    sampling.adjust(getCount());
                }
            }
        }
    }

    private void putInMap(List<ProfileItem2> profileList) {
        // Null entries are skipped, and a null list gives a bound of 0, so the loop does nothing.
        for(int i=0, L = (profileList!=null?profileList.size():0);i<L; i++) {
            ProfileItem2 searchProfile = profileList.get(i);
            if(searchProfile!=null) {
                profiles.put(searchProfile.getProfileName(), searchProfile);
            }
        }
    }

    public void clear() {
       profiles.clear();
    }


    // endregion initializers

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public ProfileItem2 getItem(int location) {
        return profiles.getValueByIndex(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, not a value derived from the profile.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

		/*
         * The convertView argument is a recycled row view. It will have a
         * non-null value when ListView is asking you to recycle the row layout.
         * So, when convertView is not null, its contents are updated instead
         * of inflating a new row layout.
         */
        ViewHolder holder;

        // inflate the layout
        ProfileItem2 searchProfile = getItem(position);
        final  View view;
        // A position with no value is logged, and the recycled view is returned as is without
        // binding.
        if (searchProfile == null) {
            getLogger().error("SearchProfile is null in Adapter getView!");
            view = convertView;
        } else {
            final String profileName = searchProfile.getProfileName();
            final String profileAvatarLink =searchProfile.getAvatarLink(baseUrl);
            final android.content.Context adapterContext;
            // Must run before getAdapterContext so that an adapter built without a context picks
            // up the parent's application context.
            ensureContext(convertView, parent);
            adapterContext = getAdapterContext();
            if (convertView == null) {
                final LayoutInflater infaltor = LayoutInflater.from(adapterContext);
                convertView = infaltor.inflate(R.layout.profile_list_item_grid, parent, false);
            }
            // A fresh holder is built on each bind instead of being stored in the view's tag; the
            // tag holds the profile name instead.
            holder = new ViewHolder(convertView);
            // EMPTY_RESULT is a placeholder row that shows only its name and an error image.
            if (!searchProfile.equals(ProfileItem2.EMPTY_RESULT)) {
                Ion
                        .with(adapterContext)

                        .load(profileAvatarLink)
                        .withBitmap()
                        .intoImageView(holder.avatar);


                holder.name.setText(profileName);
                // OnClickListener
                switch( listingType) {
                    // DEFAULT has no body of its own and falls through, so it is handled exactly
                    // like COMPACT.
                    case ListingType.DEFAULT:
                    // Sampled positions open the profile through the ad-showing listener, built
                    // with the parent's activity context and the app's ads interface. Other
                    // positions use the adapter context. EXPANDED rows get no click listener.
                    case ListingType.COMPACT: {
                        final Context activityContext = parent.getContext();
                        // The ads interface is fetched on the first row bound in these modes and
                        // then reused. While the factory returns null, it is asked again on each
                        // bind, and the ad listener gets a null unit.
                        if (ads == null) {
                            ads = AdFactories.getAdsInterface(activityContext);
                        }
                        final OpenUserProfileByName listener = getSampling(position)
                                ? new OpenUserProfileByNameWithAd(activityContext,profileName,sessionManager,ads
                                    ,ads!=null? ads.getDelegateSafe().getMoPubUnit("mopub_i1p"):null)
                                : new OpenUserProfileByName(adapterContext,profileName);

                        holder.avatar.setOnClickListener(listener);
                    } break;
                    default: {
                    } break;

                }
		        /* Set online text visibility and color */
                int colorRes = searchProfile.getOnlineFlagColor();
                holder.online.setVisibility(View.VISIBLE);
                // Uses the stored context, which ensureContext has set by this point; the color
                // resource comes from the profile's online flag.
                holder.online.setTextColor(this.context.getResources().getColor(colorRes));

            } else {
                holder.name.setText(profileName);
                holder.avatar.setImageDrawable(adapterContext.getResources().getDrawable(R.drawable.error_draw_64));
                // A recycled row drops the listener and online label of the profile it showed.
                holder.avatar.setOnClickListener(null);
                holder.online.setVisibility(View.GONE);
            }
            view = convertView;
            view.setTag(profileName);

        }


        return view;
    }

    /**
     * Only fills context while it is still null, using the parent's application context;
     * convertView is not used.
     */
    private void ensureContext(final View convertView, ViewGroup parent) {
        if(context == null) {
            context = parent != null ? parent.getContext() : null;
            context = context!=null?context.getApplicationContext():null;
        }
    }

    private Sampling sampling;

    /**
     * False until the first non-empty add has created sampling; after that, Sampling makes the
     * decision for each position.
     */
    private boolean getSampling(int position) {
        return (sampling != null && sampling.getCurrentItemSamplingBoolean(position));
    }

    /**
     * Cached across binds once the factory returns a non-null interface.
     */
    private AdsInterfaces ads;



}
