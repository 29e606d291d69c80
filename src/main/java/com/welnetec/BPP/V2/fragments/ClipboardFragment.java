/*
 * Hosts a drawing clipboard with controls for field image, colour, shape and line type, plus
 * saving and loading named clipboards, undo, erase and sharing as a JPEG. The four settings are
 * kept as small int codes, and each refresh method maps one code to a button icon and a
 * DrawingView setting; refreshClipboard applies all four. onViewCreated restores the codes and
 * shapes from a JSON string that onDestroyView writes under the key temp_clipboard, so the drawing
 * survives the view being rebuilt. Every click except the menu button is gated on the pro status
 * from HomeActivity, and non-pro users get the upgrade dialog from onLock. A posted
 * ProductPurchaseEvent for the upgrade product id hides the lock image.
 */
package com.welnetec.BPP.V2.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.common.base.Strings;
import com.welnetec.BPP.V2.Blueprint;
import com.welnetec.BPP.V2.HomeActivity;
import com.welnetec.BPP.V2.R;
import com.welnetec.BPP.V2.events.ProductPurchaseEvent;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.ui.clipboard.DrawingView;
import com.welnetec.BPP.V2.ui.clipboard.Line;
import com.welnetec.BPP.V2.ui.clipboard.Shape;
import com.welnetec.BPP.V2.utils.LogUtil;
import com.welnetec.BPP.V2.utils.SharePref;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives every setting the refresh methods push, and is the target of save, load, undo and
     * erase.
     */
    DrawingView mDrawingView;

    /**
     * Bound in onCreateView; each sends its clicks to onClick, where the view id picks the action.
     */
    ImageButton btnSelectField;
    ImageButton btnSelectColor;
    ImageButton btnSelectClipboard;
    ImageButton btnSelectShape;
    ImageButton btnSave;
    ImageButton btnUndo;
    ImageButton btnErase;
    ImageButton btnShare;
    ImageButton btnMenu;

    /**
     * Lock overlay; hidden in onViewCreated for pro users, or in onEvent once the upgrade product
     * id arrives.
     */
    private ImageView ivLockClipboard;
    ImageView ivField;
    /**
     * Pane captured as one bitmap by the share action.
     */
    RelativeLayout rltDrawingPane;

    private int mField = 0;     // 0: 20 / 1 : 50
    private int mColor = 0; // 0: black / 1: red
    private int mShape = 0; //0 : line / 1 : circle / 2 : cross
    /**
     * Line style code: 0 solid, 1 dotted, 2 solid with arrow, 3 dotted with arrow; refreshLineType
     * resets any other value to 0.
     */
    private int mLineType = 0;

    /**
     * edtName and positiveAction are replaced each time the save dialog is built, and are read by
     * that dialog's callbacks.
     */
    private EditText edtName;

    private View positiveAction;

    /**
     * Preselected row in the load dialog; keeps the last chosen position in the saved name list
     * between openings.
     */
    private int selectedClipboardIndex = 0;

    /**
     * Store listing for the upgrade product; filled by the thread in setupIAP or lazily by onLock,
     * and null until one of them gets a result.
     */
    private SkuDetails skuDetails;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds each control and routes all their clicks, the lock image included, to onClick; the
        // settings are applied later in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_clipboard, container, false);

        ivLockClipboard = (ImageView)rootView.findViewById(R.id.ivLockClipboard);
        ivLockClipboard.setOnClickListener(this);

        btnSelectField = (ImageButton) rootView.findViewById(R.id.btnSelectField);
        btnSelectField.setOnClickListener(this);

        btnSelectColor = (ImageButton) rootView.findViewById(R.id.btnSelectColor);
        btnSelectColor.setOnClickListener(this);

        btnSelectShape = (ImageButton) rootView.findViewById(R.id.btnSelectShape);
        btnSelectShape.setOnClickListener(this);

        btnSelectClipboard = (ImageButton) rootView.findViewById(R.id.btnSelectClipboard);
        btnSelectClipboard.setOnClickListener(this);

        btnSave = (ImageButton) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnUndo = (ImageButton) rootView.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(this);

        btnErase = (ImageButton) rootView.findViewById(R.id.btnErase);
        btnErase.setOnClickListener(this);

        btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        btnMenu = (ImageButton) rootView.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(this);

        mDrawingView = (DrawingView) rootView.findViewById(R.id.drawingView);

        ivField = (ImageView) rootView.findViewById(R.id.ivField);

        rltDrawingPane = (RelativeLayout) rootView.findViewById(R.id.lrtDrawingPane);

        return rootView;
    }

    /**
     * Fetches the upgrade listing off the UI thread so onLock can use it later, and registers for
     * EventBus events; onDestroyView unregisters, so each view creation pairs one register with
     * one unregister.
     */
    private void setupIAP(){
        new Thread( new Runnable() {
            @Override
            public void run() {
                skuDetails = getHomeActivity().getBp().getPurchaseListingDetails("com.blueprint.baseball.upgrade_to_pro");
            }
        }).start();
        EventBus.getDefault().register(this);
    }

    /**
     * Called by EventBus for each posted ProductPurchaseEvent; only the upgrade product id hides
     * the lock, and other ids are only logged.
     */
    public void onEvent(ProductPurchaseEvent event){
        LogUtil.i(BILLING_TAG, "Product to product with id : "+event.getProductId());
        if(event.getProductId().equals("com.blueprint.baseball.upgrade_to_pro")){
            ivLockClipboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeActivity)getActivity()).getSupportActionBar().hide();
        setTitle("");
        setBackVisbility(false);
        setupIAP();

        if(getHomeActivity().isProUser()){
            ivLockClipboard.setVisibility(View.GONE);
        }

        // Restores the state written by onDestroyView, e.g.
        // {"Color":1,"Shape":2,"Field":1,"LineType":3,"Shapes":"[...]"} gives red, cross, the
        // second field image and dotted lines with arrows.
        String tempClipboard = SharePref.getString(getActivity(), "temp_clipboard", "");
        if(!Strings.isNullOrEmpty(tempClipboard)) {
            try {
                JSONObject object = new JSONObject(tempClipboard);
                // Field is read with optInt and a default of 0, so a state without that key still
                // loads; Color, Shape and LineType use getInt and throw if absent.
                mField = object.optInt("Field", 0);
                mColor = object.getInt("Color");
                mShape = object.getInt("Shape");
                mLineType = object.getInt("LineType");
                // Shapes was stored as the string form of a JSON array, so it is read as a string
                // and parsed a second time.
                String shapes = object.getString("Shapes");
                JSONArray array = new JSONArray(shapes);

                mDrawingView.loadClipboard(array);
            } catch (JSONException e) {
                mField = 0;
                mColor = 0;
                mShape = 0;
                mLineType = 0;
            }
        }else {
            mField = 0;
            mColor = 0;
            mShape = 0;
            mLineType = 0;
        }

        // Runs on every path, so the icons and DrawingView match the restored or default codes.
        refreshClipboard();
    }

    /**
     * Shows the field image for the current code and gives the toggle button the image of the
     * other one, e.g. code 0 shows ic_clipboard_20 with an ic_50 button.
     */
    private void refreshField() {
        if(mField == 0) {
            ivField.setImageResource(R.drawable.ic_clipboard_20);
            btnSelectField.setImageResource(R.drawable.ic_50);
        } else {
            ivField.setImageResource(R.drawable.ic_clipboard_50);
            btnSelectField.setImageResource(R.drawable.ic_20);
        }
    }

    /**
     * Code 0 means black and any other value red; the button icon and the DrawingView colour both
     * follow the code.
     */
    private void refreshColor() {
        if(mColor == 0) {
            btnSelectColor.setImageResource(R.drawable.ic_black);
            mDrawingView.setColor(Color.BLACK);
        } else {
            btnSelectColor.setImageResource(R.drawable.ic_red);
            mDrawingView.setColor(Color.RED);
        }
    }

    /**
     * Maps shape codes 0, 1 and 2 to line, circle and cross; any other code, such as a dialog row
     * past 2, falls back to line and is rewritten to 0.
     */
    private void refreshShape() {
        if(mShape == 0) {
            btnSelectShape.setImageResource(R.drawable.ic_pen);
            mDrawingView.setShapeType(Shape.ShapeType.Line);
        }
        else if (mShape == 1) {
            btnSelectShape.setImageResource(R.drawable.ic_circle);
            mDrawingView.setShapeType(Shape.ShapeType.Circle);
        } else if(mShape == 2) {
            btnSelectShape.setImageResource(R.drawable.ic_cross);
            mDrawingView.setShapeType(Shape.ShapeType.Cross);
        } else {
            btnSelectShape.setImageResource(R.drawable.ic_pen);
            mDrawingView.setShapeType(Shape.ShapeType.Line);
            mShape = 0;
        }
    }

    private void refreshLineType() {
        if(mLineType == 0) {
            mDrawingView.setLineType(Line.LineType.SOLID);
        }
        else if(mLineType == 1) {
            mDrawingView.setLineType(Line.LineType.DOTTED);
        }
        else if(mLineType == 2) {
            mDrawingView.setLineType(Line.LineType.SOLIDWITHARROW);
        }
        else if(mLineType == 3) {
            mDrawingView.setLineType(Line.LineType.DOTTEDWITHARROW);
        }
        else {
            mDrawingView.setLineType(Line.LineType.SOLID);
            mLineType = 0;
        }
    }

    /**
     * Applies all four codes to the icons and the DrawingView in one call.
     */
    private void refreshClipboard() {
        refreshField();
        refreshColor();
        refreshShape();
        refreshLineType();
    }

    @Override
    public void onClick(View v) {
        // btnMenu is handled before the pro check, so it works for every user; for non-pro users
        // any other id, the lock image included, ends in onLock here.
        int id = v.getId();
        if(id == R.id.btnMenu){
            ((HomeActivity)getActivity()).openDrawer();
            return;
        }else {
            if(!getHomeActivity().isProUser()){
                onLock();
                return;
            }
        }

        if(id == R.id.btnSelectField) {
            // Toggles between the two field codes: 0 becomes 1 and any other value becomes 0.
            if(mField == 0)
                mField = 1;
            else
                mField = 0;

            refreshField();
        }
        else if(id == R.id.btnSelectColor) {
            // The DrawingView picks the next colour, and the code is derived from its result:
            // Color.BLACK gives 0 and any other colour 1. refreshColor then sets that same colour
            // back on the view.
            int color = mDrawingView.switchColor();
            if(color == Color.BLACK) {
                mColor = 0;
            }
            else
                mColor = 1;

            refreshColor();
        }
        else if(id == R.id.btnSelectShape) {
            // The row index chosen in this dialog becomes mShape directly, so the order of
            // R.array.clipboard_shape_types must match the codes in refreshShape.
            new MaterialDialog.Builder(getActivity())
                    .title("Please choose drawing item")
                    .titleGravity(GravityEnum.CENTER)
                    .items(R.array.clipboard_shape_types)
                    .itemsGravity(GravityEnum.CENTER)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            LogUtil.d("Selected Index", String.valueOf(which));
                            mShape = which;
                            refreshShape();
                            // Only the line row opens a second dialog. Its row index becomes
                            // mLineType, so R.array.line_types must list solid, dotted, solid with
                            // arrow and dotted with arrow in that order.
                            if(which == 0) {
                                mDrawingView.setShapeType(Shape.ShapeType.Line);
                                new MaterialDialog.Builder(getActivity())
                                        .title("Please choose")
                                        .titleGravity(GravityEnum.CENTER)
                                        .items(R.array.line_types)
                                        .itemsGravity(GravityEnum.CENTER)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                LogUtil.d("Selected Index", String.valueOf(which));
                                                mLineType = which;
                                                refreshLineType();
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        }
        else if(id == R.id.btnSelectClipboard) {
            // The names are the keys of the saved clipboard map; nameArray fixes one order, so the
            // chosen row index maps back to a name.
            Set<String> names = SharePref.getClipboards(getActivity()).keySet();
            if(names.size() <= 0) {
                UIHelper.showToast(getActivity(), "There is not any saved clipboard.");
            }
            else {
                final String[] nameArray = names.toArray(new String[names.size()]);
                new MaterialDialog.Builder(getActivity())
                        .title("Choose clipboard")
                        .items(nameArray)
                        .itemsCallbackSingleChoice(selectedClipboardIndex, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The chosen index becomes the next preselected row, and the
                                // drawing saved under the name at that row is loaded into the
                                // view.
                                selectedClipboardIndex = which;
                                String selectedName = nameArray[which];

                                mDrawingView.loadClipboard(getActivity(), selectedName);
                                return false;
                            }
                        })
                        .positiveText("Choose")
                        .show();
            }
        }
        else if(id == R.id.btnSave) {
            // The dialog is built before show so its positive button and name field can be wired
            // first; the callback saves under the untrimmed text of edtName.
            MaterialDialog dialog =  new MaterialDialog.Builder(getActivity())
                    .title("Please enter the name of this clipboard")
                    .titleGravity(GravityEnum.CENTER)
                    .customView(R.layout.popup_add_clipboard, true)
                    .positiveText("OK")
                    .negativeText("Cancel")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            mDrawingView.saveClipboard(getActivity(), edtName.getText().toString());
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .build();

            positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
            edtName = (EditText) dialog.getCustomView().findViewById(R.id.edtName);

            edtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // OK is enabled only when the name has non-whitespace text, e.g. "  " keeps it
                    // disabled and " a " enables it.
                    positiveAction.setEnabled(s.toString().trim().length() > 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialog.show();

            //positive button stays disabled until a name is entered
            positiveAction.setEnabled(false);
        }
        else if(id == R.id.btnUndo) {
            mDrawingView.undo();
        }
        else if(id == R.id.btnErase) {
            // Erases only after confirmation; the negative button leaves the drawing unchanged.
            UIHelper.showMessageDialogWithCallback(getActivity(), "Erase All?", "OK", "NO", new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    mDrawingView.reset();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });

        }
        else if(id == R.id.btnShare) {
            // The drawing cache is turned on only for the capture, and the full width and height
            // of the pane are cut from it into shareBitmap before it is turned off.
            rltDrawingPane.setDrawingCacheEnabled(true);
            Bitmap shareBitmap = Bitmap.createBitmap(rltDrawingPane.getDrawingCache(), 0, 0, rltDrawingPane.getWidth(), rltDrawingPane.getHeight());
            rltDrawingPane.setDrawingCacheEnabled(false);

            // A null capture stops the share with a toast before any file is written.
            if(shareBitmap == null) {
                UIHelper.showToast(getActivity(), "Failed to share. Please try again");
            }
            else {
                // Writes to the external storage root under the current time in milliseconds, so
                // each share gets a new file name.
                String f = Environment.getExternalStorageDirectory() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
                File file = new File(f);

                try (OutputStream fout = new FileOutputStream(file)) {
                    // JPEG quality is 90 of 100. The stream is closed on failure too.
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                    return;
                } catch (IOException e) {
                    UIHelper.showToast(getActivity(), "Failed to share. Please try again");
                    return;
                }

                // Attaches the file as a file Uri with read permission granted; the caption takes
                // the contact URL of the app with "/contact/" removed.
                Uri clipboardUri = Uri.fromFile(file);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out this diagram I created on " + Blueprint.getSharedApplication().getAppStructure().getContactUrl().replace("/contact/", ""));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, clipboardUri);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        } else if (id == R.id.ivLockClipboard){
            onLock();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Writes the keys that onViewCreated reads back; a JSONException here skips the save and
        // leaves the previous temp_clipboard value in place.
        JSONObject object = new JSONObject();
        try {
            object.put("Color", mColor);
            object.put("Shape", mShape);
            object.put("Field", mField);
            object.put("LineType", mLineType);
            object.put("Shapes", mDrawingView.getShapes().toString());

            SharePref.putString(getActivity(), "temp_clipboard", object.toString());
        }catch (JSONException e){

        }

        // Pairs with the register call in setupIAP, so no events reach this fragment after its
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    private void onLock(){
        // Falls back to a direct fetch when the thread from setupIAP has not filled skuDetails yet
        // or got no result.
        if(skuDetails == null){
            skuDetails = getHomeActivity().getBp().getPurchaseListingDetails("com.blueprint.baseball.upgrade_to_pro");
        }

        // With a listing, asks the user to confirm with its title and price text, and OK starts
        // the purchase of the upgrade product through getHomeActivity().getBp(); without a
        // listing, a toast reports the product as unavailable.
        if(skuDetails != null){
            UIHelper.showMessageDialogWithCallback(getActivity(), "Upgrade to PRO",
                    String.format("Unlock \"%s\" for %s?", skuDetails.title, skuDetails.priceText), "OK", "Cancel", new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            getHomeActivity().getBp().purchase(getHomeActivity(), "com.blueprint.baseball.upgrade_to_pro");
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    });
        } else {
            UIHelper.showToast(getActivity(), "Product unavailable");
        }

    }
}
