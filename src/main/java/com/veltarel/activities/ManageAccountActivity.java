/*
 * Lists the accounts stored under the "accounts" key and shows a legal line linking to the terms
 * and privacy pages. onCreate sets up the views once. Each onResume reads the stored object again
 * and hands its values to a new AccountAdapter, so changes made elsewhere appear when the user
 * returns. Back opens MainActivity and closes this screen.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.adapter.AccountAdapter;
import com.veltarel.base.BaseActivity;
import com.veltarel.model.Account;
import com.veltarel.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class ManageAccountActivity extends BaseActivity {

    public ListView listView;
    public AccountAdapter accountAdapter;
    Account[] accounts;
    TextView txt_legal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_account);
        txt_legal = findViewById(R.id.txt_legal);
        customTextView(txt_legal);
        listView = findViewById(R.id.list);
        // Lets typed text filter the list when the adapter supports filtering.
        listView.setTextFilterEnabled(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the stored "accounts" object on every resume; with none stored
        // yet it is empty. Map keys are ignored, and each value must be a JSON object because
        // getAsJsonObject throws otherwise.
        ArrayList<JsonObject> accountList = new ArrayList<>();
        JsonObject storedAccounts = Util.readObject(JsonObject.class, this, "accounts", "{}");
        for (Map.Entry<String, JsonElement> entry : storedAccounts.entrySet()) {
            accountList.add(entry.getValue().getAsJsonObject());
        }
        accountList(accountList);
    }
    @Override
    public void onBackPressed() {
        // Starts MainActivity in a new task and finishes this screen, instead of just returning to
        // whatever screen was below.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A new adapter replaces the previous one on each call.
     */
    public void accountList(ArrayList<JsonObject> accounts) {
        accountAdapter = new AccountAdapter(this,accounts);
        listView.setAdapter(accountAdapter);
    }

    /**
     * Builds the same legal line as the login screen. Here the " & " between the two links is
     * painted black: its span starts right after "Term & Conditions" and runs to the end of the
     * text at that point.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By logging in, you agree to our ");
        spanTxt.append("Term & Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ManageAccountActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_terms));
                startActivity(intent);
            }
        }, spanTxt.length() - "Term & Conditions".length(), spanTxt.length(), 0);
        spanTxt.append(" & ");
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), "By logging in, you agree to our Term & Conditions".length(), spanTxt.length(), 0);
        spanTxt.append("Privacy Policy");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ManageAccountActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_privacy));
                startActivity(intent);
            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
