/*
 * Builds the screen for writing a report on one job from the application's shared job list, chosen
 * by an index passed in the launching intent. onCreate wires the views, fonts, job header and a
 * storage-permission prompt, and every button click goes through one onClick switch. Photos come
 * from the camera or a FishBun album picker. Their Uris and file paths are kept in two
 * index-aligned local lists, which are also assigned to base.arrays after each change. Occupancy
 * and PDF choices are toggled in a dialog and sent as "true"/"false" strings to ReportsService.
 * While the activity is resumed, a broadcast receiver turns each report status into a toast and a
 * notification.
 */
package com.priverix.polocpi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sangcomz.fishbun.FishBun;
import com.priverix.polocpi.helpers.CustomPicassoAdapter;
import com.priverix.polocpi.services.ReportsService;
import com.priverix.polocpi.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity is the single click listener for all six buttons, and onClick tells them apart by
 * view id.
 */
public class InsertReport extends Activity implements View.OnClickListener {

    // this is the activity that is used to send a report with just a text file,
    // if it needs to be an occupancy report - also the built in instructions button
    private NotificationManager notificationManager;
    private static final int CAMERA_REQUEST = 345, ATTACH_REQUEST = 543; // request codes for the camera and the image picker results
    /**
     * Matched against the request code in onRequestPermissionsResult, so it must stay distinct
     * from the codes of any other permission request made by this activity.
     */
    private static final int PERMISSION_REQUEST_READ_STORAGE = 1;
    private Base base;
    private Uri imageUri;
    private ArrayList<Uri> addedImages; // the uris of the taken or attached images
    private ArrayList<String> addedImagePaths; // the file paths of the taken or attached images
    private Resources res; // resources to access strings.xml
    private TextView jobMatterI, ldosTextI, jobTextI;
    private LinearLayout inside;
    /**
     * Filled from the extra "position_job", or else "position". It indexes base.arrays.jobs for
     * the header and instructions and is passed on to the service.
     */
    private int position = -1; // position of the item in the array
    /**
     * Holds the typed comment while the text field shows the instructions. Submit reads it in that
     * mode.
     */
    private String savedText = ""; // to restore the text written in enter comment button
    private Button enterComment, instructions, submitReport, takePhoto, attachPhoto, occupancyPdf;
    private EditText enterCommentText; // layouts used in this activity
    private HorizontalScrollView imageHolder;
    /**
     * Value 1 means the field holds the user's comment and is editable; value 2 means it shows the
     * read-only instructions. onClick ignores taps on the button that is already active.
     */
    private int whichClicked = 1; // used to identify weather the first button or instructions button was clicked and lays the border accordingly

    /**
     * These are strings rather than booleans because they go straight into the service intent as
     * string extras. They are kept in step with the two clicker fields below.
     */
    private String occupancy = "false", pdfRequired = "false";

