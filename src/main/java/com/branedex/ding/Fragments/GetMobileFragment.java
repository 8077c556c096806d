/*
 * Collects a mobile number during onboarding, checks it, and requests a private code for it.
 * onCreateView inflates the layout and adds keyboard-hiding touch listeners to the view tree. It
 * also builds the terms text with custom link spans and wires the checkbox and send button. The
 * checkbox listener writes the tosChecked flag, which the send handler reads first. If the flag is
 * set and validateMobile passes, the handler normalizes the number and calls
 * ProfileApi.requestPrivateCode behind loadingDialog. On success it stores the result and the
 * number in PreferenceStore and asks MainActivity to show GETCONFIRM_FRAGMENT.
 */
package com.branedex.ding.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.formattedittext.MaskedEditText;
import com.branedex.ding.MainActivity;
import com.branedex.ding.R;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.constants.OnboardingScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.Services.ResultListener;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.LinkSpan;
import com.branedex.ding.util.PreferenceStore;

public class GetMobileFragment extends Fragment {
    /**
     * Shared by all the touch listeners from attachTouchListeners, so a drag that begins on one
     * view and ends on another still counts as scrolling.
     */
    private boolean scrolling = false;
    private MaskedEditText mobileText;
    /**
     * A new LoadingDialog is created on each onCreateView; the request callbacks and onPause
     * dismiss it.
     */
    com.branedex.ding.Library.catloadinglibrary.LoadingDialog loadingDialog;
    private String mobileNumber;
    /**
     * Starts false, so the send button only shows the terms toast until the checkbox has been
     * ticked.
     */
    private boolean tosChecked = false;

    private boolean isTosChecked() {
        return tosChecked;
    }

    private void setTosChecked(boolean tosChecked) {
        this.tosChecked = tosChecked;
    }

    public static final GetMobileFragment newInstance() {
        GetMobileFragment fragment = new GetMobileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_mobile_fragment,
                viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "GetMobileFragment");
        attachTouchListeners(view);
        mobileText = (MaskedEditText) view.findViewById(R.id.mobile_txt);
        loadingDialog = new LoadingDialog();
        // Forces the soft keyboard open and puts the cursor at the start of the masked field, so
        // typing fills the mask from its first position.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileText, InputMethodManager.SHOW_FORCED);
        mobileText.requestFocus();
        mobileText.setSelection(0);

        TextView tos = (TextView) view.findViewById(R.id.tos_txt);
        // Html.fromHtml turns the anchor into a URLSpan, which linkTosSpans then swaps for a
        // LinkSpan.
        Spannable spannableTosText = Spannable.Factory.getInstance().newSpannable(
                Html.fromHtml(" <a href='http://app.example/tos'> قوانین و شرایط استفاده</a> از سامانه دینگ را بصورت کامل مطالعه نموده ام"));

        tos.setText(linkTosSpans(spannableTosText));
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        AppCompatButton sendBtn = (AppCompatButton) view.findViewById(R.id.send_btn);
        // This local checkbox has the same name as the boolean field, so the listener changes the
        // field through setTosChecked.
        AppCompatCheckBox tosChecked = (AppCompatCheckBox) view.findViewById(R.id.tos_check);
        // The button stays enabled; the terms and number checks happen inside the click handler
        // instead.
        sendBtn.setEnabled(true);

        tosChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTosChecked(true);
                } else {
                    setTosChecked(false);
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isTosChecked()) {
                    if (validateMobile(mobileText)) {
                        //code sending to endpoint

                        mobileNumber = mobileText.getText().toString();
                        // Removes mask characters before converting digits, then drops any
                        // remaining non-digits. For example, "(912) 345-6789" becomes
                        // "9123456789".
                        mobileNumber = mobileNumber.replace("(", "");
                        mobileNumber = mobileNumber.replace(")", "");
                        mobileNumber = mobileNumber.replace(" ", "");
                        mobileNumber = mobileNumber.replace("-", "");
                        mobileNumber = mobileNumber.replace("_", "");
                        mobileNumber = AppHelper.toEnglishDigits(mobileNumber);
                        mobileNumber = mobileNumber.replaceAll("[^\\d]", "");

                        //sending phone number with 0098 format
                        if (!mobileNumber.startsWith("0")) {
                            // validateMobile has already rejected a leading 0 in its own cleaned
                            // copy, so an accepted number such as "9123456789" is sent as
                            // "00989123456789".
                            mobileNumber = "0098" + mobileNumber;
                        }

                        // If the button is tapped again while a request is pending, this avoids
                        // adding the same dialog fragment a second time.
                        if(!loadingDialog.isAdded()){
                            loadingDialog.show(getActivity().getSupportFragmentManager(),"");
                        }

                        ProfileApi.requestPrivateCode(mobileNumber, new ResultListener() {
                            @Override
                            public void onError(String key, Object object) {
                                // Any exception is swallowed, for example when getActivity()
                                // returns null because the fragment left its activity before the
                                // callback arrived.
                                try{
                                    loadingDialog.dismiss();
                                    Toast.makeText(getActivity().getApplicationContext(),key,Toast.LENGTH_SHORT).show();
                                }catch(Exception e){}
                            }
                            @Override
                            public void onSuccess(String message, Object object) {
                                // object is cast to String and stored as the private number. The
                                // cleaned mobile number is stored too and also passed to the
                                // confirmation page.
                                try{
                                    loadingDialog.dismiss();
                                    PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
                                    prefs.putString(PreferenceKey.PRIVATE_NUMBER.toString(), (String) object);
                                    prefs.putString(PreferenceKey.MOBILE_NUMBER.toString(), mobileNumber);
                                    ((MainActivity) getActivity()).showPage(OnboardingScreen.GETCONFIRM_FRAGMENT, mobileNumber);
                                }catch (Exception e){}
                            }
                        });
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.select_tos_msg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        });
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework has restored the field's text, moving the cursor back to the
        // start of the mask.
        mobileText.setSelection(0);
    }

    /**
     * Cleans a copy of the field's text the same way the click handler does, then applies the
     * checks in order, showing the first failure as the field error. "09123456789" (11 digits)
     * fails on length, "0912345678" fails on the leading zero, and "8123456789" fails because it
     * does not start with 9. Passing all checks clears the error.
     */
    private boolean validateMobile(MaskedEditText phoneText) {
        String phone = AppHelper.toEnglishDigits(phoneText.getText().toString());
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");
        phone = phone.replace("_", "");
        phone = phone.replaceAll("[^\\d]", "");

        if (phone.isEmpty()) {
            phoneText.setError(getActivity().getResources().getString(R.string.mobile_insert_msg));
            return false;
        } else if (phone.length() != 10) {
            phoneText.setError(getActivity().getResources().getString(R.string.mobile_no_msg));
            return false;
        } else if (phone.startsWith("0")) {
            phoneText.setError(getActivity().getResources().getString(R.string.mobile_zero_msg));
            return false;
        } else if (!phone.startsWith("9")) {
            phoneText.setError(getActivity().getResources().getString(R.string.add_mobile_ninedigit_error));
            return false;
        } else {
            phoneText.setError(null);
        }
        return true;
    }

    /**
     * Mutates and returns the same Spannable. The spans are read into an array first, so removing
     * them inside the loop does not affect the iteration. Each LinkSpan covers the same start and
     * end as the URLSpan it replaces, with flags 0.
     */
    public Spannable linkTosSpans(Spannable spannable) {
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new LinkSpan(span.getURL(), getActivity().getApplicationContext()), start, end, 0);
        }
        return spannable;
    }

    /**
     * Recursively walks the view tree. Every view except an EditText gets a listener that hides
     * the keyboard on a tap, meaning an up event with no move since the down event. Container
     * views also get the listener themselves before their children are visited.
     */
    public void attachTouchListeners(View v) {

        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        scrolling = false;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        scrolling = true;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && !scrolling) {
                        AppHelper.hideKeyboard(getActivity());
                    }
                    // Returning false leaves the event unconsumed, so clicks, scrolling and the
                    // checkbox still get it.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                attachTouchListeners(innerView);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes a dialog still showing when the fragment pauses, for example while a request is
        // pending; the null check covers a pause before onCreateView has run.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
