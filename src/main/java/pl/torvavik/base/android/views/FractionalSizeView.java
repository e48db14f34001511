package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.reference.StrongWeakReference;

/**
 * Encja View osrodka frakcji
 */
public class FractionalSizeView
	extends View
	implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * domyślna wartość frakcji
	 */
	public static final int DEFAULT_FRACTION = 50;
	/**
	 * czy stosowac dopasowanie do rodzica
	 */
	private boolean _applyFraction = false;
	/**
	 * wartość frakcji
	 */
	private int _fraction = DEFAULT_FRACTION;
	/**
	 * lista interfejsów
	 */
	private List<StrongWeakReference<IOnFractionView>> _iOnfractionViewListeners = new ArrayList<>();

	/**
	 * interfejs obslugi frakcji po wylayoutowaniu
	 */
	public interface IOnFractionView {

		/**
		 * Invoked through post(), after the view's one-time layout handling.
		 */
		void laidOut(FractionalSizeView v);
	}

	/**
	 * dodaj interfejs ze strong referencją
	 * @param _iOnfractionViewListener interfejs
	 */
	public void addIOnFractioViewStrongListener(IOnFractionView _iOnfractionViewListener) {
		// A strong reference keeps the listener alive as long as this view.
		addIOnFactioViewListener(_iOnfractionViewListener, false);
	}

	/**
	 * dodaj interfejs do obslugi frakcji
	 * @param iOnfractionViewListener interfejs
	 * @param asWeak czy weak referencja
	 */
	public void addIOnFactioViewListener(IOnFractionView iOnfractionViewListener, boolean asWeak) {
		// With asWeak true, a collected listener is skipped silently and can no longer be removed.
		_iOnfractionViewListeners.add(new StrongWeakReference<>(iOnfractionViewListener, asWeak));
	}

	/**
	 * usun z listy interfejs
	 * @param listener interfejs
	 * @return status
	 */
	public boolean removeIOnFractionViewListener(IOnFractionView listener) {
		// Matches live listeners by equals. Returning right after remove means the list is never
		// iterated again once it has been changed.
		for(StrongWeakReference<IOnFractionView> iOnFractionViewHoldWeakReference:_iOnfractionViewListeners) {
			IOnFractionView iOnFractionView = iOnFractionViewHoldWeakReference.get();
			if(iOnFractionView != null && listener.equals(iOnFractionView)) {
				return _iOnfractionViewListeners.remove(iOnFractionViewHoldWeakReference);
			}

		}
		return false;
	}

	/**
	 * wywolaj po ustawieniu frakcji
	 * @param fractionalSizeView view
	 */
	private void onFractionViewSet(final FractionalSizeView fractionalSizeView) {
		// Each callback is posted rather than called directly, so it runs after the current layout
		// pass.
		for(final StrongWeakReference<IOnFractionView> iOnFractionViewRef:_iOnfractionViewListeners) {
			IOnFractionView iOnFractionView = iOnFractionViewRef.get();
			if(iOnFractionView != null) {
				final IOnFractionView iOnFractionViewFinal = iOnFractionView;
				post(new Runnable() {
					@Override
					public void run() {
						iOnFractionViewFinal.laidOut(fractionalSizeView);
					}
				});
			};
		}

	}

	/**
	 * konstruktor
	 * @param context kontekst
	 * @param attributeSet atrybuty XML
	 */
	public FractionalSizeView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	/**
	 * konstruktor
	 * @param context kontekst
	 * @param attributeSet atrybuty XML
	 * @param defStyle defaultowy styl
	 */
	public FractionalSizeView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		// The listener is registered only if the observer is alive, and onGlobalLayout removes it
		// again, so the fraction is applied once.
		ViewTreeObserver vto = this.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(this);
		}
	}

	/**
	 * ustaw frakcję
	 * @param fraction frakcja
	 */
	public void setFraction(int fraction) {
		// A percent of the parent width, not clamped: 150 gives a margin of one and a half parent
		// widths.
		_fraction = fraction;
	}

	/**
	 * pobierz frakcję
	 * @param fractionId nieużywany
	 * @return wartość frakcji
	 */
	public int getFraction(int fractionId) {
		return _fraction;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Always measures 0 x 0. The view takes no space and acts only through its left margin.
		setMeasuredDimension(0, 0);
	}

	@Override
	public void onGlobalLayout() {
		ViewTreeObserver vto = this.getViewTreeObserver();
		if (vto.isAlive()) {
			// Removed on the first callback, so the work below runs once.
			vto.removeGlobalOnLayoutListener(this);
		}
		ViewGroup parent = (ViewGroup) this.getParent();
		int prntWidth = (parent.getWidth());
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp != null && RelativeLayout.LayoutParams.class.isAssignableFrom(lp.getClass())) {
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) lp;
			if(this.applyFraction()) {
				// For example, fraction 50 on a parent 720 px wide gives 360 px.
				int newMarginWidth = (int) (((float) this._fraction / 100.0F) * ((float) prntWidth));
				((RelativeLayout.LayoutParams) lp).leftMargin = newMarginWidth;
				int tagetIndex = parent.indexOfChild(this);
				// The sibling directly before this view gets the same width as the margin, so such
				// a sibling is expected to exist.
				View view = parent.getChildAt(tagetIndex - 1);
				ViewGroup.LayoutParams lp1 = view.getLayoutParams();
				lp1.width = newMarginWidth;
				parent.requestLayout();
			}
			// Listeners are notified only for RelativeLayout params, whether or not the fraction
			// was applied.
			onFractionViewSet(this);
		}
	}

	/**
	 * zastosuj podzielnik
	 * @param applayFraction zastosuj
	 */
	public void setApplyFraction(boolean applayFraction) {
		// Only redraws. The flag is read in onGlobalLayout, which this view handles once, so it
		// must be set before the first layout.
		this._applyFraction = applayFraction;
		this.invalidate();
	}

	/**
	 * czy stosowac podzielnik
	 * @return czy stosowac podzielnik
	 */
	protected boolean applyFraction() {
		return this._applyFraction;
	}





}
