/*
 * Collects a business's registration details (category, job, optional type, state, city and unit
 * name, plus name, last name and gender for users without a node) and passes them on as JSON to
 * the confirm step. When the view is created, the form uses the basic info cached on the
 * application, or first fetches it from the server behind a loading dialog with a retry dialog on
 * network errors. populateForm fills the spinner title lists, wires the cascading spinner
 * listeners and restores earlier input from the JSON argument. The continue button runs
 * validateForm, which turns the chosen positions into an InfoModel. In every title list index 0 is
 * a placeholder, so a selected position n maps to element n-1 of the matching model list.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.BasicInfoModel;
import com.branedex.ding.Model.BusinessesModel;
import com.branedex.ding.Model.CategoryModel;
import com.branedex.ding.Model.CityModel;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.Model.StateModel;
import com.branedex.ding.Model.TypeModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;
import com.branedex.ding.View.TypefaceArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class InsertInfoFragment extends Fragment {

    /**
     * Set from the application cache at the start of populateForm. The category, type and state
     * lists here line up with the title lists, offset by one for the placeholder.
     */
    private BasicInfoModel basicInfo;
    /**
     * Spinner titles. populateForm adds a placeholder at index 0 to each list before any real
     * entries.
     */
    private List<String> categoryTitles = new ArrayList<>();
    private List<String> jobTitles = new ArrayList<>();
    private List<String> typeTitles = new ArrayList<>();
    private List<String> genderTitles = new ArrayList<>();
    private List<String> stateTitles = new ArrayList<>();
    private List<String> cityTitles = new ArrayList<>();
    /**
     * Cities of the currently selected state, aligned with cityTitles[1..]. Replaced each time a
     * state is picked, and read by validateForm to resolve the city id.
     */
    private List<CityModel> cityList = new ArrayList<>();
    /**
     * Businesses of the currently selected category, aligned with jobTitles[1..]. The job listener
     * and validateForm index into it with position - 1.
     */
    private List<BusinessesModel> businessList = new ArrayList<>();
    /**
     * Spinner positions reported by the listeners. 0 means the placeholder is selected, which
     * validateForm treats as "not chosen".
     */
    private int selectedCategory = 0;
    private int selectedJob = 0;
    private int selectedType = 0;
    private int selectedGender = 0;
    private int selectedState = 0;
    private int selectedCity = 0;
    /**
     * True while the selected job's business has has_type == 1. Decides whether a type is required
     * and whether it is stored.
     */
    private boolean hasType = false;
    /**
     * JSON of a previously entered InfoModel, used to pre-fill the form. It is empty or null on a
     * fresh entry.
     */
    private String modelString;
    /**
     * Built by validateForm only when validation passes, then serialized by the continue button.
     */
    private InfoModel infoToSave;
    /**
     * Created only when basic info has to be fetched, so it stays null when the cache is already
     * filled. onStop checks for that.
     */
    LoadingDialog loadingDialog;

    /**
     * Factory that stores the model JSON under the "model" key, which onCreate reads back into
     * modelString.
     */
    public static final InsertInfoFragment newInstance(String model)
    {
        InsertInfoFragment f = new InsertInfoFragment();
        Bundle bdl = new Bundle();
        bdl.putString("model", model);
        f.setArguments(bdl);
        return f;
    }


    /**
     * Reads the model JSON from the arguments. The fragment relies on being created through
     * newInstance so that the key is present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelString = getArguments().get("model").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.get_info_fragment, container, false);
        // Applies the app typeface to every view in the inflated layout before the spinners are
        // filled.
        AppHelper.applyTypefaceRecursive(view);
        // When basic info is not cached, the form stays empty until the fetch callback calls
        // populateForm. Otherwise it is filled at once.
        if(DingApplication.getInstance().getBasicInfo() == null) {
            loadingDialog = new LoadingDialog();
            fetchBasicInfo(view);
        }else
            populateForm(view);
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);


        return view;
    }

    /**
     * Requests basic info with the stored token and fills the form from the response. The same
     * view is passed along so that a retry can populate it later.
     */
    private void fetchBasicInfo(final View view){


        // requireActivity would throw on a detached fragment, so nothing runs unless the fragment
        // is attached.
        if(isAdded()) {
            PreferenceStore prefStore = new PreferenceStore(requireActivity().getApplicationContext());

        // Stops the dialog from being shown twice when a retry starts while it is still added.
        if(!loadingDialog.isAdded())
            loadingDialog.show(requireActivity().getSupportFragmentManager(), "");

            BusinessApi.fetchBasicInfo(prefStore.getString(PreferenceKey.TOKEN_STRING.toString()), new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean hadError, String status) {
                    // Any exception in this callback is caught and dropped, including one thrown
                    // by requireActivity if the fragment detached meanwhile.
                    try {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // success and on failure alike.
                        loadingDialog.dismiss();
                        if (!hadError) {

                            // The response can arrive after the fragment has been removed. Parsing
                            // and populating only happen while it is still attached.
                            if(isAdded()) {

                                BasicInfoModel basicInfoModel = (BasicInfoModel) new JsonMapper<BasicInfoModel>().fromJson(status, BasicInfoModel.class);
                                // Caches the parsed info on the application, so later instances of
                                // this fragment skip the network call.
                                DingApplication.getInstance().setBasicInfo(basicInfoModel);
                                populateForm(view);
                            }

                        } else {
                            // Error handling goes by substrings of the status text. These three
                            // cases restart the splash screen: "toserror" in a new cleared task
                            // with a flag extra, "logout" after wiping all data with an EXIT
                            // extra, and "resetnodes" in a new cleared task.
                            if (status.contains("toserror")) {
                                Intent resultIntent = new Intent(requireActivity().getApplicationContext(), SplashActivity.class);
                                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                resultIntent.putExtra("toserror", "true");
                                startActivity(resultIntent);

                            }else if (status.contains("logout")) {
                                AppHelper.resetAllData();
                                Intent resultIntent = new Intent(requireActivity().getApplicationContext(), SplashActivity.class);
                                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                resultIntent.putExtra("EXIT", true);
                                startActivity(resultIntent);

                            }else if(status.contains("resetnodes")){
                                Intent resultIntent = new Intent(requireActivity().getApplicationContext(), SplashActivity.class);
                                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(resultIntent);
                            }

                            // This chain runs separately from the one above. A status that matched
                            // one of the restart cases but none of the network words is also shown
                            // as a toast.
                            if (status.contains("neterror")) {
                                showRetryDialog(view);
                            } else if (status.contains("timeouterror")) {
                                showRetryDialog(view);
                            } else if (status.contains("servererror")) {
                                showRetryDialog(view);
                            } else {
                                // Any other error text is shown to the user as it is.
                                Toast.makeText(requireActivity().getApplicationContext(), status, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){}

                }

            });

        }

    }

    /**
     * Shows a dialog that cannot be cancelled, so the only way out is to retry. Its button fetches
     * again with the same root view and then closes.
     */
    private void showRetryDialog(final View view){
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.refresh_net_dialog);
        dialog.setCancelable(false);

        final AppCompatButton ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                fetchBasicInfo(view);
                dialog.dismiss();
            }
        });
        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        // The window attributes are copied, widened to full width and set after show(), so the
        // dialog spans the screen horizontally.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Takes focus on the root view so it receives key events, then maps the back key to the
     * QR-code scan step of the host activity.
     */
    @Override
    public void onStart() {
        super.onStart();


        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP gives one step change per press. Returning true
                // consumes the event so the default back handling does not run.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((ConnectDingActivity)requireActivity()).showStep(RegisterStep.SCAN_QRCODE, "");
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Fills every title list behind a leading placeholder, attaches adapters and listeners,
     * restores saved values, and shows or hides the personal fields depending on whether the user
     * has a node.
     */
    private void populateForm(final View view){
        basicInfo = DingApplication.getInstance().getBasicInfo();
        categoryTitles.add(requireActivity().getResources().getString(R.string.category_title));
        for (CategoryModel categoryModel : basicInfo.getCategories())
            categoryTitles.add(categoryModel.getTitle());

        // Jobs depend on the category, so the list starts with only its placeholder. The category
        // listener fills it later.
        jobTitles.add(requireActivity().getResources().getString(R.string.job_title));

        typeTitles.add(requireActivity().getResources().getString(R.string.type_title));
        for (TypeModel typeModel : basicInfo.getTypes())
            typeTitles.add(typeModel.getTitle());

        genderTitles.add(requireActivity().getResources().getString(R.string.gender_title));
        genderTitles.add(requireActivity().getResources().getString(R.string.male_title));
        genderTitles.add(requireActivity().getResources().getString(R.string.female_title));

        stateTitles.add(requireActivity().getResources().getString(R.string.state_title2));
        for (StateModel stateModel : basicInfo.getStates())
            stateTitles.add(stateModel.getTitle());

        // Cities depend on the state, so the list starts with only its placeholder until a state
        // is picked.
        cityTitles.add(requireActivity().getResources().getString(R.string.city_title2));



        final Spinner categorySpinnder = view.findViewById(R.id.category_spinner);
        final Spinner jobSpinner = view.findViewById(R.id.job_spinner);
        final Spinner typeSpinner = view.findViewById(R.id.type_spinner);
        final Spinner genderSpinner = view.findViewById(R.id.gender_spinner);
        final Spinner stateSpinnder = view.findViewById(R.id.state_spinner);
        final Spinner cityspinner = view.findViewById(R.id.city_spinner);

        final TextInputLayout ypurName = view.findViewById(R.id.name_layout);
        final TextInputLayout yourLastName = view.findViewById(R.id.lastname_layout);
        final TextInputLayout unitName = view.findViewById(R.id.unitname_layout);

        ypurName.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        yourLastName.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        unitName.setTypeface(DingApplication.getInstance().getIranSansTypeface());

        TypefaceArrayAdapter categoryListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, categoryTitles);
        TypefaceArrayAdapter jobListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, jobTitles);
        TypefaceArrayAdapter typeListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, typeTitles);
        TypefaceArrayAdapter genderListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, genderTitles);
        TypefaceArrayAdapter stateListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, stateTitles);
        TypefaceArrayAdapter cityListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                R.layout.spinner_item, cityTitles);

        categoryListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        jobListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        typeListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        genderListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        stateListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        cityListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);

        categorySpinnder.setAdapter(categoryListAdapter);
        jobSpinner.setAdapter(jobListAdapter);
        typeSpinner.setAdapter(typeListAdapter);
        genderSpinner.setAdapter(genderListAdapter);
        stateSpinnder.setAdapter(stateListAdapter);
        cityspinner.setAdapter(cityListAdapter);

        // Type and job stay hidden until a category and then a job with has_type == 1 are chosen.
        typeSpinner.setVisibility(View.GONE);
        jobSpinner.setVisibility(View.GONE);

        // Whenever the category changes, the job list is rebuilt from that category's businesses
        // and given a fresh adapter.
        categorySpinnder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {


                selectedCategory = position;
                if(selectedCategory != 0) {
                    // Offset for the placeholder. For example, position 2 maps to categories[1],
                    // and its id selects the businesses.
                    CategoryModel categoryModel = basicInfo.getCategories().get(position - 1);
                    List<BusinessesModel> businessModels = basicInfo.getAllBussinesByCat(categoryModel.getId());
                    businessList.clear();
                    businessList = businessModels;
                    jobTitles.clear();
                    jobSpinner.setVisibility(View.VISIBLE);

                    jobTitles.add(requireActivity().getResources().getString(R.string.job_title));

                    for(BusinessesModel businessMode : businessModels)
                         jobTitles.add(businessMode.getTitle());

                }else {
                    businessList.clear();
                    jobTitles.clear();
                    jobTitles.add(requireActivity().getResources().getString(R.string.job_title));
                    typeSpinner.setVisibility(View.GONE);
                    jobSpinner.setVisibility(View.GONE);
                }
                // A new adapter resets the job spinner to position 0, so any earlier job choice is
                // dropped when the category changes.
                TypefaceArrayAdapter tempJobListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                        R.layout.spinner_item, jobTitles);
                tempJobListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                jobSpinner.setAdapter(tempJobListAdapter);


                // Restores the saved job by title after the rebuild. This is where a restored job
                // actually takes effect, because the job list is empty until this listener runs.
                if (modelString != null && !modelString.isEmpty()) {
                    InfoModel bundleModel = (InfoModel) new JsonMapper<InfoModel>().fromJson(modelString, InfoModel.class);
                    jobSpinner.setSelection(jobTitles.indexOf(bundleModel.getJob()));

                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shows the type spinner only for businesses that have types. Otherwise it resets the type
        // to the placeholder and hides it.
        jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedJob = position;
                if(selectedJob != 0) {
                    // Uses selectedJob - 1 because businessList has no placeholder entry.
                    BusinessesModel businessesModel = businessList.get(selectedJob -1);
                    if (businessesModel.getHas_type() == 1) {
                        // has type
                        typeSpinner.setVisibility(View.VISIBLE);
                        hasType = true;
                    }else {
                        typeSpinner.setSelection(0);
                        typeSpinner.setVisibility(View.GONE);
                        hasType = false;
                    }
                }else{
                    typeSpinner.setVisibility(View.GONE);



                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The type, gender and city listeners only record the position. validateForm interprets it
        // later.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedGender = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Mirrors the category listener: it rebuilds the city titles and cityList from the chosen
        // state, swaps in a new adapter and reapplies any saved city.
        stateSpinnder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedState = position;
                if(selectedState != 0) {
                    // For example, position 1 maps to states[0]. Its id filters the cities.
                    StateModel stateModel = basicInfo.getStates().get(position - 1);
                    List<CityModel> cityModels = basicInfo.getAllCityByState(stateModel.getId());
                    cityTitles.clear();
                    cityTitles.add(requireActivity().getResources().getString(R.string.city_title2));
                    cityList.clear();
                    cityList = cityModels;
                    for (CityModel cityModel : cityModels)
                        cityTitles.add(cityModel.getTitle());
                }else {
                    // Back on the placeholder: only the city placeholder remains and cityList is
                    // emptied.
                    cityTitles.clear();
                    cityTitles.add(requireActivity().getResources().getString(R.string.city_title2));
                    cityList.clear();

                }


                // Replacing the adapter resets the city to the placeholder. A saved city is then
                // selected again by title just below.
                TypefaceArrayAdapter tempCityListAdapter = new TypefaceArrayAdapter(requireActivity().getApplicationContext(),
                        R.layout.spinner_item, cityTitles);
                tempCityListAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
                cityspinner.setAdapter(tempCityListAdapter);


                if (modelString != null && !modelString.isEmpty()) {
                    InfoModel bundleModel = (InfoModel) new JsonMapper<InfoModel>().fromJson(modelString, InfoModel.class);
                    cityspinner.setSelection(cityTitles.indexOf(bundleModel.getCity()));

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        cityspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedCity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Applied again so that views configured above also get the typeface.
        AppHelper.applyTypefaceRecursive(view);

        // Restores earlier input by looking each title up. When this runs, jobTitles and
        // cityTitles hold only their placeholders, so the job and city selections come from the
        // category and state listeners once they rebuild those lists.
        if (modelString != null && !modelString.isEmpty()) {

            InfoModel bundleModel = (InfoModel) new JsonMapper<InfoModel>().fromJson(modelString, InfoModel.class);

            categorySpinnder.setSelection(categoryTitles.indexOf(bundleModel.getCategory()));
            jobSpinner.setSelection(jobTitles.indexOf(bundleModel.getJob()));
            typeSpinner.setSelection(typeTitles.indexOf(bundleModel.getType()));
            genderSpinner.setSelection(genderTitles.indexOf(bundleModel.getGender()));
            stateSpinnder.setSelection(stateTitles.indexOf(bundleModel.getState()));
            cityspinner.setSelection(cityTitles.indexOf(bundleModel.getCity()));

            AppCompatEditText unitNameEditText = view.findViewById(R.id.unitname_edttxt);
            unitNameEditText.setText(bundleModel.getUnitName());

            // Name and last name are restored only for users without a node. For node users those
            // fields are hidden below.
            if(DingApplication.getInstance().getUserNodeId() <= 0) {
                AppCompatEditText yourNameEditText = view.findViewById(R.id.yourname_edttxt);
                yourNameEditText.setText(bundleModel.getYourName());

                AppCompatEditText yourLastNameEditText = view.findViewById(R.id.yourlastname_edttxt);
                yourLastNameEditText.setText(bundleModel.getYourLastName());
            }

        }
        AppCompatButton continueBtn = view.findViewById(R.id.continue_btn);
        // validateForm fills infoToSave only on success. Its JSON is then handed to the host
        // activity's confirm step.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go next step to confirm entered information
                if(validateForm()) {
                    String json = new JsonMapper<InfoModel>().toJson(infoToSave);
                    ((ConnectDingActivity)requireActivity()).showStep(RegisterStep.CONFIRM_INFO, json);
                }
            }
        });

        // A positive node id means the personal fields are not asked for. validateForm then takes
        // name, last name and gender from AppHelper instead.
        if(DingApplication.getInstance().getUserNodeId() > 0){// node
            ((AppCompatEditText)view.findViewById(R.id.yourname_edttxt)).setVisibility(View.GONE);
            ((AppCompatEditText)view.findViewById(R.id.yourlastname_edttxt)).setVisibility(View.GONE);
            ((Spinner)view.findViewById(R.id.gender_spinner)).setVisibility(View.GONE);
        }else {
            ((AppCompatEditText) view.findViewById(R.id.yourname_edttxt)).setVisibility(View.VISIBLE);
            ((AppCompatEditText) view.findViewById(R.id.yourlastname_edttxt)).setVisibility(View.VISIBLE);
            ((Spinner) view.findViewById(R.id.gender_spinner)).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Checks every required choice and collects the spinner problems in one toast. Text fields get
     * inline errors instead. If everything passes it builds infoToSave, and it returns whether the
     * form was valid.
     */
    private boolean validateForm() {

        boolean isValid = true;
        // Each spinner message is appended after a line separator. For example, a missing category
        // and city give a toast with two lines, the first preceded by a line break.
        String tempValue = "";
        if (selectedCategory == 0) {
            tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_category_msg);
            isValid = false;
        }
        if (selectedJob == 0) {
            tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_job_msg);
            isValid = false;
        }
        // A type is only required when the selected business has types.
        if (selectedType == 0 && hasType) {
            tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_type_msg);
            isValid = false;
        }
        if (selectedState == 0) {
            tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_state_msg);
            isValid = false;
        }
        if (selectedCity == 0) {
            tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_city_msg);
            isValid = false;
        }

        // These edit texts are looked up through the activity's view tree rather than the
        // fragment's root view.
        AppCompatEditText unitNameEditText = requireActivity().findViewById(R.id.unitname_edttxt);
        AppCompatEditText yourNameEditText = requireActivity().findViewById(R.id.yourname_edttxt);
        AppCompatEditText yourLastNameEditText = requireActivity().findViewById(R.id.yourlastname_edttxt);

        // Input made only of spaces counts as empty. A previous error is cleared once the field is
        // filled.
        if (unitNameEditText.getText().toString().trim().isEmpty()) {
            unitNameEditText.setError( this.getContext().getString(R.string.select_unitname_msg));
            isValid = false;
        } else {
            unitNameEditText.setError(null);
        }

        // Personal fields are checked only for users without a node, matching the fields that
        // populateForm makes visible.
        if(DingApplication.getInstance().getUserNodeId() <= 0) {
            if (yourNameEditText.getText().toString().trim().isEmpty()) {
                yourNameEditText.setError(this.getContext().getString(R.string.select_name_msg));
                isValid = false;
            } else {
                yourNameEditText.setError(null);
            }

            if (yourLastNameEditText.getText().toString().trim().isEmpty()) {
                yourLastNameEditText.setError(this.getContext().getString(R.string.select_lastname_msg));
                isValid = false;
            } else {
                yourLastNameEditText.setError(null);
            }

            if (selectedGender == 0) {
                tempValue += System.getProperty("line.separator") + this.getContext().getString(R.string.select_gender_msg);
                isValid = false;
            }

        }


        if(isValid) {
            infoToSave = new InfoModel();
            // The title comes from the placeholder-led list and the id from the model list at
            // position - 1. For example, selectedCategory 3 gives categoryTitles[3] and
            // categories[2].
            infoToSave.setCategory(categoryTitles.get(selectedCategory));
            infoToSave.setCategoryId(basicInfo.getCategories().get(selectedCategory -1).getId());

            if(hasType) {
                infoToSave.setType(typeTitles.get(selectedType));
                // typeTitles was built from basicInfo.getTypes(), so position - 1 resolves the
                // type id directly.
                infoToSave.setTypeId(basicInfo.getTypes().get(selectedType - 1).getId());
            }else {
                // Without a type, an empty title and id 0 are stored.
                infoToSave.setType("");
                infoToSave.setTypeId(0);
            }
            infoToSave.setUnitName(unitNameEditText.getText().toString());

            if(DingApplication.getInstance().getUserNodeId() <= 0) {
                infoToSave.setYourName(yourNameEditText.getText().toString());
                infoToSave.setYourLastName(yourLastNameEditText.getText().toString());
                infoToSave.setGender(genderTitles.get(selectedGender));
            }else {
                infoToSave.setYourName(AppHelper.getFirstName());
                infoToSave.setYourLastName(AppHelper.getLastName());
                infoToSave.setGender(AppHelper.getGenderTitle());
            }

            infoToSave.setState(stateTitles.get(selectedState));
            infoToSave.setStateId(basicInfo.getStates().get(selectedState - 1).getId());
            infoToSave.setCity(cityTitles.get(selectedCity));
            // The city and job ids come from cityList and businessList, the lists most recently
            // loaded by the state and category listeners.
            infoToSave.setCityId(cityList.get(selectedCity - 1).getId());
            infoToSave.setJob(jobTitles.get(selectedJob));
            infoToSave.setJobId(businessList.get(selectedJob - 1).getId());

        }else {
            // Only the spinner messages appear here. Missing text fields show their errors inline.
            Toast.makeText(requireActivity().getApplicationContext(), tempValue, Toast.LENGTH_SHORT).show();
        }

        return isValid;

    }

    @Override
    public void onStop() {

        // The dialog exists only after a fetch. If it is still visible it is dismissed when the
        // fragment stops.
        if( (loadingDialog != null) && (loadingDialog.isVisible()))
            loadingDialog.dismiss();

        super.onStop();

    }
}
