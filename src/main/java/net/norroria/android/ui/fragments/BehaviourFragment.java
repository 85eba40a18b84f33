/*
 * Shows a child's teacher comments and star ratings, with the child's name, class and avatar in a
 * header. The child spinner is filled from ChildSpinnerAdapter. Picking a child, or having only
 * one, goes through childSelected. That method fills the header, starts an avatar lookup and
 * requests the comments. The comments come back to renderBehavioursForChild, which rebuilds the
 * list one inflated row per comment. A progress view covers the list while the request runs.
 */
package net.norroria.android.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.norroria.android.ESchoolApplication;
import net.norroria.android.Helpers;
import net.norroria.android.R;
import net.norroria.android.controller.AvatarController;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.GetTodayTeacherCommentResponse;
import net.norroria.android.model.Child;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;
import net.norroria.android.ui.adapters.ChildSpinnerAdapter;

/**
 * Listens to the child spinner itself, so every selection change goes straight to childSelected.
 */
public class BehaviourFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    private ChildSpinnerAdapter mChildAdapter;
    private ImageView vImgAvatar;
    private TextView vTxtChildName;
    private Spinner vSpnChild;
    private TextView vTxtClassName;
    private LinearLayout vLayoutStatus;
    private LinearLayout vLayoutBehaviours;
    private TextView vTxtStatusMessage;
    /**
     * Created once in onCreate and reused for every comment row, so it is ready before any
     * response can arrive.
     */
    private LayoutInflater mInflater;

    public static BehaviourFragment newInstance() {
        return new BehaviourFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_behaviour);
        setHasOptionsMenu(true);

        // onCreate runs before onCreateView, so the inflater exists by the time initViews may
        // trigger a render.
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_behaviour, container, false);
        // Views must be looked up before initViews, which reads vSpnChild and vTxtChildName at
        // once.
        findViews(rootView);
        findProgressViews(rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        mChildAdapter = new ChildSpinnerAdapter(mActivity, R.layout.simple_spinner_item_theme_color, false);
        vSpnChild.setAdapter(mChildAdapter);
        vSpnChild.setOnItemSelectedListener(this);

        // With exactly one child the spinner offers no choice. It is hidden, the plain name label
        // is shown instead, and that child is loaded directly.
        boolean onlyOne = mChildAdapter.getCount() == 1;
        vSpnChild.setVisibility(onlyOne ? View.GONE : View.VISIBLE);
        vTxtChildName.setVisibility(onlyOne ? View.VISIBLE : View.GONE);

        if(onlyOne) {
            childSelected(mChildAdapter.getItem(0));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the spinner backed by mChildAdapter, so it indexes the same
        // adapter.
        childSelected(mChildAdapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //no-op
    }

    /**
     * Every call refreshes the header and starts two independent asynchronous calls. Their
     * callbacks write into the shared views, so a later selection simply overwrites what an
     * earlier one rendered.
     */
    private void childSelected(final Child child) {
        vTxtChildName.setText(child.name);
        vTxtClassName.setText(child.className);

        // The avatar is looked up by child.childId. If there is none, the large placeholder
        // drawable is shown instead of leaving the previous child's picture.
        Controllers.avatars.retrieveAvatar(mActivity, child.childId, new AvatarController.AvatarCallbacks() {
            @Override
            public void noAvatar(int userId) {
                vImgAvatar.setImageResource(R.drawable.avatar_large);
            }

            @Override
            public void avatarReceived(int userId, Bitmap image) {
                vImgAvatar.setImageBitmap(image);
            }
        });

        // Progress is shown before the request and hidden again in OnFinish, so the list stays
        // covered while loading.
        UIHelper.showProgress(true, vLayoutBehaviours, vLayoutStatus);
        JsonRequests.getTodayTeacherComment(mActivity, child.childId, new JsonResponseHandler<GetTodayTeacherCommentResponse>(GetTodayTeacherCommentResponse.class) {

            @Override
            public void OnFinish() {
                UIHelper.showProgress(false, vLayoutBehaviours, vLayoutStatus);
            }

            @Override
            public void OnFailure(String error, Throwable tr) {
                // On failure an info message is shown, and rendering with null clears the previous
                // child's entries.
                mActivity.croutonInfo(R.string.behaviour_info_no_data);
                renderBehavioursForChild(child, null);
            }

            @Override
            public void OnSuccess(GetTodayTeacherCommentResponse response) {
                // response.data may be null, which renderBehavioursForChild treats as nothing to
                // show.
                renderBehavioursForChild(child, response.data);
            }
        });
    }

    private void renderBehavioursForChild(Child child, GetTodayTeacherCommentResponse.TeacherComment[] behaviours) {
        // The list is cleared before the null check, so a failed or empty response never leaves
        // the previous child's rows in place.
        vLayoutBehaviours.removeAllViews();
        if(behaviours == null) {
            return;
        }

        for(GetTodayTeacherCommentResponse.TeacherComment tc: behaviours) {
            ESchoolApplication.LogInfo("Comment %s", tc.comment);
            // The row is inflated with attachToRoot false so it can be filled first and then added
            // explicitly at the end of the loop.
            RelativeLayout rl = (RelativeLayout)mInflater.inflate(R.layout.listitem_behaviour, vLayoutBehaviours, false);
            BehaviourViewHolder vh = BehaviourViewHolder.create(rl);

            vh.vTxtEditor.setText(tc.editor);
            vh.vTxtNote.setText(tc.comment);

            // The raw timestamp is turned into display text by Helpers.formatTimestamp and shown
            // in the description field.
            vh.vTxtDescription.setText(Helpers.formatTimestamp(tc.timestamp));

            // Stars fill from the left up to the rate. For example, rate 3 gives stars 1 to 3 on
            // and 4 to 5 off. A rate of 0 or less shows all off, and anything above 5 shows all
            // on.
            vh.vImgStar1.setImageResource(tc.rate >= 1 ? R.drawable.star_on : R.drawable.star_off);
            vh.vImgStar2.setImageResource(tc.rate >= 2 ? R.drawable.star_on : R.drawable.star_off);
            vh.vImgStar3.setImageResource(tc.rate >= 3 ? R.drawable.star_on : R.drawable.star_off);
            vh.vImgStar4.setImageResource(tc.rate >= 4 ? R.drawable.star_on : R.drawable.star_off);
            vh.vImgStar5.setImageResource(tc.rate >= 5 ? R.drawable.star_on : R.drawable.star_off);

            vLayoutBehaviours.addView(rl);
        }
    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vImgAvatar = (ImageView) rootView.findViewById(R.id.imgAvatar);
        vTxtChildName = (TextView) rootView.findViewById(R.id.txtChildName);
        vSpnChild = (Spinner) rootView.findViewById(R.id.spnChild);
        vTxtClassName = (TextView) rootView.findViewById(R.id.txtClassName);
        vLayoutBehaviours = (LinearLayout) rootView.findViewById(R.id.layoutBehaviours);
    }

    /**
     * Holds the looked-up child views of one inflated comment row, so each row is searched only
     * once.
     */
    private static class BehaviourViewHolder {
        public final ImageView vImgAvatar;
        public final ImageView vImgStar1;
        public final ImageView vImgStar2;
        public final ImageView vImgStar3;
        public final ImageView vImgStar4;
        public final ImageView vImgStar5;
        public final TextView vTxtEditor;
        public final TextView vTxtNote;
        public final TextView vTxtDescription;

        private BehaviourViewHolder(ImageView vImgAvatar, ImageView vImgStar1, ImageView vImgStar2, ImageView vImgStar3, ImageView vImgStar4, ImageView vImgStar5, TextView vTxtEditor, TextView vTxtNote, TextView vTxtDescription) {
            this.vImgAvatar = vImgAvatar;
            this.vImgStar1 = vImgStar1;
            this.vImgStar2 = vImgStar2;
            this.vImgStar3 = vImgStar3;
            this.vImgStar4 = vImgStar4;
            this.vImgStar5 = vImgStar5;
            this.vTxtEditor = vTxtEditor;
            this.vTxtNote = vTxtNote;
            this.vTxtDescription = vTxtDescription;
        }

        /**
         * Looks up every field by id inside the given row, so it must receive a view inflated from
         * listitem_behaviour.
         */
        public static BehaviourViewHolder create(RelativeLayout rootView) {
            ImageView vImgAvatar = (ImageView) rootView.findViewById(R.id.imgAvatar);
            ImageView vImgStar1 = (ImageView) rootView.findViewById(R.id.imgStar1);
            ImageView vImgStar2 = (ImageView) rootView.findViewById(R.id.imgStar2);
            ImageView vImgStar3 = (ImageView) rootView.findViewById(R.id.imgStar3);
            ImageView vImgStar4 = (ImageView) rootView.findViewById(R.id.imgStar4);
            ImageView vImgStar5 = (ImageView) rootView.findViewById(R.id.imgStar5);
            TextView vTxtEditor = (TextView) rootView.findViewById(R.id.txtEditor);
            TextView vTxtNote = (TextView) rootView.findViewById(R.id.txtNote);
            TextView vTxtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
            return new BehaviourViewHolder(vImgAvatar, vImgStar1, vImgStar2, vImgStar3, vImgStar4, vImgStar5, vTxtEditor, vTxtNote, vTxtDescription);
        }
    }
}
