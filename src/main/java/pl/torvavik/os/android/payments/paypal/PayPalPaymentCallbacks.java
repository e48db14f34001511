/*
 * Relays PayPal results between registered callback objects. Every constructor adds the new object
 * to a static list of weak references, and findById returns the live entries with a given id. The
 * library's onPayment methods log and then call the matching paymentX method. Only the id is
 * written to a parcel, not enabled or the parent view, and an object read back from a parcel is
 * registered as a separate entry.
 */
package pl.torvavik.os.android.payments.paypal;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Results fan out by id: every other live registered instance with the same id and enabled set
 * receives them.
 */
public class PayPalPaymentCallbacks<P extends PayPalPaymentCallbacks>  implements Parcelable,IPaymentCallbacks {

    /**
     * Shared by all instances and never pruned here; cleared references stay in the list and
     * findById skips them.
     */
    private final static List<WeakReference<OnPayPalPaymentResult>> instances = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so a caller's changes alter the registrations.
     */
    public static List<WeakReference<OnPayPalPaymentResult>> getInstances() {
        return instances;
    }

    protected List<OnPayPalPaymentResult> findById(int id) {
        List<OnPayPalPaymentResult> iOnPayPalPaymentResults = new ArrayList<>();
        for (WeakReference<OnPayPalPaymentResult> wi: getInstances()) {
            OnPayPalPaymentResult iOnPayPalPaymentResult = wi.get();
            if (iOnPayPalPaymentResult != null && iOnPayPalPaymentResult.getId() == id)
                iOnPayPalPaymentResults.add(iOnPayPalPaymentResult);
        }
        return iOnPayPalPaymentResults;
    }

    /**
     * Defaults to 0 and is set only from a parcel, so objects from the no-argument constructor all
     * share id 0 and receive each other's results once enabled.
     */
    private int id;

    @Override
    public int getId(){
        return id;
    }

    /**
     * Gates only the receiving of relayed results; an object's own onPayment calls still forward
     * while it is disabled.
     */
    private boolean enabled = false;

    public PayPalPaymentCallbacks() {
        addInstance(this);
    }

    public PayPalPaymentCallbacks(Parcel in) {
        super();
        addInstance(this);
        this.id = in.readInt();
    }


    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    private static Logger getLogger(){
        return DLogger.get().getRootLogger();
    }

    /**
     * Transient and weak, so it is not parcelled and the view can be collected, after which
     * getParentView returns null.
     */
    transient WeakReference<ViewGroup> parentViewRef;

    public ViewGroup getParentView() {
        return parentViewRef!=null?parentViewRef.get():null;
    }


    public void setParentView(ViewGroup parentView) {
        this.parentViewRef = new WeakReference<>(parentView);
    }

    @Override
    public void paymentSucceeded(String payKey) {
        getLogger().info("PAYPAL PAYMENT CLIENT SUCCESS");
        List<OnPayPalPaymentResult> byId = findById(getId());
        for(OnPayPalPaymentResult iOnPayPalPaymentResult : byId) {
            // The sender is skipped so it does not call its own method; an override that skips
            // super stops this relay.
            if(iOnPayPalPaymentResult != this && iOnPayPalPaymentResult.isEnabled()) {
                iOnPayPalPaymentResult.paymentSucceeded(payKey);
            }
        }
    }

    @Override
    public void paymentCanceled() {

        getLogger().info("PAYPAL PAYMENT CLIENT CANCELED");
        List<OnPayPalPaymentResult> byId = findById(getId());
        for(OnPayPalPaymentResult iOnPayPalPaymentResult : byId) {
            if(iOnPayPalPaymentResult != this && iOnPayPalPaymentResult.isEnabled()) {
                iOnPayPalPaymentResult.paymentCanceled();
            }
        }
    }

    @Override
    public void paymentFailed(String errorId, String errorMessage) {

        getLogger().error("PAYPAL PAYMENT CLIENT ERROR {} - {}",errorId,errorMessage);
        List<OnPayPalPaymentResult> byId = findById(getId());
        for(OnPayPalPaymentResult iOnPayPalPaymentResult : byId) {
            if(iOnPayPalPaymentResult != this && iOnPayPalPaymentResult.isEnabled()) {
                iOnPayPalPaymentResult.paymentFailed(errorId, errorMessage);
            }
        }
    }

    @Override
    public final void onPaymentSucceeded(String payKey, String paymentStatus) {
        getLogger().error("PAYPAL PAYMENT SYSTEM SUCCESS");
        paymentSucceeded(payKey);
    }

    /**
     * paymentStatus, correlationID and payKey are neither logged nor forwarded.
     */
    @Override
    public final void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
        getLogger().error("PAYPAL PAYMENT SYSTEM ERROR {} - {}",errorID,errorMessage);
        paymentFailed(errorID,errorMessage);
    }

    @Override
    public final void onPaymentCanceled(String paymentStatus) {
        // The status is only logged, since paymentCanceled takes no argument.
        getLogger().warn("PAYPAL PAYMENT SYSTEM CANCELED {}",paymentStatus);
        paymentCanceled();
    }


    private <P extends OnPayPalPaymentResult> void addInstance(P payPalPaymentCallbacks) {
        instances.add(new WeakReference(payPalPaymentCallbacks));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the id, matching the single readInt in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
    }

    /**
     * Always rebuilds the base class, so a subclass read back through this CREATOR loses its own
     * type.
     */
    public static final Parcelable.Creator<PayPalPaymentCallbacks> CREATOR = new Parcelable.Creator<PayPalPaymentCallbacks>() {
        public PayPalPaymentCallbacks createFromParcel(Parcel in) {
            return new PayPalPaymentCallbacks(in);
        }

        public PayPalPaymentCallbacks[] newArray(int size) {
            return new PayPalPaymentCallbacks[size];
        }
    };
}