    /**
     * Each is 0 or 1 and outlives the dialog, so reopening the dialog shows the earlier choices.
     */
    private int occupancyClicker = 0, pdfClicker = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_report);
        setupTitleBar(); // bar and logo on top of screen
        // This must run before setupFonts and setupJobTexts, because both use fields and the job
        // position assigned here.
        setupViews();
        setupFonts();
        setupJobTexts(); // setup the texts above the screen
        setupStorageDialog(); // setup the dialog for storage permission
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same reverse slide as the action-bar home button, so both ways out look alike.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission argument means only senders holding that permission reach this receiver.
        // Registration lasts from onResume to onPause, so status broadcasts are only shown while
        // the screen is in front.
        registerReceiver(reportReceiver, new IntentFilter("com.polocpi.REPORT_SENT"), "com.priverix.polocpi.permission.REPORT_SENT", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(reportReceiver);
    }

    private void setupJobTexts() {
        jobMatterI.setText(base.arrays.jobs.get(position).getMatter());
        // A null and an empty last day of service both show the not_set string. Any other value is
        // shown as it is stored.
        if (base.arrays.jobs.get(position).getLastDayOfService() != null) {
            if (base.arrays.jobs.get(position).getLastDayOfService().equals("")) {
                ldosTextI.setText(res.getString(R.string.not_set));
            } else {
                ldosTextI.setText(base.arrays.jobs.get(position).getLastDayOfService());
            }
        } else {
            ldosTextI.setText(res.getString(R.string.not_set));
        }
        // The numeric job id is formatted with the device locale, so the digits follow that
        // locale's number format.
        jobTextI.setText(String.format(Locale.getDefault(), "%d",
                base.arrays.jobs.get(position).getJobId()));
    }

    /**
     * Switches back to comment mode. The text saved by setSecondChecked is restored, or the field
     * is cleared if nothing was saved.
     */
    private void setFirstChecked() {
        whichClicked = 1;
        enterComment.setBackgroundResource(R.drawable.enter_comment_pressed);  // change backgrounds when the layout is selected, together with the text color
        instructions.setBackgroundResource(R.drawable.instructions_default);
        if (!savedText.equals("")) { // the saved text
            enterCommentText.setText(savedText);
            // Puts the cursor after the restored text so typing continues at its end.
            enterCommentText.setSelection(enterCommentText.getText().length());
        } else {
            enterCommentText.setText(""); // blank value
        }
        enterCommentText.setEnabled(true); // enable the text for editing
    }

    private void setSecondChecked() {
        whichClicked = 2;
        instructions.setBackgroundResource(R.drawable.enter_comment_pressed); // change backgrounds when the layout is selected, together with the text color
        enterComment.setBackgroundResource(R.drawable.instructions_default);
        // This must happen before the field is overwritten with the instructions, or the typed
        // comment would be lost when switching back.
        savedText = enterCommentText.getText().toString(); // keep the value in the layout for switching between the 2 buttons
        enterCommentText.setText(stripHtmlEntities()); // put the instructions in the text
        enterCommentText.setEnabled(false); // disable the text for editing
    }

    /**
     * Turns the job's HTML instruction into plain text for display. For example, "<b>Lock</b> the
     * door" becomes "Lock the door". API 24 and up use the overload with a mode flag; older
     * versions only have the one-argument form.
     */
    private String stripHtmlEntities() {
        String instruction;
        instruction = base.arrays.jobs.get(position).getInstruction();
        if (Build.VERSION.SDK_INT >= 24) {
            instruction = Html.fromHtml(instruction, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            instruction = Html.fromHtml(instruction).toString();
        }
        return instruction;
    }

    private void setupFonts() {
        Base.setTypeFace(enterComment, true);
        Base.setTypeFace(instructions, true);
        Base.setTypeFace(takePhoto, true);
        Base.setTypeFace(attachPhoto, true);
        Base.setTypeFace(submitReport, true);
        Base.setTypeFace(occupancyPdf, true);
        Base.setTypeFace(enterCommentText, false);
    }

    private void setupViews() {
        res = getResources(); // get the resources, used for getting strings
        Bundle bundle = getIntent().getExtras(); // get the extras from the intent (from the previous activity)
        // The cast only works when the application class declared for the app is Base.
        base = (Base) getApplicationContext(); // the application instance
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        addedImages = new ArrayList<>();
        addedImagePaths = new ArrayList<>();
        // The shared image lists are replaced on every creation, so thumbnails from an earlier
        // report do not carry over.
        base.arrays.images = new ArrayList<>();
        base.arrays.imagePaths = new ArrayList<>();
        if (bundle != null) {
            // "position_job" wins when both keys are present. Bundle.getInt returns 0 for a
            // missing key, so a bundle with neither key selects job 0.
            if (bundle.containsKey("position_job")) {
                position = bundle.getInt("position_job");
            } else {
                position = bundle.getInt("position");
            }
        }

        jobMatterI = findViewById(R.id.jobMatterI);
        ldosTextI = findViewById(R.id.ldosTextI);
        jobTextI = findViewById(R.id.jobTextI);
        enterComment = findViewById(R.id.enterComment);
        instructions = findViewById(R.id.instructions);
        takePhoto = findViewById(R.id.takePhoto);
        attachPhoto = findViewById(R.id.attachPhoto);
        submitReport = findViewById(R.id.submitReport);
        enterCommentText = findViewById(R.id.writeInstructions);
        imageHolder = findViewById(R.id.imagesHolder);
        occupancyPdf = findViewById(R.id.occupancyPdf);
        inside = findViewById(R.id.inside);

        enterComment.setOnClickListener(this);
        instructions.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        attachPhoto.setOnClickListener(this);
        submitReport.setOnClickListener(this);
        occupancyPdf.setOnClickListener(this);

    }

    private void setupTitleBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true); // title bar title and logo

        // Looks up the platform's internal action-bar title id at runtime. getIdentifier returns 0
        // when it is not found, and the styling is then skipped.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android"); // find the system action bar title
        if (titleId > 0) {
            TextView titleView = findViewById(titleId);
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(20);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD); // change the type to bold
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insert_report, menu); // inflate menu xml from the id
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closes the screen with the same reverse animation as the back button.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) { // this is called from the onClick listener, just for switch
        switch (v.getId()) {
            case R.id.enterComment:
                if (whichClicked != 1) {
                    setFirstChecked();
                }
                break;
            case R.id.instructions:
                if (whichClicked != 2) {
                    setSecondChecked();
                }
                break;
            case R.id.takePhoto:
                if (checkIfStoragePermissionIsGranted()) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // This absolute path is what gets added to addedImagePaths when the camera
                    // returns RESULT_OK.
                    outputFile = Utils.getOutputMediaFile().getAbsolutePath();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        imageUri = Uri.fromFile(Utils.getOutputMediaFile());
                    } else {
                        imageUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider",
                                Utils.getOutputMediaFile());
                    }
                    // The grant flags let the camera app write the photo through the content Uri
                    // placed in EXTRA_OUTPUT.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST); // start for a result
                } else {
                    createPhotoDialog();
                }
                break;
            case R.id.attachPhoto:
                if (checkIfStoragePermissionIsGranted()) {
                    // Opens the album picker for 1 to 50 images, with no camera tile. Its result
                    // arrives in onActivityResult under ATTACH_REQUEST.
                    FishBun.with(this)
                            .setImageAdapter(new CustomPicassoAdapter())
                            .setIsUseDetailView(false)
                            .setMaxCount(50)
                            .setMinCount(1)
                            .setCamera(false)
                            .setActionBarTitle(getString(R.string.image_selection))
                            .setAllViewTitle(getString(R.string.all))
                            .setButtonInAlbumActivity(true)
                            .textOnNothingSelected(getString(R.string.nothing_selected))
                            .setRequestCode(ATTACH_REQUEST)
                            .startAlbum();
                } else {
                    createPhotoDialog();
                }
                break;
            case R.id.submitReport:
                // In comment mode the text field is read directly. In instructions mode the field
                // holds the job instructions, so savedText is sent instead.
                if (whichClicked == 1) { // use the text in the enterComment from here, check if it's blank
                    String comment = enterCommentText.getText().toString();
                    // Only an exactly empty string or a single space is rejected. "  " with two
                    // spaces, for example, is still sent.
                    if (!comment.equals("") && !comment.equals(" ")) {
                        sendReport(comment, pdfRequired, occupancy, UUID.randomUUID().toString()); // add an intent extra if it's an occupancy report or not
                    } else {
                        Utils.showToast(this, res.getString(R.string.enter_comment)); // if not use a toast
                    }
                } else {
                    if (savedText != null) { // user might have deleted the text
                        if (!savedText.equals("") && !savedText.equals(" ")) {
                            sendReport(savedText, pdfRequired, occupancy, UUID.randomUUID().toString()); // add an intent extra if it's an occupancy report or not
                        } else {
                            Utils.showToast(this, res.getString(R.string.enter_comment)); // if not use a toast
                        }
                    } else {
                        Utils.showToast(this, res.getString(R.string.enter_comment)); // if not use a toast
                    }
                }
                break;
            case R.id.occupancyPdf:
                setOccupancyPdfDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only the job position, the comment text and the two flag strings go into the intent. The
     * activity finishes right after the service is started.
     */
    private void sendReport(String comment, String pdfRequired, String occupancy, String id) {
        Intent reportService = new Intent(this, ReportsService.class);
        reportService.putExtra("position", position);
        reportService.putExtra("report_content", comment);
        reportService.putExtra("occupancy_report", occupancy);
        reportService.putExtra("pdf_required", pdfRequired);
        startService(reportService);
        finish();
    }

    /**
     * Rebuilds the whole thumbnail strip from addedImages each time. Each thumbnail's list index
     * is stored as its id and tag, so the click handlers know which image was touched.
     */
    private void showImageUri() {
        inside.removeAllViews();
        if (addedImages.size() != 0) {
            for (int i = 0; i < addedImages.size(); i++) {
                // The helper returns either a String path or a Uri, and each is loaded by Ion with
                // a placeholder. Any other return type leaves the ImageView without an image.
                Object object = Utils.getPathAllPlatformsWithObject(addedImages.get(i), this);
                // Each thumbnail is 10 px shorter than the strip and 7 px apart from the one
                // before. setAdjustViewBounds lets the width follow the image's aspect ratio.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHolder.getHeight() - 10);
                params.leftMargin = 7;
                ImageView imageView = new ImageView(this);
                imageView.setId(i);
                imageView.setTag(i);
                if (object instanceof String) {
                    Ion.with(imageView)
                            .placeholder(R.drawable.def)
                            .load((String) object);
                } else if (object instanceof Uri) {
                    Ion.with(imageView)
                            .placeholder(R.drawable.def)
                            .load(((Uri) object).getPath());
                }
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the index at build time. It stays correct because the strip
                        // is rebuilt after every change to the list.
                        int pos = (int) v.getTag();
                        showFullScreenImage(pos);
                    }
                });
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = (int) v.getTag();
                        createAlertDialog(InsertReport.this, res.getString(R.string.image_deletion), res.getString(R.string.image_deletion_description), pos);
                        return true;
                    }
                });
                inside.addView(imageView, params);
            }
        }
    }

    /**
     * Removes the same index from both lists, so Uris and paths stay aligned. A position outside
     * the list matches no i and changes nothing. Example: with size 3 and position 1, i=3 does not
     * match, i=2 matches, and index 1 is removed. Once the lists have been assigned to
     * base.arrays, this also changes the lists held there, because they are the same objects.
     */
    private void deletePictureFromArray(int position) {
        for (int i = addedImages.size(); i > 0; i--) {
            if (position == i - 1) {
                addedImages.remove(position);
                addedImagePaths.remove(position);
                break;
            }
        }
    }

    /**
     * The viewer gets only the index and the "storage" type, not the image itself.
     */
    private void showFullScreenImage(int position) {
        Intent fullScreenIntent = new Intent(this, FullScreenImageActivity.class);
        fullScreenIntent.putExtra("position", position);
        fullScreenIntent.putExtra("image_type", "storage");
        startActivity(fullScreenIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * A new dialog is built on each open, and its checkmarks are set from the clicker fields.
     */
    private void setOccupancyPdfDialog() {
        final Dialog occuPdfDialog = new Dialog(this);
        occuPdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        occuPdfDialog.setContentView(R.layout.occuapncy_pdf_dialog); // reuse the occuapncy_pdf_dialog
        occuPdfDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // set background to trasparent
        occuPdfDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        occuPdfDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        final ImageView checkOccu = occuPdfDialog.findViewById(R.id.checkOccupancy); // get the layouts from the view
        final ImageView checkPdf = occuPdfDialog.findViewById(R.id.checkPdf); // get the layouts from the view

        // The clicker fields decide both the drawn state and the flag strings, so the flags always
        // match what the dialog shows when it opens.
        if (occupancyClicker == 0) { // if the user opened the dialog but didn't check occuapcny or pdf required
            checkOccu.setBackgroundResource(R.drawable.uncheck); // change the background
            occupancy = "false"; // occupancy is not required
        } else {
            checkOccu.setBackgroundResource(R.drawable.check); // change the background
            occupancy = "true"; // occupancy is required
        }
        if (pdfClicker == 0) {
            checkPdf.setBackgroundResource(R.drawable.uncheck); // change the background
            pdfRequired = "false"; // pdf report is not required to be generated
        } else {
            checkPdf.setBackgroundResource(R.drawable.check); // change the background
            pdfRequired = "true"; // pdf report is required to be generated
        }

        // Each tap flips the clicker between 0 and 1 and updates the string flag and the checkmark
        // together.
        checkOccu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (occupancyClicker == 0) { // occupancy required to be sent pushed, and change the background
                    occupancyClicker = 1;
                    occupancy = "true"; // occupancy is required
                    checkOccu.setBackgroundResource(R.drawable.check); // change the background
                } else {
                    occupancyClicker = 0;
                    occupancy = "false"; // occupancy is not required
                    checkOccu.setBackgroundResource(R.drawable.uncheck); // change the background
                }
            }
        });
        checkPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pdfClicker == 0) { // pdf required pushed, and change the background
                    pdfClicker = 1;
                    pdfRequired = "true"; // pdf is required to be generated
                    checkPdf.setBackgroundResource(R.drawable.check); // change the background
                } else {
                    pdfClicker = 0;
                    pdfRequired = "false"; // false if not required
                    checkPdf.setBackgroundResource(R.drawable.uncheck); // change the background
                }
            }
        });
        occuPdfDialog.show();

    }

    /**
     * Written when the camera is launched and read when its result comes back.
     */
    private String outputFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // after the image is taken from the camera or picked from the album
        switch (requestCode) {
            case CAMERA_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        // A camera photo is appended to the existing list. base.arrays then gets a
                        // reference to the same list, not a copy.
                        addedImages.add(imageUri); // the image uri
                        base.arrays.images = addedImages;
                        addedImagePaths.add(outputFile); // the image path
                        base.arrays.imagePaths = addedImagePaths;
                        showImageUri();
                        break;
                    case RESULT_CANCELED:
                        Utils.showToast(this, res.getString(R.string.canceled)); // if cancelled
                        break;
                    default:
                        Utils.showToast(this, res.getString(R.string.error_getting_image));
                        break;
                }
                break;
            case ATTACH_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            data.getExtras().get(Intent.EXTRA_STREAM);
                            // The picker returns its selection under "intent_path". It replaces
                            // the whole list, so earlier images are dropped. For example, two
                            // camera photos followed by picking three images leaves three entries.
                            ArrayList<Uri> paths = data.getParcelableArrayListExtra("intent_path");
                            addedImages = new ArrayList<>(paths);
                            base.arrays.images = addedImages;
                            // Paths are resolved in the same order as the Uris, so the two lists
                            // stay index-aligned for deletion.
                            addedImagePaths = new ArrayList<>(getImagePaths(paths));
                            base.arrays.imagePaths = addedImagePaths;
                            showImageUri();
                        }
                        break;
                    case RESULT_CANCELED:
                        Utils.showToast(this, res.getString(R.string.canceled)); // if cancelled
                        break;
                    default:
                        Utils.showToast(this, res.getString(R.string.error_getting_image));
                        break;
                }
                break;
        }
    }

    /**
     * Resolves each Uri to a file path with the platform helper and keeps the input order. An
     * empty list gives an empty result.
     */
    private ArrayList<String> getImagePaths(ArrayList<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            paths.add(Utils.getPathAllPlatforms(uris.get(i), this));
        }
        return paths;
    }

    /**
     * Parses each string with Uri.parse, keeping the order.
     */
    private ArrayList<Uri> getUriFromString(ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            Uri uri = Uri.parse(paths.get(i));
            uris.add(uri);
        }
        return uris;
    }

    /**
     * Below Android M, storage permission is granted at install time and nothing happens here.
     * Otherwise an explanation is shown, and the actual request fires when the dialog is
     * dismissed, whether by OK or by back.
     */
    private void setupStorageDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // storage for android M and greater
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this,
                                android.R.style.Theme_DeviceDefault_Light_Dialog));
                builder.setTitle(getResources().getString(R.string.external_storage));
                builder.setMessage(getResources().getString(R.string.external_storage_description));
                builder.setPositiveButton(android.R.string.ok, null);
                final AlertDialog dialog = builder.create();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_READ_STORAGE);
                    }
                });

                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("PECAK", "Permission granted");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this,
                                android.R.style.Theme_DeviceDefault_Light_Dialog));
                builder.setTitle(getResources().getString(R.string.external_storage_denied));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage(getResources().getString(R.string.external_storage_denied_description));
                final AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Photo actions are allowed below Android M, or when READ_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkIfStoragePermissionIsGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only tells the user that images can't be reached. It does not ask for the permission again.
     */
    private void createPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.cant_access_images));
        builder.setMessage(res.getString(R.string.cant_access_images_description));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * On OK, the image at position is removed from both lists and the strip is rebuilt. Cancel
     * only closes the dialog.
     */
    private void createAlertDialog(Context context, String title, String message, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePictureFromArray(position);
                showImageUri();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Reads the "report_status" extra and ignores broadcasts without it. It always notifies with
     * id 120, so a later status replaces the earlier notification instead of stacking.
     */
    private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getExtras().getString("report_status");
            if (status != null) {
                Utils.showToast(InsertReport.this, status);
                notificationManager.notify(120, Utils.buildNotification(InsertReport.this, "", "Report", status));
            }
        }
    };
}
