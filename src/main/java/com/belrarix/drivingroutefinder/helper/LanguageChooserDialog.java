package com.belrarix.drivingroutefinder.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;
import com.belrarix.drivingroutefinder.data.PrefsHelper;
import com.belrarix.drivingroutefinder.utils.LanguageSupport;
import com.belrarix.gpsdrivingdirection.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageChooserDialog {

    /**
     * Static, so every open of the chooser shares this value. It is reset from preferences each
     * time.
     */
    static String selectedLanguage;

    public static void showLanguageChooser(final Context context, final boolean refreshPanel) {
        // The name and code arrays are matched by index, so both must have the same length and
        // order.
        ArrayList<String> arrayLangList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.Choose_LanguageList)));
        ArrayList<String> arrayLangCode = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.Choose_LanguageCode)));
        final ArrayList<String> arrayLangCodeUpdate = new ArrayList<>();
        final ArrayList<String> arrayLangListUpdate = new ArrayList<>();
        for (int v = 0; v < arrayLangList.size(); v++) {
            if (LanguageSupport.isSupported(context, arrayLangList.get(v))) {
                arrayLangCodeUpdate.add(arrayLangCode.get(v));
                arrayLangListUpdate.add(arrayLangList.get(v));
            }
        }

        selectedLanguage = PrefsHelper.getLanguageCode(context);
        String deviceLanguage = PrefsHelper.getDeviceLanguageName(context);
        String deviceLanguageCode = PrefsHelper.getDeviceLanguageCode(context);
        // With no stored choice, the device language is preselected.
        if (selectedLanguage == null) {
            selectedLanguage = deviceLanguageCode;
        }
        // The device language is always offered. It is put first when the supported list lacks it.
        if (!arrayLangCodeUpdate.contains(deviceLanguageCode)) {
            arrayLangCodeUpdate.add(0, deviceLanguageCode);
            arrayLangListUpdate.add(0, deviceLanguage);
        }


        final Dialog dialog = new Dialog(context, R.style.InstructionDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooselanguage);

        dialog.setCancelable(true);
        final RadioButton[] rb = new RadioButton[arrayLangListUpdate.size()];
        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radiogroup_chooselanguage);
        for (int i = 0; i < arrayLangListUpdate.size(); i++) {

            rb[i] = new RadioButton(context);
            rb[i].setText(arrayLangListUpdate.get(i));
            // The button id equals its list index, which the change listener relies on to find the
            // code.
            rb[i].setId(i);
            rb[i].setTextAppearance(context, R.style.style_tMedium);
            if (arrayLangCodeUpdate.get(i).equals(selectedLanguage)) {
                rb[i].setChecked(true);
            } else {
                rb[i].setChecked(false);
            }
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rg.addView(rb[i], params);

        }

        ImageView iv_close = (ImageView) (dialog.findViewById(R.id.imageView_close_chooselanguage));

        iv_close.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a language only records it here. The choice is applied on dismiss.
                int rbID = rg.getCheckedRadioButtonId();
                // find which radio button is selected
                for (int i = 0; i < arrayLangListUpdate.size(); i++) {

                    if (rb[i].getId() == rbID) {
                        selectedLanguage = arrayLangCodeUpdate.get(i);
                        break;
                    }

                }
            }
        });

        // Every dismissal, including the close icon and back press, applies the current pick. A
        // changed code is saved and the activity reloads its language. Otherwise the start panel
        // is shown if refreshPanel is set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!selectedLanguage.equals(PrefsHelper.getLanguageCode(context))) {
                    PrefsHelper.setLanguageCode(context, selectedLanguage);
                    StandardRouteFinderActivity.instance.applyLanguageChange();
                } else {
                    if (refreshPanel) {
                        StandardRouteFinderActivity.getInstance().showStartPanel();
                    }
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

}
