/*
 * Shows a dialog of radio buttons for picking the app language. When the dialog closes, a changed
 * choice is saved and the main activity is asked to apply it. The list comes from two parallel
 * resource arrays of names and codes, filtered by LanguageSupport.isSupported on each name, with
 * the device language put first when it is missing. The static selectedLanguage links setup, the
 * check listener and the dismiss listener: setup seeds it from preferences, each check overwrites
 * it, and dismiss compares it with the stored code.
 */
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
     * Holds the code of the language currently checked. It is static, so each call to
     * showLanguageChooser seeds it again.
     */
    static String selectedLanguage;

    public static void showLanguageChooser(final Context context, final boolean refreshPanel) {
        // Names and codes are matched by index, so the code array must follow the same order and
        // be at least as long as the name array.
        ArrayList<String> languageNames = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.Choose_LanguageList)));
        ArrayList<String> languageCodes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.Choose_LanguageCode)));
        final ArrayList<String> offeredLanguageCodes = new ArrayList<>();
        final ArrayList<String> offeredLanguageNames = new ArrayList<>();
        for (int i = 0; i < languageNames.size(); i++) {
            if (LanguageSupport.isSupported(context, languageNames.get(i))) {
                offeredLanguageCodes.add(languageCodes.get(i));
                offeredLanguageNames.add(languageNames.get(i));
            }
        }

        selectedLanguage = PrefsHelper.getLanguageCode(context);
        String deviceLanguageName = PrefsHelper.getDeviceLanguageName(context);
        String deviceLanguageCode = PrefsHelper.getDeviceLanguageCode(context);
        // When no code is stored, the device language counts as selected, so its button starts
        // checked.
        if (selectedLanguage == null) {
            selectedLanguage = deviceLanguageCode;
        }
        // For example, with names [English, French], codes [en, fr], French unsupported and device
        // code pt, the offered codes become [pt, en]. Inserting at index 0 in both lists keeps
        // them aligned.
        if (!offeredLanguageCodes.contains(deviceLanguageCode)) {
            offeredLanguageCodes.add(0, deviceLanguageCode);
            offeredLanguageNames.add(0, deviceLanguageName);
        }


        final Dialog dialog = new Dialog(context, R.style.InstructionDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooselanguage);

        dialog.setCancelable(true);
        final RadioButton[] radioButtons = new RadioButton[offeredLanguageNames.size()];
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup_chooselanguage);
        for (int i = 0; i < offeredLanguageNames.size(); i++) {

            radioButtons[i] = new RadioButton(context);
            radioButtons[i].setText(offeredLanguageNames.get(i));
            // Each button's id is its list index, which lets the check listener map a checked id
            // back to a code.
            radioButtons[i].setId(i);
            radioButtons[i].setTextAppearance(context, R.style.style_tMedium);
            // If the selected code matches none of the offered codes, no button starts checked.
            if (offeredLanguageCodes.get(i).equals(selectedLanguage)) {
                radioButtons[i].setChecked(true);
            } else {
                radioButtons[i].setChecked(false);
            }
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButtons[i], params);

        }

        ImageView iv_close = (ImageView) (dialog.findViewById(R.id.imageView_close_chooselanguage));

        iv_close.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Because ids equal indices, the loop stops at the checked button's own index. The
                // choice lives only in selectedLanguage until the dialog is dismissed.
                int checkedButtonId = radioGroup.getCheckedRadioButtonId();
                // find which radio button is selected
                for (int i = 0; i < offeredLanguageNames.size(); i++) {

                    if (radioButtons[i].getId() == checkedButtonId) {
                        selectedLanguage = offeredLanguageCodes.get(i);
                        break;
                    }

                }
            }
        });

        // Runs on every dismissal, whether from the close icon or the back key (the dialog is
        // cancelable). A code that differs from the stored one, including any code when the stored
        // one is null, is saved and applied. Otherwise the start panel is shown again only if
        // refreshPanel is true.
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
        // If show() throws, the error is ignored, no dialog appears, and the dismiss listener
        // never runs.
        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

}
