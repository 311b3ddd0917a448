/*
 * Shows the support contact card (name, photo, phone numbers, email and address) and turns taps on
 * the call, chat and email controls into intents for other apps. onCreate binds the views, draws
 * any copy saved under the "support" key at once, then getSupport asks the server for fresh
 * details. A good reply replaces the shared support field, rewrites the saved copy and calls
 * updateView again. updateView and onClick both read that one field, so nothing useful happens
 * until the cache or the server has filled it.
 */
package com.veltarel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.base.BaseActivity;
import com.veltarel.data.DataCallback;
import com.veltarel.model.Support;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout linearAlternate,linearAddress, linearEmail;
    ImageView circularImageView;
    TextView tv_name, tv_email, tv_mobile, tv_alternate_mobile,tv_address_1, tv_address_2, tv_address_other;
    ImageView img_alternate_call, img_call, img_whatsapp;
    /**
     * Current support details, null until the cache or the server supplies them; a reply replaces
     * the whole object rather than editing it field by field.
     */
    Support support;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("Support");

        linearAlternate = findViewById(R.id.linearAlternate);
        linearAddress = findViewById(R.id.linearAddress);
        linearEmail = findViewById(R.id.linearEmail);
        // The whole email row is the tap target for email, while calls and chat use the three
        // icons below; every target routes to onClick.
        linearEmail.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_name = findViewById(R.id.tv_name);
        circularImageView = findViewById(R.id.profile_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_alternate_mobile = findViewById(R.id.tv_alternate_mobile);
        tv_email = findViewById(R.id.tv_email);
        tv_address_1 = findViewById(R.id.tv_address_1);
        tv_address_2 = findViewById(R.id.tv_address_2);
        tv_address_other = findViewById(R.id.tv_address_other);

        img_call = findViewById(R.id.img_call);
        img_call.setOnClickListener(this);
        img_whatsapp = findViewById(R.id.img_whatsapp);
        img_whatsapp.setOnClickListener(this);
        img_alternate_call = findViewById(R.id.img_alternate_call);
        img_alternate_call.setOnClickListener(this);

        // Show the cached support details first, then refresh from the server
        support = Util.readObject(Support.class, this, "support", null);

        // updateView writes straight into the views found above, so this first draw must come
        // after all the findViewById calls.
        if(support!=null){
            updateView();
        }

        // The server is asked every time the screen is created, even when a cached copy was
        // already drawn, so the card can update in place once the reply arrives.
        getSupport();
    }


    public void getSupport(){
        AppService appService = ServiceLoader.createService(AppService.class);
        // The stored API key is sent with a "Bearer " prefix.
        Call<JsonObject> call = appService.getSupport("Bearer " + Util.getApiKey(this));
        call.enqueue(new DataCallback<JsonObject>(this,true,false) {
            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                // A false status result ends the callback here and leaves whatever is on screen
                // untouched.
                if (!Util.validateResponseStatus(jsonObject, AboutUsActivity.this))
                    return;

                if (Util.validateResponseKey(jsonObject, "support")) {
                    JsonObject jsonObj = jsonObject.get("support").getAsJsonObject();
                    Support converted = Util.convert(Util.json(jsonObj), Support.class);
                    // Only a successful conversion replaces the field; a null result keeps the
                    // earlier copy both on screen and in storage.
                    if (converted != null) {
                        support = converted;
                        // The "support" key written here is the one onCreate reads back, so the
                        // two must stay the same.
                        Util.writeObject(AboutUsActivity.this,"support",support);
                        updateView();
                    }

                }
            }

        });
    }

    /**
     * Copies every available field of support into the views, so it must only run while support is
     * non-null. Rows and lines are only ever switched to VISIBLE here, so any that start hidden
     * stay hidden until a value for them arrives.
     */
    public void updateView(){

        // Picasso loads the photo asynchronously and shows the placeholder drawable until it
        // arrives; a missing or blank path skips the load entirely.
        if(support.getImage_path()!=null && support.getImage_path().trim().length()>0){
            Picasso.with(this)
                    .load(support.getImage_path()).placeholder(R.drawable.user_svg)
                    .into(circularImageView);
        }

        // Name and main mobile number are set without a blank check, unlike the optional fields
        // below.
        tv_name.setText(support.getName());

        tv_mobile.setText(support.getMobile_no());

        if(support.getAlt_mobile_no()!=null && support.getAlt_mobile_no().trim().length()>0) {
            linearAlternate.setVisibility(View.VISIBLE);
            tv_alternate_mobile.setText(support.getAlt_mobile_no());
        }

        if(support.getEmail()!=null && support.getEmail().trim().length()>0) {
            linearEmail.setVisibility(View.VISIBLE);
            tv_email.setText(support.getEmail());
        }

        if(support.getAddress()!=null && support.getAddress().trim().length()>0) {
            linearAddress.setVisibility(View.VISIBLE);
            tv_address_1.setText(support.getAddress());
        }

        // The second address line shares its row with the first, so either field alone is enough
        // to show the row.
        if(support.getAddress_2()!=null && support.getAddress_2().trim().length()>0) {
            linearAddress.setVisibility(View.VISIBLE);
            tv_address_2.setText(support.getAddress_2());
            tv_address_2.setVisibility(View.VISIBLE);
        }

        // Joins the non-blank city, state and pincode, with ", " after city and state; for example
        // city Springfield, state Ohio and pincode 45501 give "Springfield, Ohio, 45501".
        String address ="";

        if(support.getCity()!=null && support.getCity().trim().length()>0) {
            address = support.getCity()+", ";
        }

        if(support.getState()!=null && support.getState().trim().length()>0) {
            address = address+support.getState()+", ";
        }

        if(support.getPincode()!=null && support.getPincode().trim().length()>0) {
            address = address+support.getPincode();
        }

        // The trim test keeps this line hidden when none of the three parts was set.
        if(address.trim().length()>0){
            tv_address_other.setVisibility(View.VISIBLE);
            tv_address_other.setText(address);
        }

    }

    @Override
    public void onClick(View v) {

        // Support details may not be loaded yet
        if (support == null)
            return;

        // Each case re-checks that its value is non-blank, because the controls are clickable even
        // when their number or email is missing.
        switch (v.getId()){
            case R.id.img_call:
                if(support.getMobile_no()!=null && support.getMobile_no().trim().length()>0){
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+support.getMobile_no()));
                    startActivity(intent);
                }
                break;

            case R.id.img_alternate_call:
                if(support.getAlt_mobile_no()!=null && support.getAlt_mobile_no().trim().length()>0){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+support.getAlt_mobile_no()));
                    startActivity(intent);
                }
                break;

            case R.id.img_whatsapp:
                if(support.getMobile_no()!=null && support.getMobile_no().trim().length()>0){
                    // Builds a chat link that carries the main mobile number and lets any app that
                    // handles the URL open it; if none can, a toast says so instead.
                    String url = "https://api.whatsapp.com/send?phone="+support.getMobile_no();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try
                    {
                        startActivity(i);
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        Toast.makeText(this,"Whatsapp not found",Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.linearEmail:
                if(support.getEmail()!=null && support.getEmail().trim().length()>0){
                    String uriText = "mailto:" + support.getEmail();

                    Uri uri = Uri.parse(uriText);

                    // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email
                    // addresses; if none exists, a toast reports it.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    try
                    {
                        startActivity(sendIntent);
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        Toast.makeText(this,"Mail Sender not found",Toast.LENGTH_SHORT).show();
                    }


                }
                break;
        }
    }


}
