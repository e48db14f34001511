/*
 * Screen that shows app statistics in a table and refreshes them from the server on demand. On
 * creation it builds the toolbar and a refresh button, and adds one table row per label, tagging
 * each value cell with its label text. Pressing refresh disables the button and queues a
 * statistics request on the pool executor. onRawResponse fills the tagged cells from the JSON
 * counts. Whether the request succeeds or fails, unblock re-enables the button.
 */
package pl.torvavik.os.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawResponseRequest;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.network.URLS;

public class AppStatistics extends MainViewActivity implements RawResponseRequest.RawResponseProcessor {

    /**
     * Each label is also the tag of its value cell, so buildStatisticS finds cells by these exact
     * strings at fixed indexes: 0 version, 2 online, 3 offline, 4 total. Index 1 is never filled.
     */
    private String[] labels = {
            "Wersja aplikacji:",
            "używających aplikacji",
            "online:",
            "offline:",
            "razem:",
    };

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // get mainView
        final MainView mainView = new MainView(this, R.layout.statistic_layout).setToolbarExDrawable(peekSettings())
                .setProgressIndeterminateDrawable(peekSettings());
        // get toolbar
        mainView.getToolBar();
        setContentView(mainView);
        // set title to tool bar
        getTBAB().setSizedTitle("Statystyki aplikacji", 12L);
        setHeadsAsUpLeft(true);
        // find refresh button
        final ThinButton btRefresh = (ThinButton) findViewById(R.id.btRefresh);
        // set background to primary
        btRefresh.setBackground(getSettings().getPrimColor().copy(this));
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed query action=gc&state=3. The reply arrives in onRawResponse or onError on
                // this activity.
                RawResponseRequest getRawResponse = new RawResponseRequest(
                        AppStatistics.this,
                        URLS.Torvavik.ClientServiceAddresses.GET_STATISTICS_URL,
                        "action=gc&state=3");
                getExecutorProcessor().execute(getRawResponse);
                // The button stays disabled until unblock runs from either callback, so repeated
                // taps cannot queue a second request while one is pending.
                btRefresh.setEnabled(false);
                btRefresh.setText("Pobieram dane...");

            }
        });
        TableLayout tlStatistics = (TableLayout) mainView.findViewById(R.id.tlStatistiics);
        // One row per label, in array order.
        for(String row : labels) {
            TableLayout.LayoutParams tlParam = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams trParamLabel = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams trParamValue = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TextView tvLabel = new TextView(this);
            tvLabel.setLayoutParams(trParamLabel);
            tvLabel.setText(row);
            TextView tvValue = new TextView(this);
            // Labels containing a colon show a placeholder until data arrives; the one without a
            // colon only gets padding and stays blank.
            if(row.contains(AsciiStrings.STRING_COLON)) {
                tvValue.setText("brak danych");
            } else {
                tvValue.setPadding(5,5,5,5);
            }
            tvValue.setLayoutParams(trParamValue);
            // The tag is the label string itself, and buildStatisticS relies on it to find this
            // cell.
            tvValue.setTag(row);
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(tlParam);
            tr.addView(tvLabel);
            tr.addView(tvValue);
            tlStatistics.addView(tr);
        }

    }

    @Override
    public void onRawResponse(int requestCode, HttpRawResponse httpRawResponse) {
        // Only a 200 response with a body fills the table. Other statuses and bad JSON leave the
        // placeholders, and the button is unblocked in every case.
        if(httpRawResponse != null && httpRawResponse.getStatusCode() == 200) {
            if(httpRawResponse.hasBody()) {
                String body = httpRawResponse.getBody();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The count under "user_state_count1" (state 1, an active session, as
                    // RemoteUserSession reports it) is passed as the active count, and the count
                    // under "user_state_count-1" as the inactive count.
                    JSONObject user_state_count1 = jsonObject.getJSONObject("user_state_count1");
                    JSONObject user_state_count2 = jsonObject.getJSONObject("user_state_count-1");
                    buildStatisticS(user_state_count1.getInt("state_count"),user_state_count2.getInt("state_count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        unblock();
    }

    private void buildStatisticS(int activeCount,int inactiveCount) {
        View mainView = getRootView();
        if(mainView != null) {
            TableLayout tlStatistics = (TableLayout) mainView.findViewById(R.id.tlStatistiics);
            if(tlStatistics != null) {
                TextView appVersion = (TextView) tlStatistics.findViewWithTag(labels[0]);
                if(appVersion != null) {
                    // The version comes from local settings, not from the response.
                    appVersion.setText(getSettings().getVariantWithVersion());
                }
                TextView active = (TextView) tlStatistics.findViewWithTag(labels[2]);
                if(active != null) {
                    active.setText(String.valueOf(activeCount));
                }
                TextView inactive = (TextView) tlStatistics.findViewWithTag(labels[3]);
                if(inactive != null) {
                    inactive.setText(String.valueOf(inactiveCount));
                }
                TextView sum = (TextView) tlStatistics.findViewWithTag(labels[4]);
                if(sum != null) {
                    // The total is computed locally; for example, 12 online and 30 offline show
                    // 42.
                    sum.setText(String.valueOf((activeCount+inactiveCount)));
                }
            }
        }
    }

    @Override
    public void onError(int requestCode, Exception e) {
        unblock();
    }

    private void unblock() {
        ThinButton btRefresh = (ThinButton) getRootView().findViewById(R.id.btRefresh);
        btRefresh.setEnabled(true);
        // Restores the button's label from the string resource, replacing the in-progress text set
        // when the request was sent.
        btRefresh.setText(R.string.itemRefresh_title);
    }

    @Override
    public String getCookies() {
        return null;
    }

    @Override
    public Context getRRContext() {
        return this;
    }

    @Override
    public ISettings getSettings() {
        return peekSettings();
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // The same pool lookup that the refresh request is queued on.
        return PoolApp.pEx(this);
    }
}
