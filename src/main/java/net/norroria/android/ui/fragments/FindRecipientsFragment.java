/*
 * Lets the user pick message recipients from a grid of person boxes, filtered by person type and,
 * for parents and students, by class. Picking a category or class sends a listPersons request
 * through one shared handler. Whether it succeeds or fails, populatePicker then reads the matching
 * persons from Controllers.persons and lays them out four per table row. Tapping a box toggles
 * that person in mSelectedPersons. The OK action hands a copy of the selection to the registered
 * callbacks and pops the fragment.
 */
package net.norroria.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import net.norroria.android.R;
import net.norroria.android.controller.Controllers;
import net.norroria.android.json.JsonResponseHandler;
import net.norroria.android.json.model.JsonRequests;
import net.norroria.android.json.model.response.ListPersonsResponse;
import net.norroria.android.model.ChildClass;
import net.norroria.android.model.Person;
import net.norroria.android.model.PersonType;
import net.norroria.android.ui.BaseFragment;
import net.norroria.android.ui.UIHelper;

public class FindRecipientsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Receives the final selection when OK is pressed. It gets a copy, so it may keep or change
     * the set freely.
     */
    public interface FindRecipientsCallbacks {
        public void recipientsSelected(Set<Person> selectedRecipients);
    }

    /**
     * Arguments key for the ids of persons that start out selected.
     */
    private static final String EXTRA_SELECTED_PERSONS = "selected_persons";
    /**
     * Number of boxes per table row. A short last row is padded with empty views to this count.
     */
    private static final int RECIPIENTS_PER_ROW = 4;

    private Spinner vSpnCategory;
    private TableRow vRowClass;
    private Spinner vSpnClass;
    private TextView vTxtEmpty;
    private TableLayout vLayoutRecipientPicker;

    private LinearLayout vLayoutStatus;
    private TextView vTxtStatusMessage;

    private LayoutInflater mInflater;
    private FindRecipientsCallbacks mCallbacks;
    private JsonResponseHandler<ListPersonsResponse> mResponseHandler;
    private PersonType[] mCategories;
    private ChildClass[] mClasses;
    private ArrayAdapter<PersonType> mCategoryAdapter;
    private ArrayAdapter<ChildClass> mClassAdapter;
    /**
     * Set by categorySelected before any request. populatePicker relies on it being non-null.
     */
    private PersonType mCurrentType;
    /**
     * Null means the current type is not filtered by class.
     */
    private ChildClass mCurrentClass = null;
    /**
     * Selection state for the whole fragment. It survives category and class changes, so persons
     * picked in one list stay picked when another list is shown.
     */
    private Set<Person> mSelectedPersons;

    public static FindRecipientsFragment newInstance() {
        return new FindRecipientsFragment();
    }

    /**
     * Only the ids go into the Bundle. onCreate resolves them back to Person objects through
     * Controllers.persons.
     */
    public static FindRecipientsFragment newInstance(Set<Person> selectedPersons) {
        FindRecipientsFragment fragment = new FindRecipientsFragment();
        Bundle b = new Bundle();

        // The array is sized to the set, so every person fills exactly one slot.
        int[] ids = new int[selectedPersons.size()];
        int index = 0;
        for (Person p : selectedPersons) {
            ids[index++] = p.id;
        }
        b.putIntArray(EXTRA_SELECTED_PERSONS, ids);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPersons = new HashSet<>();
        Bundle args = getArguments();
        // Plain newInstance() has no arguments, so the selection then starts empty.
        int[] selectedIds = args != null ? args.getIntArray(EXTRA_SELECTED_PERSONS) : null;
        if (selectedIds != null) {
            mSelectedPersons.addAll(Controllers.persons.getFromIdArray(selectedIds));
        }

        setTitle(R.string.title_find_recipients);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_recipients, container, false);
        findViews(rootView);
        findProgressViews(rootView);
        init();
        return rootView;
    }

    @Override
    public void OnCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.find_recipients, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_ok) {
            if (mCallbacks != null) {
                // A copy is passed, so any later toggles in this fragment cannot change what the
                // callback received.
                mCallbacks.recipientsSelected(new HashSet<>(mSelectedPersons));
            }
            popFragment();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setCallbacks(FindRecipientsCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    private void init() {
        mCategories = PersonType.getAll(mActivity);
        // Arrays back both adapters, so a spinner position indexes the matching array directly in
        // onItemSelected.
        mClasses = Controllers.childClasses.getAll().toArray(new ChildClass[0]);
        vSpnCategory.setOnItemSelectedListener(this);
        vSpnClass.setOnItemSelectedListener(this);
        mInflater = LayoutInflater.from(mActivity);

        mCategoryAdapter = new ArrayAdapter<PersonType>(mActivity, android.R.layout.simple_spinner_item, android.R.id.text1, mCategories);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mClassAdapter = new ArrayAdapter<ChildClass>(mActivity, android.R.layout.simple_spinner_item, android.R.id.text1, mClasses);
        mClassAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Only the category spinner gets its adapter now. The class adapter is attached in
        // categorySelected when a class is needed.
        vSpnCategory.setAdapter(mCategoryAdapter);

        // One handler serves both request paths. OnStart hides the empty text and the picker, and
        // both outcomes redraw from Controllers.persons rather than from the response.
        mResponseHandler = new JsonResponseHandler<ListPersonsResponse>(ListPersonsResponse.class) {
            @Override
            public void OnFailure(String error, Throwable tr) {
                populatePicker();
            }

            @Override
            public void OnSuccess(ListPersonsResponse response) {
                populatePicker();
            }

            @Override
            public void OnStart() {
                UIHelper.showProgress(true, vLayoutRecipientPicker, vLayoutStatus);
                vTxtEmpty.setVisibility(View.GONE);
                vLayoutRecipientPicker.setVisibility(View.GONE);
            }

            @Override
            public void OnFinish() {
                UIHelper.showProgress(false, vLayoutRecipientPicker, vLayoutStatus);
            }
        };
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == vSpnCategory) {
            // Selecting a category may replace the class spinner's adapter, which leads to a class
            // selection and a class-filtered request.
            categorySelected(mCategories[position]);
            return;
        }

        if (parent == vSpnClass) {
            classSelected(mClasses[position]);
            return;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void categorySelected(PersonType pt) {
        mCurrentType = pt;
        // parents and students are listed per class
        boolean needsClass = pt.getId() == Person.TYPE_PARENT || pt.getId() == Person.TYPE_STUDENT;
        if (needsClass) {
            vSpnClass.setAdapter(mClassAdapter);
            vRowClass.setVisibility(View.VISIBLE);
        } else {
            // Removing the adapter and clearing mCurrentClass makes the request and populatePicker
            // query by type alone.
            vSpnClass.setAdapter(null);
            vRowClass.setVisibility(View.GONE);
            mCurrentClass = null;

            JsonRequests.listPersons(mActivity, mCurrentType.getId(), null, mResponseHandler);
        }
    }

    private void classSelected(ChildClass cls) {
        mCurrentClass = cls;
        // Relies on mCurrentType having been set by an earlier category selection.
        JsonRequests.listPersons(mActivity, mCurrentType.getId(), mCurrentClass.id, mResponseHandler);
    }

    private void populatePicker() {
        // Old boxes are removed first, so every redraw starts from an empty table.
        vLayoutRecipientPicker.removeAllViews();
        Person[] persons = Controllers.persons.getPersonsOfTypeAndClass(mCurrentType, mCurrentClass);
        boolean empty = persons.length == 0;

        vTxtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        vLayoutRecipientPicker.setVisibility(empty ? View.GONE : View.VISIBLE);
        if(empty) {
            return;
        }

        TableRow row = null;
        ViewGroup.MarginLayoutParams mlp = null;
        for (int i = 0; i < persons.length; i++) {
            // Starts a new row on indexes 0, 4, 8 and so on, so each row holds four boxes.
            if (i % RECIPIENTS_PER_ROW == 0) {
                row = createTableRow();
                vLayoutRecipientPicker.addView(row);
            }

            TextView txt = addSelectableTextView(persons[i], row);
            // Margins of the first inflated box are kept, so filler views match the spacing of
            // real boxes.
            if(mlp == null) {
                mlp = (ViewGroup.MarginLayoutParams)txt.getLayoutParams();
            }

            if(i == persons.length - 1) {
                // Pads the last row to full width. For example, 6 persons end at i = 5, giving 4 -
                // (6 % 4) = 2 fillers. With 8 persons the formula gives 4, which is reset to 0
                // because that row is already full.
                int missingViews = RECIPIENTS_PER_ROW - ((i+1) % RECIPIENTS_PER_ROW);
                if(missingViews == RECIPIENTS_PER_ROW) {
                    missingViews = 0;
                }
                for(int j = 0; j < missingViews; j++) {
                    View child = new View(mActivity);
                    TableRow.LayoutParams lp = new TableRow.LayoutParams();
                    // Width 0 with weight 1 splits each row into equal columns, so filler views
                    // take the same space as boxes.
                    lp.weight = 1.0f;
                    lp.width = 0;
                    lp.bottomMargin = mlp.bottomMargin;
                    lp.leftMargin = mlp.leftMargin;
                    lp.rightMargin = mlp.rightMargin;
                    lp.topMargin = mlp.topMargin;
                    child.setLayoutParams(lp);
                    row.addView(child);
                }
            }
        }
    }

    private TableRow createTableRow() {
        TableRow row = new TableRow(mActivity);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams();
        row.setLayoutParams(lp);
        // Baseline alignment is turned off for the row of recipient boxes.
        row.setBaselineAligned(false);
        return row;
    }

    private TextView addSelectableTextView(Person person, TableRow row) {
        TextView txt = (TextView)mInflater.inflate(R.layout.view_recipient_box, row, false);
        txt.setText(person.toStringWithLineBreak());
        txt.setTag(person);
        txt.setSelected(false);
        txt.setOnClickListener(this);
        // The box starts highlighted when the person is already in mSelectedPersons. The match
        // depends on Person's equals and hashCode.
        txt.setSelected(mSelectedPersons.contains(person));
        row.addView(txt);

        return txt;
    }

    @Override
    public void onClick(View v) {
        // Only recipient boxes carry a Person tag. Each tap flips membership and the highlight
        // together, keeping them in step.
        if (v instanceof TextView) {
            Person p = (Person) v.getTag();
            if (mSelectedPersons.contains(p)) {
                mSelectedPersons.remove(p);
                v.setSelected(false);
            } else {
                mSelectedPersons.add(p);
                v.setSelected(true);
            }
        }
    }

    private void findProgressViews(View rootView) {
        vLayoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
        vTxtStatusMessage = (TextView) rootView.findViewById(R.id.txtStatusMessage);
    }

    private void findViews(View rootView) {
        vSpnCategory = (Spinner) rootView.findViewById(R.id.spnCategory);
        vRowClass = (TableRow) rootView.findViewById(R.id.rowClass);
        vSpnClass = (Spinner) rootView.findViewById(R.id.spnClass);
        vTxtEmpty = (TextView) rootView.findViewById(R.id.txtEmpty);
        vLayoutRecipientPicker = (TableLayout) rootView.findViewById(R.id.layoutRecipientPicker);
    }
}
