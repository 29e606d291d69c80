/*
 * Shows practice plans from two sources in one list: local PracticePlan rows from the DAO come
 * first, then Parse "practicePlan" objects ordered by rank. onViewCreated reads the Parse local
 * datastore first. If that read fails or is empty, it queries the server, pins the results locally
 * and then shows them. showParseObjects keeps the Parse objects in mRemotePracticePlans and
 * rebuilds the adapter. The add dialog can therefore rebuild the same combined list after
 * inserting a new local plan without querying Parse again. Tapping a row stores the selection in
 * shared fields on the application object and opens the matching detail fragment inside the parent
 * container.
 */
package com.welnetec.BPP.V2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.ui.adapters.ArrayListAdapter;
import com.welnetec.BPP.V2.ui.viewbinders.PracticePlanBinder;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class PracticePlanFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ImageButton ibMenu;
    ListView lvPracticePlans;

    /**
     * Holds Object because the list mixes PracticePlan and ParseObject rows; onItemClick tells
     * them apart with instanceof.
     */
    ArrayListAdapter<Object> mAdapter;
    /**
     * Set each time the add dialog opens, so the text watcher toggles the button of the dialog
     * currently shown.
     */
    private View positiveAction;
    private EditText edtName;

    /**
     * The Parse plans last passed to showParseObjects. They are reused when a local plan is added
     * and when the server query fails, so those paths need no new Parse query.
     */
    List<ParseObject> mRemotePracticePlans = new ArrayList<ParseObject>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_practice_plan, container, false);

        lvPracticePlans = (ListView) rootView.findViewById(R.id.lvPracticePlans);
        lvPracticePlans.setOnItemClickListener(this);

        ibMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
        // The host must be a HomeActivity for the drawer cast to work.
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).openDrawer();
            }
        });

        ImageButton ibActionAdd = (ImageButton) rootView.findViewById(R.id.ibActionAdd);
        ibActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title("New Practice")
                        .titleGravity(GravityEnum.CENTER)
                        .customView(R.layout.popup_add_practice_plan, true)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                                // The name is saved untrimmed; OK is only enabled when the trimmed
                                // text is non-empty, so "  Drills " is stored with its spaces.
                                PracticePlan practicePlan = new PracticePlan(null, edtName.getText().toString(), "", "");
                                Blueprint.getSharedApplication().getPracticePlanDao().insert(practicePlan);

                                // The remote load may not have created the adapter yet
                                if (mAdapter == null) {
                                    mAdapter = new ArrayListAdapter<Object>(getActivity(), new PracticePlanBinder(getActivity()));
                                    lvPracticePlans.setAdapter(mAdapter);
                                }

                                // The local list is re-read from the DAO so the plan just inserted
                                // appears, and it is placed ahead of the cached Parse plans.
                                mAdapter.clearList();
                                List<Object> objectList = new ArrayList<>();

                                List<PracticePlan> localList = Blueprint.getSharedApplication().getPracticePlanDao().queryBuilder().list();
                                objectList.addAll(localList);
                                objectList.addAll(mRemotePracticePlans);

                                mAdapter.addAll(objectList);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        }).build();

                // The button is captured before the watcher is attached, so the watcher can enable
                // or disable it as the user types.
                positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

                //noinspection ConstantConditions
                edtName = (EditText) dialog.getCustomView().findViewById(R.id.edtName);
                edtName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Do nothing...
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Example: "   " trims to length 0 and keeps OK disabled, while "A"
                        // enables it.
                        positiveAction.setEnabled(s.toString().trim().length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Do nothing...
                    }
                });

                dialog.show();
                // This runs after show(), so the dialog opens with OK disabled and an empty name
                // cannot be confirmed.
                positiveAction.setEnabled(false); // disabled by default

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_practice_plan);
        setBackVisbility(false);
        ((HomeActivity) getActivity()).getSupportActionBar().hide();

        loadingStarted();
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("practicePlan");
        parseQuery.orderByAscending("rank");

        Log.i("parse-start", "Entering findInBackground - "
                + new Throwable().getStackTrace()[0].getFileName() + " - "
                + new Throwable().getStackTrace()[0].getLineNumber());

        // Only this first query reads the local datastore; the fallback query inside the callback
        // goes to the server.
        parseQuery.fromLocalDatastore();
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> localObjects, ParseException e) {
                // First time run the local datastore will not have data
                if (e == null && localObjects.size() != 0) {
                    loadingFinished();
                    showParseObjects(localObjects);
                } else {
                    ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("practicePlan");
                    parseQuery.orderByAscending("rank");
                    parseQuery.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> remoteObjects, ParseException e) {
                            if (e == null) {
                                // Pinning stores the server results in the local datastore, so the
                                // next visit can be served by the local query. The list is shown
                                // in the pin callback whether or not pinning failed, since its
                                // error is not checked.
                                ParseObject.pinAllInBackground(remoteObjects, new SaveCallback() {
                                    public void done(ParseException e) {
                                        loadingFinished();
                                        showParseObjects(remoteObjects);
                                    }

                                });
                            } else {
                                // On network failure the local plans show, with the server
                                // plans this screen held before, if any.
                                loadingFinished();
                                // A copy is passed because showParseObjects clears
                                // mRemotePracticePlans before adding; passing the field itself
                                // would empty it and drop the cached plans.
                                showParseObjects(new ArrayList<ParseObject>(mRemotePracticePlans));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A new adapter is built on every call, so rows from an earlier adapter are never kept.
     */
    private void showParseObjects(List<ParseObject> parseObjects) {
        // Replaces the cache wholesale, so it holds exactly the Parse plans shown now.
        mRemotePracticePlans.clear();
        mRemotePracticePlans.addAll(parseObjects);

        List<Object> objectList = new ArrayList<>();

        List<PracticePlan> localList = Blueprint.getSharedApplication().getPracticePlanDao().queryBuilder().list();
        objectList.addAll(localList);
        objectList.addAll(mRemotePracticePlans);

        mAdapter = new ArrayListAdapter<Object>(getActivity(), new PracticePlanBinder(getActivity()));
        mAdapter.addAll(objectList);
        lvPracticePlans.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item leaves the click ignored.
        Object object = mAdapter.getItemFromList(position);
        if (object != null) {
            if (object instanceof ParseObject) {
                // A Parse plan is handed over only through these shared application fields. The
                // drill text is reset to empty so a previously opened local plan's drills do not
                // carry over.
                Blueprint.getSharedApplication().tempParseObject = (ParseObject) object;
                Blueprint.getSharedApplication().aryDrillText = "";

                PracticePlanDetailFragment fragment = new PracticePlanDetailFragment();
                ((PracticeContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
            else if (object instanceof PracticePlan) {
                PracticePlan practicePlan = (PracticePlan) object;
                // A local plan's drill text goes into the shared field, and tempParseObject is
                // cleared so the detail screen cannot pick up an earlier Parse selection.
                Blueprint.getSharedApplication().aryDrillText = practicePlan.getDrills();

                Bundle b = new Bundle();
                // Unlike the Parse branch, a local plan is also passed as a serialized argument
                // under "LocalPracticePlan".
                b.putSerializable("LocalPracticePlan", practicePlan);

                Blueprint.getSharedApplication().tempParseObject = null;

                LocalPracticePlanDetailFragment fragment = new LocalPracticePlanDetailFragment();
                fragment.setArguments(b);
                ((PracticeContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
        }
    }
}
