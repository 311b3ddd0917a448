/*
 * Lets the user add or edit a driver record, attach a cropped profile photo, and send it all to
 * the server as a multipart request. onCreate fills the form from a Driver passed in the intent,
 * or leaves it empty for a new driver, and that field later decides whether saving creates or
 * updates. Tapping the photo opens a gallery-or-camera chooser; onActivityResult passes the picked
 * image to a square crop, and handleCrop turns the cropped file into the fileToUpload part. The
 * save menu item runs checkValidation, then submitForm, which wraps each field as plain text and
 * calls saveDriver or updateDriver.
 */
package com.veltarel.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Driver;
import com.veltarel.util.Util;
import com.veltarel.util.Validation;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class DriverProfileActivity extends BaseActivity {
    CircleImageView imageView;
    EditText txt_name, txt_employee_id, txt_driving_license, txt_phone_no, txt_alternate_phone_no, txt_email,
            txt_address, txt_emergency_contact;
    /**
     * Null means a new driver is being added; when set, it changes the title, prefills the form
     * and makes submitForm call updateDriver with its id.
     */
    Driver driver;
    /**
     * Set only by handleCrop after a successful crop and sent by both saveDriver and updateDriver;
     * before any crop it stays null.
     */
    MultipartBody.Part fileToUpload;
    /**
     * Where the camera is asked to write its photo; set in showImagePopup and read back in
     * onActivityResult.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        // The camera app can cause this activity to be destroyed, so the pending output Uri is
        // restored here before onActivityResult needs it.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        imageView = findViewById(R.id.driver_profile_photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePopup();
            }
        });
        // With no "driver" extra this is null and the screen stays in add mode.
        driver = (Driver) getIntent().getSerializableExtra("driver");
        txt_name = findViewById(R.id.txt_name);
        txt_employee_id = findViewById(R.id.txt_employee_id);
        txt_driving_license = findViewById(R.id.txt_driving_license);
        txt_phone_no = findViewById(R.id.txt_phone_no);
        txt_alternate_phone_no = findViewById(R.id.txt_alternate_phone_no);
        txt_email = findViewById(R.id.txt_email);
        txt_address = findViewById(R.id.txt_address);
        txt_emergency_contact = findViewById(R.id.txt_emergency_contact);
        setTitle("Add Driver");
        if (driver != null) {
            setTitle("Edit Driver");
            // The photo URL is the configured base URL followed by "/img/" and the driver's stored
            // image path, and it is resized to 100 by 100 pixels for the avatar.
            String path = Util.getBaseUrl(this) + "/img/" + driver.getImage_path();
            Picasso.with(this).load(path).resize(100, 100).into(imageView);
            editDriver();
        }
    }

    /**
     * Keeps the camera's output file when the screen is recreated while the camera is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Create a file Uri for saving an image
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Veltarel");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("ccc", "Oops! Failed create " + "Veltarel" + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Only type 1 produces a file; any other type returns null.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        } else {
            return null;
        }
        return mediaFile;
    }

    public void showImagePopup() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The chooser opens only when neither permission is denied; otherwise both are requested
        // under code 1111, and the user must tap the photo again after granting.
        if((cameraPermission != PackageManager.PERMISSION_DENIED) && (storagePermission != PackageManager.PERMISSION_DENIED)) {

            // The gallery intent is the chooser's main target, and the camera intent is added
            // through EXTRA_INITIAL_INTENTS so both show in one list.
            Intent gallery = new Intent();
            gallery.setType("image/*");
            gallery.setAction(Intent.ACTION_GET_CONTENT);

            Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // imageUri is kept in a field, and in the saved state, so onActivityResult can find the
            // captured photo. Each chooser launch sets it, so it points at the latest one's file.
            imageUri = getOutputMediaFileUri(1);
            imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            Intent chooser = Intent.createChooser(gallery,"Select or take a Picture");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageCapture});

            // Code 1000 is what onActivityResult checks to tell a picked image apart from a crop
            // result.
            startActivityForResult(chooser, 1000);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                final boolean isCamera;
                // A camera given EXTRA_OUTPUT may return no intent, so null is taken as a capture;
                // an intent with no action is taken as a gallery pick; otherwise it counts as a
                // capture only if the device has a camera and the action is ACTION_IMAGE_CAPTURE.
                if (resultIntent == null) {
                    isCamera = true;
                } else {
                    final String action = resultIntent.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                                action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = imageUri;
                } else {
                    selectedImageUri = resultIntent == null ? null : resultIntent.getData();
                }
                // If no Uri was found, imageUri is cropped anyway; an exception while starting the
                // crop is only printed, leaving the current photo and fileToUpload unchanged.
                try {
                    if (selectedImageUri == null)
                        beginCrop(imageUri);
                    else
                        beginCrop(selectedImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked separately from code 1000, so a crop result is handled whenever it arrives.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, resultIntent);
        }
    }

    private void beginCrop(Uri source) {
        // The output always goes to the same cached file, so each crop overwrites the previous
        // one.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // Only a successful crop updates the preview and replaces fileToUpload.
        if (resultCode == RESULT_OK) {
            imageView.setImageURI(Crop.getOutput(result));

            Uri selectedImageUri = Crop.getOutput(result);
            // The Uri's path can be used as a file path because beginCrop always passes a file Uri
            // as the output.
            File file = new File(selectedImageUri.getPath());

            String fileUrl = selectedImageUri.getPath();

            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);

            // The part's file name is the text after the last slash, which for the cache output is
            // "cropped.jpg".
            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

            // The photo is sent under the form field "image".
            fileToUpload = MultipartBody
                    .Part.createFormData("image", fileName, requestFile);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each stored driver value into its matching field; called from onCreate only when a
     * driver was passed in.
     */
    private void editDriver() {
        txt_name.setText(driver.getName());
        txt_employee_id.setText(driver.getEmployee_id());
        txt_driving_license.setText(driver.getLicense_number());
        txt_phone_no.setText(driver.getPhone_number());
        txt_alternate_phone_no.setText(driver.getAlt_number());
        txt_email.setText(driver.getEmail());
        txt_address.setText(driver.getAddress());
        txt_emergency_contact.setText(driver.getEmergency_contact());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save only submits when validation passes, but it returns true either way so the menu
        // event is treated as handled.
        switch (item.getItemId()) {
            case R.id.action_save:
                if (checkValidation()) {
                    submitForm();
                }
                return true;
            // The toolbar's up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, m);
        // The shared main menu is reused here, with the alerts item hidden and the save item
        // shown.
        MenuItem configure_item = m.findItem(R.id.configure_alerts);
        configure_item.setVisible(false);
        MenuItem save_item = m.findItem(R.id.action_save);
        save_item.setVisible(true);
        return true;
    }

    /**
     * Each field becomes a text/plain part; the optional fields are checked for null and fall back
     * to an empty string.
     */
    private void submitForm() {
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(txt_name.getText()));
        RequestBody employeeId = RequestBody.create(MediaType.parse("text/plain"), txt_employee_id.getText() != null ? String.valueOf(txt_employee_id.getText()) : "");
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), txt_email.getText() != null ? String.valueOf(txt_email.getText()) : "");
        RequestBody licenseNumber = RequestBody.create(MediaType.parse("text/plain"), txt_driving_license.getText() != null ? String.valueOf(txt_driving_license.getText()) : "");
        RequestBody phoneNumber = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(txt_phone_no.getText()));
        RequestBody altNumber = RequestBody.create(MediaType.parse("text/plain"), txt_alternate_phone_no.getText() != null ? String.valueOf(txt_alternate_phone_no.getText()) : "");
        RequestBody address = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(txt_address.getText()));
        RequestBody emergencyContact = RequestBody.create(MediaType.parse("text/plain"), txt_emergency_contact.getText() != null ? String.valueOf(txt_emergency_contact.getText()) : "");

        // A null driver creates a new record; otherwise the existing record is updated by its id.
        if (driver == null) {
            this.saveDriver(name, employeeId, email, licenseNumber, phoneNumber, altNumber, address, emergencyContact);
        } else {
            this.updateDriver(driver.getId(), name, employeeId, email, licenseNumber, phoneNumber, altNumber, address, emergencyContact);
        }
    }

    /**
     * All five checks run instead of stopping at the first failure. Name and address must have
     * text, and the main phone is the only phone or email check called with true.
     */
    private boolean checkValidation() {
        boolean valid = true;
        if (!Validation.hasText(txt_name)) valid = false;
        if (!Validation.hasText(txt_address)) valid = false;
        if (!Validation.isEmailAddress(txt_email, false)) valid = false;
        if (!Validation.isPhoneNumber(txt_alternate_phone_no, false)) valid = false;
        if (!Validation.isPhoneNumber(txt_phone_no, true)) valid = false;
        return valid;
    }

    public void saveDriver(RequestBody name, RequestBody employeeId, RequestBody email, RequestBody licenseNumber,
                           RequestBody phoneNumber, RequestBody altNumber,
                           RequestBody address, RequestBody emergencyContact) {
        // A service is built on every call, and the Authorization value is "Bearer " followed by
        // the stored API key.
        AppService service = ServiceLoader.createService(AppService.class);
        String apiKey = Util.getApiKey(getApplicationContext());
        apiKey = "Bearer " + apiKey;
        // fileToUpload is passed as it stands, so a save with no cropped photo sends whatever the
        // field holds at that moment.
        Call<JsonObject> call = service.saveDriver(apiKey, name, employeeId, email, licenseNumber,
                phoneNumber, altNumber, address, emergencyContact, fileToUpload);
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable e) {
                String error = e.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject error = response.body();
            }

            // The server's "message" is toasted only when the response status passes validation
            // and that key is present; otherwise it returns silently and the form stays open.
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (!Util.validateResponseStatus(responseBody, DriverProfileActivity.this)) {
                    return;
                }

                if (!Util.validateResponseKey(responseBody, "message")) {
                    return;
                }

                Toast.makeText(DriverProfileActivity.this, responseBody.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors saveDriver, adding the driver's id so the server updates the existing record.
     */
    public void updateDriver(int id, RequestBody name, RequestBody employeeId, RequestBody email, RequestBody licenseNumber,
                             RequestBody phoneNumber, RequestBody altNumber,
                             RequestBody address, RequestBody emergencyContact) {
        AppService service = ServiceLoader.createService(AppService.class);
        String apiKey = Util.getApiKey(getApplicationContext());
        apiKey = "Bearer " + apiKey;
        Call<JsonObject> call = service.updateDriver(apiKey, id, name, employeeId, email, licenseNumber,
                phoneNumber, altNumber, address, emergencyContact, fileToUpload);
        call.enqueue(new DataCallback<JsonObject>(getApplicationContext(), true, false) {
            @Override
            protected void failure(Throwable e) {
                String error = e.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                String error = response.errorBody().toString();
            }

            // Same checks as saveDriver: a failed status or missing "message" key ends it
            // silently, otherwise the server's message is shown.
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (!Util.validateResponseStatus(responseBody, DriverProfileActivity.this)) {
                    return;
                }

                if (!Util.validateResponseKey(responseBody, "message")) {
                    return;
                }

                Toast.makeText(DriverProfileActivity.this, responseBody.get("message").getAsString(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only reports the outcome with a toast; the chooser is not reopened, so the user taps the
        // photo again.
        if(requestCode == 1111) {
            // Indexes 0 and 1 follow the order of the request in showImagePopup: camera, then
            // storage.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
}
