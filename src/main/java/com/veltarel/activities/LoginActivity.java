/*
 * Runs the sign-in screen. On start it either sends an already logged-in user on to the
 * preferences screen or sets the default base URL. It then wires two country spinners, the
 * username and password fields, a forgot-password link and a legal-text line. While nobody is
 * logged in, picking a country in either spinner rebuilds the service client against one of two
 * base URLs. Tapping sign in checks connectivity and both fields, then login sends the
 * credentials. On a good status it stores the token and account and opens the next screen, while
 * showProgress and hideProgress bracket the request with one shared dialog.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.BuildConfig;
import com.veltarel.R;
import com.veltarel.adapter.CountryAdapter;
import com.veltarel.data.DataCallback;
import com.veltarel.util.DialogForgotPassword;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Both spinners show the same country list. Only the OTP one also updates selectedCountryCode
     * when its choice changes.
     */
    Spinner credentialsCountrySpinner, otpCountrySpinner;
    private EditText mUsernameView, mPasswordView, mMobileNoEditView, mOtpEditView;
    private ProgressDialog dialog;
    private LinearLayout otpLinearLayout, mobilenoEditLinearLayout, credentailsLinearlayout;
    private LinearLayout mobileNolinearLayout;
    TextView txt_forgot_password;
    TextView txt_legal;
    /**
     * Display name of the device locale's country, used to preselect both spinners when it matches
     * an entry in the list.
     */
    String countryDisplay;

    Button signInButton;
    /**
     * Dialing prefix from getCountryCode for the OTP spinner's country; null when the country has
     * no entry in that map.
     */
    String selectedCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Runs before each error report is sent. When an API key is stored, the name from the
        // stored user object is added under the User tab. Returning true lets the report go out
        // either way.
        Bugsnag.beforeNotify(new BeforeNotify() {
            @Override
            public boolean run(com.bugsnag.android.Error error) {

                if(Util.getApiKey(getApplicationContext()) != null) {
                    JsonObject userObject = Util.getUserObject(LoginActivity.this, Util.getApiKey(getApplicationContext()));
                    if(Util.validateResponseKey(userObject, "name")) {
                        error.addToTab("User", "User Name", userObject.get("name").getAsString());
                    }
                }
                return true;
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // A stored login skips the form: the saved preferences object is handed to
        // goToPreferences, or null when none was written. The rest of onCreate still runs
        // afterwards.
        if (Util.isLoggedIn(getBaseContext())) {
            JsonObject preferences =  Util.readObject(JsonObject.class, this, "preferences", null);
            if(preferences != null) {
                Util.goToPreferences(this, preferences);
            } else {
                Util.goToPreferences(this, null);
            }
        } else {
            // With no login, the default base URL is set before any request can be made.
            Util.setBaseUrl(getResources().getString(R.string.base_url), this);
        }
        txt_legal = findViewById(R.id.txt_legal);
        customTextView(txt_legal);
        // For an English locale in Canada this gives "Canada", which is then looked up in the
        // spinner list below.
        Locale locale = getResources().getConfiguration().locale;
        countryDisplay = locale.getDisplayCountry();

        mobileNolinearLayout = findViewById(R.id.mobileNolinearLayout);
        credentailsLinearlayout = findViewById(R.id.credentailsLinearlayout);
        otpLinearLayout = findViewById(R.id.otpLinearLayout);
        mobilenoEditLinearLayout = findViewById(R.id.mobilenoEditLinearLayout);


        txt_forgot_password = findViewById(R.id.txt_forgot_password);
        txt_forgot_password.setOnClickListener(this);

        credentialsCountrySpinner = findViewById(R.id.credentailsDeviceSpinner);
        // Spinner Drop down elements
        String[] countryList = getResources().getStringArray(R.array.country_array);
        // Spinner adapter
        credentialsCountrySpinner.setAdapter(new CountryAdapter(this, countryList, false));

        // Spinner on item click listener
        credentialsCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View arg1, int position, long arg3) {
                String selectedCountry = (String)credentialsCountrySpinner.getItemAtPosition(position);
                // India and the Philippines use the default base URL and every other country the
                // Canada one. The client is rebuilt only while logged out, so a signed-in session
                // keeps its server.
                if((selectedCountry.equals("India") || selectedCountry.equals("Philippines")) && !Util.isLoggedIn(LoginActivity.this)) {
                    ServiceLoader.recreate(getApplicationContext(), getResources().getString(R.string.base_url));
                } else if(!Util.isLoggedIn(LoginActivity.this)) {
                    ServiceLoader.recreate(getApplicationContext(), getResources().getString(R.string.base_url_canada));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // getPosition yields -1 when the locale's country is not in the list, and the spinner then
        // keeps its first item.
        int spinnerPosition = ((CountryAdapter)credentialsCountrySpinner.getAdapter()).getPosition(countryDisplay);
        if(spinnerPosition != -1) {
            // The listener is attached before this call, so the preselected country also chooses
            // the base URL.
            credentialsCountrySpinner.setSelection(spinnerPosition);
        }


        otpCountrySpinner = findViewById(R.id.otpCountrySpinner);
        otpCountrySpinner.setAdapter(new CountryAdapter(this, getResources().getStringArray(R.array.country_array), true));
        // Spinner on item click listener
        otpCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View arg1, int position, long arg3) {
                String selectedCountry = (String)otpCountrySpinner.getItemAtPosition(position);
                // Looked up before the URL choice, so the prefix follows every change, e.g. Kenya
                // gives "+254" and a country missing from the map gives null.
                selectedCountryCode = getCountryCode(selectedCountry);
                if((selectedCountry.equals("India") || selectedCountry.equals("Philippines")) && !Util.isLoggedIn(LoginActivity.this)) {
                    ServiceLoader.recreate(getApplicationContext(), getResources().getString(R.string.base_url));
                } else if(!Util.isLoggedIn(LoginActivity.this)) {
                    ServiceLoader.recreate(getApplicationContext(), getResources().getString(R.string.base_url_canada));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        int otpSpinnerPosition = ((CountryAdapter)otpCountrySpinner.getAdapter()).getPosition(countryDisplay);
        if(otpSpinnerPosition != -1) {
            otpCountrySpinner.setSelection(otpSpinnerPosition);
        }

        mUsernameView=findViewById(R.id.username);
        mPasswordView=findViewById(R.id.password);
        mMobileNoEditView=findViewById(R.id.edit_mobile_no);
        mOtpEditView=findViewById(R.id.edit_otp);

        signInButton=findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // Offline taps show the red snackbar and send nothing.
                if(Util.isConnected(LoginActivity.this)) {
                    // The password is checked only when the username passed, so at most one toast
                    // appears. Whitespace-only input counts as empty.
                    boolean isValidate = checkTextViewMandatory(mUsernameView, getApplicationContext(), "Please Enter Username");
                    if (isValidate) {
                        isValidate = checkTextViewMandatory(mPasswordView, getApplicationContext(), "Please Enter Password");
                    }
                    if (isValidate) {
                        // The trimmed username is sent as the email field, and all OTP-related
                        // arguments are null for credential login.
                        login(mUsernameView.getText().toString().trim(), mPasswordView.getText().toString().trim(), null, null, null, null);
                    }
                } else {
                    showNICSnackbar(getWindow().getDecorView().getRootView());
                }
                break;
            case R.id.txt_forgot_password:
                // A new dialog object is built on every tap of the link.
                DialogForgotPassword nDialog = new DialogForgotPassword(this);
                nDialog.showDialog();
                break;
        }
    }

    View focusView = null;

    /**
     * Sends the six login values in one verifyUser call, together with the app version code,
     * device id, package name and the platform string "android". The callback runs once the
     * response arrives, and every path through it hides the progress dialog first.
     */
    private void login(String username, String password, String token, String uid, String phone, String provider) {
        showProgress("Logging In");
        AppService apiService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = apiService.verifyUser(username, password,token, uid, phone,
                provider, BuildConfig.VERSION_CODE, Util.getMobileId(this), getPackageName(),"android");
        call.enqueue(new DataCallback<JsonObject>(this,false) {
            protected void success(Response<JsonObject> response) {
                hideProgress();
                JsonObject jsonResponse = response.body();
                // The next screen opens whenever the status check passes, even if no api_token
                // came back. Only a present token is stored, along with the account data from the
                // same response.
                if(Util.validateResponseStatus(jsonResponse, getApplicationContext())) {
                    if(Util.validateResponseKey(jsonResponse, "api_token")) {
                        Util.createLogin(getApplicationContext(), jsonResponse.get("api_token").getAsString());
                        Util.updateUserAccount(getApplicationContext(), jsonResponse, true);
                    }
                    if(Util.validateResponseKey(jsonResponse, "message")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                    // Only the ktrackindia flavor with a preferences object saves it and opens the
                    // preferences screen; onCreate can reuse the saved object on a later start.
                    // Every other case goes to the main start screen.
                    if(BuildConfig.FLAVOR.equals("ktrackindia") && Util.validateResponseKey(jsonResponse, "preferences")){
                        Util.writeObject(LoginActivity.this, "preferences", jsonResponse.get("preferences").getAsJsonObject());
                        Util.goToPreferences(LoginActivity.this, jsonResponse.get("preferences").getAsJsonObject());
                    } else {
                        Util.goToStartScreen(LoginActivity.this, "main");
                    }

                } else {
                    // A rejected status shows the server's message, if there is one, and leaves
                    // the form open for another try.
                    if(Util.validateResponseKey(jsonResponse, "message")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            protected void failure(Response<JsonObject> response) {
                hideProgress();
                // An error response can still carry a message, which is shown as a toast.
                JsonObject jsonResponse = response.body();
                if(Util.validateResponseKey(jsonResponse, "message")) {
                    Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
            // Network or parsing failures only close the dialog and show the user nothing.
            protected void failure(Throwable t) {
                hideProgress();
            }
        });
    }
    /**
     * Dismisses the dialog, so no window is left when the screen goes; showProgress can show the
     * same dialog again.
     */
    protected void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * The dialog is built once and reused, so repeated calls only change its text. It cannot be
     * cancelled, which keeps the form blocked until hideProgress runs from the callback.
     */
    protected void showProgress(String message) {
        if(dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Returns false and shows the given message when the trimmed text is empty, e.g. "   " fails.
     * focusView keeps the last field that failed.
     */
    protected boolean checkTextViewMandatory(TextView textView, Context context, String message) {
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            // Remember the empty field and tell the user.
            focusView = textView;
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds a fresh map on every call and returns the dialing prefix for a country name, e.g.
     * "India" gives "+91". Names not among the six, and null, give null.
     */
    public String getCountryCode(String Country) {
        Map countryCodeList=new HashMap();
        countryCodeList.put("Ghana", "+233");
        countryCodeList.put("India", "+91");
        countryCodeList.put("Canada", "+1");
        countryCodeList.put("Philippines", "+63");
        countryCodeList.put("Zimbabwe", "+263");
        countryCodeList.put("Kenya", "+254");
        return (String) countryCodeList.get(Country);
    }

    /**
     * Shows a long snackbar on the given root view with a red background and white text.
     */
    public void showNICSnackbar(View rootview) {
        Snackbar snackbar = Snackbar
                .make(rootview, "No Internet Connection", Snackbar.LENGTH_LONG);
        // Red background with white message text
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);
        // The message view is found by the Material library's snackbar_text id so its text color
        // can be changed.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Builds "By logging in, you agree to our Term & Conditions & Privacy Policy" piece by piece.
     * Each link span is set right after its text is appended, so its range runs from the current
     * length minus that text's length to the end. For example, the terms link covers the 17
     * characters just added. Both links open LegalActivity, each with its own url extra.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By logging in, you agree to our ");
        spanTxt.append("Term & Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_terms));
                startActivity(intent);
            }
        }, spanTxt.length() - "Term & Conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" & ");
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), "By logging in, you agree to our Term & Conditions &".length(), spanTxt.length(), 0);
        spanTxt.append("Privacy Policy");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_privacy));
                startActivity(intent);
            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);
        // Without LinkMovementMethod the text view would not pass taps on to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

}
