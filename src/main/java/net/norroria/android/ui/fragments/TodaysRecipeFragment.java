/*
 * Fetches today's lunch recipe once the view is created and shows its text with an editor-and-time
 * line beneath it. The progress view covers the scroll area while the request runs. A failed
 * request or a response without data shows a fixed no-recipe message instead.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetTodayLunchResponse;
import net.norroria.android.json.model.response.GetTodayLunchResponse.GetTodayLunchData;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class TodaysRecipeFragment extends BaseFragment {

    private ScrollView vScrollBody;
    private TextView vTxtBody;
    private TextView vTxtDescription;

    // Progress views.
    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    public static TodaysRecipeFragment newInstance() {
        return new TodaysRecipeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_todays_recipe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todays_recipe, container, false);
        findViews(rootView);
        findProgressViews(rootView);
        // Started after the views are found because the handler writes into them; each new view
        // creation fetches again.
        fetchRecipe();
        return rootView;
    }

    private void fetchRecipe() {
        // Show the progress view.
        UIHelper.showProgress(true, vScrollBody, vLayoutStatus);

        JsonRequests.getTodayLunch(mActivity, new JsonResponseHandler<GetTodayLunchResponse>(GetTodayLunchResponse.class) {

            @Override
            public void OnFinish() {
                // Progress is hidden here in every handled outcome, so the success and failure
                // branches only set text.
                UIHelper.showProgress(false, vScrollBody, vLayoutStatus);
            }

            @Override
            public void OnSuccess(GetTodayLunchResponse response) {
                if (response.data != null) {
                    showRecipe(response.data);
                } else {
                    vTxtBody.setText(R.string.todays_recipe_no_recipe);
                }
            }

            @Override
            public void OnFailure(String error, Throwable tr) {
                vTxtBody.setText(R.string.todays_recipe_no_recipe);
            }
        });
    }

    private void showRecipe(GetTodayLunchData data) {
        // Guards direct calls with null data; the handler already routes null data to the
        // no-recipe text.
        if (data != null) {
            vTxtBody.setText(data.content);
            // The line is the editor, a space, then the formatted timestamp.
            vTxtDescription.setText(String.format("%s %s", data.editor, Helpers.formatTimestamp(data.timestamp)));
        }
    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vScrollBody = (ScrollView) rootView.findViewById(R.id.scrollBody);
        vTxtBody = (TextView) rootView.findViewById(R.id.txtBody);
        vTxtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
    }

}
