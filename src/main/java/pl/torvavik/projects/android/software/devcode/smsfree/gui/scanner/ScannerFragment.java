/*
 * Builds the coupon-check screen in code: a vertical layout with a code input, a check button and
 * a result line. Tapping the button runs showCoupon on the current input, which parses it with
 * CouponParser and writes either the coupon's date and digit rows or a "no coupon" message into
 * the result line. The _input and _result fields are set only in onCreateView, so showCoupon
 * relies on the view having been created first.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

/**
 * Coupon screen of the scanner: the code read from a coupon (';'-separated, as CouponParser
 * reads it) goes into the input; checking it shows the coupon's date and number rows.
 */
@Keep
public class ScannerFragment extends Fragment {

    private EditText _input;
    private TextView _result;

    @Keep
    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at a density of 2.0 this is 32 px, and the cast drops any fraction, so
        // 1.5 gives 24 px and 1.33 gives 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        _input = new EditText(context);
        _input.setHint(R.string.scanner_coupon_code_hint);
        content.addView(_input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button check = new Button(context);
        check.setText(R.string.scanner_check_coupon_text);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            @Keep
            public void onClick(View v) {
                // The input is read at click time, so whatever the user last typed is what gets
                // checked.
                showCoupon(_input.getText().toString());
            }
        });
        content.addView(check, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _result = new TextView(context);
        content.addView(_result, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    private void showCoupon(String code) {
        String text;
        try {
            ICoupon coupon = new CouponParser(code).parse(code);
            if (CouponParser.hasCoupon(coupon)) {
                StringBuilder sb = new StringBuilder();
                // The date comes first, then one line per row of the digit matrix, printed as
                // Arrays.toString gives it, e.g. a row of 1, 2, 3 becomes "[1, 2, 3]".
                sb.append(coupon.getProperty(ICoupon.PropertyKeys.DATE, String.class));
                int[][] rows = coupon.getDigitsMatrix();
                for (int[] row : rows) {
                    sb.append('\n').append(Arrays.toString(row));
                }
                text = sb.toString();
            } else {
                text = getString(R.string.scanner_no_coupon_text);
            }
        } catch (Exception e) {
            // Any failure while parsing or building the text ends up as the same "no coupon"
            // message, and text is set only after the whole string is built, so no half-built
            // result is shown.
            UtilsExceptions.printStackTrace(e);
            text = getString(R.string.scanner_no_coupon_text);
        }
        _result.setText(text);
    }
}
