/*
 * Shows the current user's record as a form built from a server field list, plus ten document
 * slots that are filled by upload and opened from their stored path or URL. Loading runs as a
 * chain: getFormCategory fills inputFormFieldArrayList, and its finally calls getPersonalRecors to
 * load personalRecordModel and the slot file names. That method's finally calls addFormFields to
 * draw the rows and label the button Edit or Submit. The button sends the rows, joined by
 * getFormFieldData, to the add or update service. A slot's upload view opens a picker with that
 * slot's request code, and onActivityResult stores the chosen path in the model and uploads it.
 */
package com.zentezo.hbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method here casts getActivity() to ZentezoMainActivity to show its progress
 * dialog, and each response callback casts it again to hide the dialog, so the fragment only works
 * inside that activity. getFormCategory's callback hides its dialog and then calls
 * getPersonalRecors, which shows it again for the second request.
 */
public class PersonalRecorsFragment extends Fragment {

    /**
     * Upload triggers for the ten document slots, slot 1 to slot 10 in order. Each click handler
     * below opens the picker only when personalRecordModel exists and that slot's image field is
     * null or empty.
     */
    ImageView imgUploadImage1, imgUploadImage2, imgUploadImage3, imgUploadImage4, imgUploadImage5, imgUploadImage6, imgUploadImage7,imgUploadImage8, imgUploadImage9, imgUploadImage10;
    /**
     * View triggers for the same ten slots. Each opens its slot's stored value, as a URL when it
     * contains "http" and otherwise as a local file through the FileProvider. An empty slot shows
     * the no-record dialog.
     */
    ImageView imgPersonalView1, imgPersonalView2, imgPersonalView3, imgPersonalView4, imgPersonalView5, imgPersonalView6, imgPersonalView7,imgPersonalView8, imgPersonalView9, imgPersonalView10;
    /**
     * The button's text doubles as the mode flag. The click handler treats "Edit" (ignoring case)
     * as update and any other text as add. getPersonalRecors sets it to "Edit" when
     * personalRecordModel is non-null and to "Submit" otherwise.
     */
    Button btnAddEditPersonalRecord;
    /**
     * Holds one row per form field. addFormFields fills it and getFormFieldData reads it back.
     * getFormFieldData only reads rows whose root is a LinearLayout, and it expects the tagged
     * label TextView to come before the Spinner or EditText in each row.
     */
    LinearLayout linCategoryForms;
    /**
     * Slot captions, set in initializeView from the comma-separated "Doc Upload" app setting, but
     * only when that setting has at least ten entries.
     */
    TextView txtImage1,txtImage2,txtImage3,txtImage4,txtImage5,txtImage6,txtImage7,txtImage8,txtImage9,txtImage10;
    /**
     * Show each slot's file name, which is the text after the last "/" of the stored value. They
     * are set when the record loads and again when a file is picked.
     */
    TextView txtFilePath1,txtFilePath2,txtFilePath3,txtFilePath4,txtFilePath5,txtFilePath6,txtFilePath7,txtFilePath8,txtFilePath9,txtFilePath10;


    /**
     * Field definitions from the form list service, kept in response order. addFormFields draws
     * one row per entry in this order, and that also fixes the order of the pairs that
     * getFormFieldData builds.
     */
    ArrayList<InputFormField> inputFormFieldArrayList = new ArrayList<>();

    /**
     * Request codes for the document picker, 1000 to 1009 for slots 1 to 10. onActivityResult maps
     * each code back to its slot's setImage_ method, its file-name view and its multipart field
     * name, image_1 to image_10, so the codes must stay distinct.
     */
    static final int IMAGE_ONE = 1000;
    static final int IMAGE_TWO = 1001;
    static final int IMAGE_THREE = 1002;
    static final int IMAGE_FOUR = 1003;
    static final int IMAGE_FIVE = 1004;
    static final int IMAGE_SIX = 1005;
    static final int IMAGE_SEVEN = 1006;
    static final int IMAGE_EIGHT = 1007;
    static final int IMAGE_NINE = 1008;
    static final int IMAGE_TEN = 1009;

    /**
     * The user's saved record, or null until getPersonalRecors finds at least one row. It is
     * assigned only there, so a later reload with no rows keeps the previous model. The upload and
     * view handlers check it for null. updatePersonalRecord, onActivityResult and
     * uploadFileToServer read it without a check.
     */
    PersonalRecordModel personalRecordModel;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The inflater passed in is not used; a new one is taken from the activity. Inflating with
        // a null parent returns the layout unattached, and the fragment manager then attaches the
        // returned view.
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        View mView = inflater1.inflate(R.layout.personal_records, null);
        linCategoryForms = (LinearLayout) mView.findViewById(R.id.linCategoryForms);
        // Must run before the listeners below are set, because they are attached to the view
        // fields that initializeView looks up.
        initializeView(mView);
        // Starts the asynchronous load chain and returns at once. The form rows, the file names
        // and the button text therefore appear only after both responses arrive, while the
        // listeners below are already live.
        getFormCategory();
        btnAddEditPersonalRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update is chosen only when the button reads "Edit", which getPersonalRecors sets
                // only after a record has loaded. A block value of 1 on that record stops the
                // update and shows a dialog instead.
                if (btnAddEditPersonalRecord.getText().toString().equalsIgnoreCase("Edit")) {
                    if (personalRecordModel.getBlock() == 1){
                        PrefUtils.showAlertDialog(getActivity(), "Blocked",
                                getString(R.string.blocked_edit_msg));
                    } else {
                        updatePersonalRecord();
                    }
                } else {
                    // Any other text, "Submit" included, sends the form as a new record. On
                    // success addPersonalRecord reloads, which switches the button to "Edit".
                    addPersonalRecord();
                }

            }
        });

        // Slot 1. The null test must come first, because the second test reads the model. An empty
        // string counts the same as null, so a slot whose value is "" can be picked again.
        imgUploadImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_1() != null && !personalRecordModel.getImage_1().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                // The request code tells onActivityResult which slot the chosen file belongs to.
                pickDocumentIntent(IMAGE_ONE);

            }
        });
        // Slot 2 runs the same two checks as slot 1 on getImage_2, then opens the picker with
        // IMAGE_TWO.
        imgUploadImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_2() != null && !personalRecordModel.getImage_2().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_TWO);
            }
        });
        // Slot 3 runs the same checks on getImage_3, then opens the picker with IMAGE_THREE.
        imgUploadImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_3() != null && !personalRecordModel.getImage_3().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_THREE);
            }
        });
        // Slot 4 runs the same checks on getImage_4, then opens the picker with IMAGE_FOUR.
        imgUploadImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_4() != null && !personalRecordModel.getImage_4().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_FOUR);
            }
        });
        // Slot 5 runs the same checks on getImage_5, then opens the picker with IMAGE_FIVE.
        imgUploadImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_5() != null && !personalRecordModel.getImage_5().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_FIVE);
            }
        });
        // Slot 6 runs the same checks on getImage_6, then opens the picker with IMAGE_SIX.
        imgUploadImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_6() != null && !personalRecordModel.getImage_6().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_SIX);
            }
        });
        // Slot 7 runs the same checks on getImage_7, then opens the picker with IMAGE_SEVEN.
        imgUploadImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_7() != null && !personalRecordModel.getImage_7().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_SEVEN);
            }
        });
        // Slot 8 runs the same checks on getImage_8, then opens the picker with IMAGE_EIGHT.
        imgUploadImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_8() != null && !personalRecordModel.getImage_8().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_EIGHT);
            }
        });
        // Slot 9 runs the same checks on getImage_9, then opens the picker with IMAGE_NINE.
        imgUploadImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_9() != null && !personalRecordModel.getImage_9().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_NINE);
            }
        });
        // Slot 10 runs the same checks on getImage_10, then opens the picker with IMAGE_TEN.
        imgUploadImage10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                    return;
                }
                if (personalRecordModel.getImage_10() != null && !personalRecordModel.getImage_10().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), "Already Uploaded",
                            getString(R.string.already_file));
                    return;
                }
                pickDocumentIntent(IMAGE_TEN);
            }
        });
        imgPersonalView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 1 view. A null model and an empty slot both show the same no-record dialog,
                // and an empty string counts as no file.
                if (personalRecordModel == null || personalRecordModel.getImage_1() == null || personalRecordModel.getImage_1().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    // Any stored value containing "http" anywhere is opened as a URL. Everything
                    // else is treated as a local file path, handed to the viewer through the app's
                    // FileProvider.
                    if (personalRecordModel.getImage_1().contains("http")) {
                        // The stored string is parsed as it stands and sent with ACTION_VIEW, so
                        // the system picks the app that handles that URL.
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_1()));
                        startActivity(myIntent);
                    } else {
                        // A value without "http" is read as a file system path, such as the one
                        // onActivityResult stores after a pick.
                        File pdfFile = new File(personalRecordModel.getImage_1());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content
                        // URI. FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack
                        // once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // When no installed app accepts the intent, this toast is shown
                            // instead of letting ActivityNotFoundException escape the click
                            // handler.
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Slot 2 view: the same logic as slot 1, applied to getImage_2.
        imgPersonalView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_2() == null || personalRecordModel.getImage_2().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_2().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_2()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_2());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Slot 3 view: the same logic as slot 1, applied to getImage_3.
        imgPersonalView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_3() == null || personalRecordModel.getImage_3().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_3().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_3()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_3());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Slot 4 view: the same logic as slot 1, applied to getImage_4.
        imgPersonalView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_4() == null || personalRecordModel.getImage_4().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_4().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_4()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_4());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 5 view: the same logic as slot 1, applied to getImage_5.
        imgPersonalView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_5() == null || personalRecordModel.getImage_5().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_5().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_5()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_5());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 6 view: the same logic as slot 1, applied to getImage_6.
        imgPersonalView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_6() == null || personalRecordModel.getImage_6().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_6().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_6()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_6());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 7 view: the same logic as slot 1, applied to getImage_7.
        imgPersonalView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_7() == null || personalRecordModel.getImage_7().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_7().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_7()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_7());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 8 view: the same logic as slot 1, applied to getImage_8.
        imgPersonalView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_8() == null || personalRecordModel.getImage_8().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_8().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_8()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_8());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 9 view: the same logic as slot 1, applied to getImage_9.
        imgPersonalView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_9() == null || personalRecordModel.getImage_9().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_9().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_9()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_9());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });
        // Slot 10 view: the same logic as slot 1, applied to getImage_10.
        imgPersonalView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalRecordModel == null || personalRecordModel.getImage_10() == null || personalRecordModel.getImage_10().equals("")) {
                    PrefUtils.showAlertDialog(getActivity(), getString(R.string.no_record),
                            getString(R.string.no_record_msg));
                } else {
                    if (personalRecordModel.getImage_10().contains("http")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(personalRecordModel.getImage_10()));
                        startActivity(myIntent);
                    } else {
                        File pdfFile = new File(personalRecordModel.getImage_10());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".files", pdfFile), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }
                    }
                }                     }
        });

        // Returned before any data arrives. The asynchronous chain started above fills it in
        // later.
        return mView;

    }

    /**
     * Binds the forty slot views and the button, then sets the captions. Every ID looked up here
     * must exist in personal_records, because onCreateView calls setOnClickListener on these
     * fields straight away.
     */
    private void initializeView(final View mView) {
        txtImage1 = (TextView) mView.findViewById(R.id.txtImage1);
        txtImage2 = (TextView) mView.findViewById(R.id.txtImage2);
        txtImage3 = (TextView) mView.findViewById(R.id.txtImage3);
        txtImage4 = (TextView) mView.findViewById(R.id.txtImage4);
        txtImage5 = (TextView) mView.findViewById(R.id.txtImage5);
        txtImage6 = (TextView) mView.findViewById(R.id.txtImage6);
        txtImage7 = (TextView) mView.findViewById(R.id.txtImage7);
        txtImage8 = (TextView) mView.findViewById(R.id.txtImage8);
        txtImage9 = (TextView) mView.findViewById(R.id.txtImage9);
        txtImage10 = (TextView) mView.findViewById(R.id.txtImage10);

        txtFilePath1 = (TextView) mView.findViewById(R.id.txtFilePath1);
        txtFilePath2 = (TextView) mView.findViewById(R.id.txtFilePath2);
        txtFilePath3 = (TextView) mView.findViewById(R.id.txtFilePath3);
        txtFilePath4 = (TextView) mView.findViewById(R.id.txtFilePath4);
        txtFilePath5 = (TextView) mView.findViewById(R.id.txtFilePath5);
        txtFilePath6 = (TextView) mView.findViewById(R.id.txtFilePath6);
        txtFilePath7 = (TextView) mView.findViewById(R.id.txtFilePath7);
        txtFilePath8 = (TextView) mView.findViewById(R.id.txtFilePath8);
        txtFilePath9 = (TextView) mView.findViewById(R.id.txtFilePath9);
        txtFilePath10 = (TextView) mView.findViewById(R.id.txtFilePath10);

        imgUploadImage1 = (ImageView) mView.findViewById(R.id.imgUploadImage1);
        imgUploadImage2 = (ImageView) mView.findViewById(R.id.imgUploadImage2);
        imgUploadImage3 = (ImageView) mView.findViewById(R.id.imgUploadImage3);
        imgUploadImage4 = (ImageView) mView.findViewById(R.id.imgUploadImage4);
        imgUploadImage5 = (ImageView) mView.findViewById(R.id.imgUploadImage5);
        imgUploadImage6 = (ImageView) mView.findViewById(R.id.imgUploadImage6);
        imgUploadImage7 = (ImageView) mView.findViewById(R.id.imgUploadImage7);
        imgUploadImage8 = (ImageView) mView.findViewById(R.id.imgUploadImage8);
        imgUploadImage9 = (ImageView) mView.findViewById(R.id.imgUploadImage9);
        imgUploadImage10 = (ImageView) mView.findViewById(R.id.imgUploadImage10);

        imgPersonalView1 = (ImageView) mView.findViewById(R.id.imgPersonalView1);
        imgPersonalView2 = (ImageView) mView.findViewById(R.id.imgPersonalView2);
        imgPersonalView3 = (ImageView) mView.findViewById(R.id.imgPersonalView3);
        imgPersonalView4 = (ImageView) mView.findViewById(R.id.imgPersonalView4);
        imgPersonalView5 = (ImageView) mView.findViewById(R.id.imgPersonalView5);
        imgPersonalView6 = (ImageView) mView.findViewById(R.id.imgPersonalView6);
        imgPersonalView7 = (ImageView) mView.findViewById(R.id.imgPersonalView7);
        imgPersonalView8 = (ImageView) mView.findViewById(R.id.imgPersonalView8);
        imgPersonalView9 = (ImageView) mView.findViewById(R.id.imgPersonalView9);
        imgPersonalView10 = (ImageView) mView.findViewById(R.id.imgPersonalView10);
        btnAddEditPersonalRecord = (Button) mView.findViewById(R.id.btnAddEditPersonalRecord);

        try {
            // Captions come from the app setting named "Doc Upload", split on commas in slot
            // order. For "A,B,C,D,E,F,G,H,I,J", slot 1 shows "A" and slot 10 shows "J". Entries
            // past the tenth are ignored, and with fewer than ten entries every caption keeps its
            // layout text.
            String docUpload = PrefUtils.getAppSettingByName("Doc Upload").getValueStr();
            String[] labels = docUpload.split(",");
            if (labels.length >= 10) {
                txtImage1.setText(labels[0]);
                txtImage2.setText(labels[1]);
                txtImage3.setText(labels[2]);
                txtImage4.setText(labels[3]);
                txtImage5.setText(labels[4]);
                txtImage6.setText(labels[5]);
                txtImage7.setText(labels[6]);
                txtImage8.setText(labels[7]);
                txtImage9.setText(labels[8]);
                txtImage10.setText(labels[9]);
            }
        } catch (Exception e) {
            // A missing setting or any other failure is only printed, and the layout captions stay
            // as they are.
            e.printStackTrace();
        }

    }

    /**
     * First step of the load chain. It fetches the field list, rebuilds inputFormFieldArrayList
     * from the "data" array, and then calls getPersonalRecors from a finally block, so the second
     * request is sent even when this one fails.
     */
    void getFormCategory() {

        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        Ion.with(getActivity())
                .load("https://www.records-service.example/service/file_form_list.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The response can arrive after the fragment is detached. In that case
                        // nothing else runs: the progress dialog is not hidden and the rest of the
                        // chain is not started.
                        if (getActivity() == null)
                            return;
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        try {

                            JSONObject object = new JSONObject(result);
                            // When status is false or missing, the list keeps its previous
                            // entries. When status is true but "data" is missing, the list is
                            // cleared, the loop throws, and the catch prints the error.
                            if (object.optBoolean("status")) {
                                JSONArray jsonArray = object.optJSONArray("data");
                                // The list is cleared first, so a reload does not add the fields
                                // again.
                                inputFormFieldArrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArray.optJSONObject(i);
                                    // Each entry is passed to InputFormField as its JSON text.
                                    inputFormFieldArrayList.add(new InputFormField(jsonObjectResponse.toString()));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The finally block runs after success, a parse failure or any
                            // exception, so the record request always follows while the fragment
                            // is attached.
                            getPersonalRecors();
                        }


                    }


                });

    }

    /**
     * Second step of the chain. It posts the current user's id, takes the first entry of "data" as
     * personalRecordModel and shows each slot's file name. Its finally block always calls
     * addFormFields and sets the button text. It is also called to reload after an add or a failed
     * upload.
     */
    void getPersonalRecors() {

        UserProf userProf = PrefUtils.getCurrentUser(getActivity());
        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        Ion.with(getActivity())
                .load("https://www.records-service.example/service/file_value_list.php")
                .setBodyParameter("user_id", String.valueOf(userProf.getUser_id()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        try {

                            JSONObject object = new JSONObject(result);
                            if (object.optBoolean("status")) {
                                JSONArray jsonArray = object.optJSONArray("data");
                                // Only the first row is used and any further rows are ignored.
                                // With an empty or missing array the model stays as it was, which
                                // is null on a first load; the reads below then throw, the catch
                                // prints the error, and the finally step still runs.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject jsonObjectResponse = jsonArray.optJSONObject(0);
                                    personalRecordModel = new PersonalRecordModel(jsonObjectResponse.toString());
                                }

                                // The name shown is the text after the last "/". For example,
                                // "docs/2/scan.pdf" gives "scan.pdf". A value with no "/" gives
                                // lastIndexOf -1, so substring(0) shows the whole string. Empty
                                // slots keep whatever text their view already has.
                                if(personalRecordModel.getImage_1() != null && !personalRecordModel.getImage_1().equals("")) {
                                    String fullPath = personalRecordModel.getImage_1();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath1.setText(fileName);
                                }
                                if(personalRecordModel.getImage_2() != null && !personalRecordModel.getImage_2().equals("")) {
                                    String fullPath = personalRecordModel.getImage_2();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath2.setText(fileName);
                                }
                                if(personalRecordModel.getImage_3() != null && !personalRecordModel.getImage_3().equals("")) {
                                    String fullPath = personalRecordModel.getImage_3();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath3.setText(fileName);
                                }
                                if(personalRecordModel.getImage_4() != null && !personalRecordModel.getImage_4().equals("")) {
                                    String fullPath = personalRecordModel.getImage_4();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath4.setText(fileName);
                                }
                                if(personalRecordModel.getImage_5() != null && !personalRecordModel.getImage_5().equals("")) {
                                    String fullPath = personalRecordModel.getImage_5();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath5.setText(fileName);
                                }
                                if(personalRecordModel.getImage_6() != null && !personalRecordModel.getImage_6().equals("")) {
                                    String fullPath = personalRecordModel.getImage_6();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath6.setText(fileName);
                                }
                                if(personalRecordModel.getImage_7() != null && !personalRecordModel.getImage_7().equals("")) {
                                    String fullPath = personalRecordModel.getImage_7();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath7.setText(fileName);
                                }
                                if(personalRecordModel.getImage_8() != null && !personalRecordModel.getImage_8().equals("")) {
                                    String fullPath = personalRecordModel.getImage_8();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath8.setText(fileName);
                                }
                                if(personalRecordModel.getImage_9() != null && !personalRecordModel.getImage_9().equals("")) {
                                    String fullPath = personalRecordModel.getImage_9();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath9.setText(fileName);
                                }
                                if(personalRecordModel.getImage_10() != null && !personalRecordModel.getImage_10().equals("")) {
                                    String fullPath = personalRecordModel.getImage_10();
                                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);
                                    txtFilePath10.setText(fileName);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Rows are built here, after both requests, because addFormFields
                            // needs the field list and the saved values together. This also runs
                            // when a request or its parsing failed, and then draws rows with no
                            // saved values if no model exists.
                            addFormFields();
                            if (personalRecordModel != null) {
                                btnAddEditPersonalRecord.setText("Edit");
                            } else {
                                btnAddEditPersonalRecord.setText("Submit");
                            }

                        }
                    }
                });

    }

    /**
     * Rebuilds every row from inputFormFieldArrayList and pre-fills it from personalRecordModel's
     * value string. That string holds "id:value" pairs joined by "ø", the format getFormFieldData
     * writes. removeAllViews runs first, so a reload replaces the rows instead of adding to them.
     */
    void addFormFields() {
        linCategoryForms.removeAllViews();
        try {
            if (inputFormFieldArrayList != null && inputFormFieldArrayList.size() > 0) {
                for (int i = 0; i < inputFormFieldArrayList.size(); i++) {
                    View view = null;
                    InputFormField inputFormField = inputFormFieldArrayList.get(i);
                    String values[] = inputFormField.getValue();
                    // A field with at least one option becomes a dropdown. A field whose value
                    // array is null or empty becomes a text input.
                    if (values != null && inputFormField.getValue().length > 0) {
                        // Both row layouts are inflated without a parent. The label gets " *" when
                        // getIsCompulsory() is 1. It is also tagged with its InputFormField, so
                        // that getFormFieldData can read the field id back.
                        view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_form, null);
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setText(inputFormField.getName() + ((inputFormField.getIsCompulsory() == 1) ? " *" : ""));
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setTag(inputFormField);
                        Spinner spinner = view.findViewById(R.id.spnDropDown);
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item, inputFormField.getValue());
                        dataAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                        // For each option j the saved pairs are scanned. The break only leaves the
                        // inner loop, so if several options match, the last match sets the
                        // selection. With no saved value, or no match, the spinner stays on option
                        // 0.
                        for (int j = 0; j < inputFormField.getValue().length; j++) {
                            if (personalRecordModel != null && personalRecordModel.getValue() != null && !personalRecordModel.getValue().equals("")) {
                                String valueFields = personalRecordModel.getValue();
                                if (valueFields != null && !valueFields.equals("")) {
                                    String fileValue[] = valueFields.split("ø");
                                    for (int k = 0; k < fileValue.length; k++) {
                                        // Only the first ":" splits, so "3:10:30" gives id 3 and
                                        // value "10:30".
                                        String value[] = fileValue[k].split(":", 2);
                                        // A dropdown option is matched by this field's id and the
                                        // stored value text. For example, with options
                                        // {"No","Yes"} and a saved value "4:Yes", field 4 selects
                                        // option 1.
                                        if(value.length == 2 && value[0].equals(String.valueOf(inputFormField.getId())) && value[1].equals(inputFormField.getValue()[j])) {
                                            spinner.setSelection(j);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.input_form, null);
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setText(inputFormField.getName() + ((inputFormField.getIsCompulsory() == 1) ? " *" : ""));
                        ((TextView) view.findViewById(R.id.inputFormDescription)).setTag(inputFormField);
                        // Text rows take the value of the first saved pair whose id matches. If
                        // there are saved values but no pair matches, the EditText keeps its
                        // layout text. If there are no saved values, it is set to empty.
                        if (personalRecordModel != null && personalRecordModel.getValue() != null && !personalRecordModel.getValue().equals("")) {
                            String valueFields = personalRecordModel.getValue();
                            if (valueFields != null && !valueFields.equals("")) {
                                String fileValue[] = valueFields.split("ø");
                                for (int k = 0; k < fileValue.length; k++) {
                                    String value[] = fileValue[k].split(":", 2);
                                    if (value.length == 2 && value[0].equals(String.valueOf(inputFormField.getId()))) {
                                        ((EditText) view.findViewById(R.id.edtInputFormValue)).setText(value[1]);
                                        break;
                                    }
                                }
                            }
                        } else {
                            ((EditText) view.findViewById(R.id.edtInputFormValue)).setText("");
                        }
                    }
                    // Rows are added in list order. Since each pair carries its own id, this order
                    // only decides the order of pairs in getFormFieldData's output.
                    linCategoryForms.addView(view);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds "id:value" pairs from the form rows, separated by "ø"
    public String getFormFieldData() {
        // Starts empty. With no rows the result stays "", and that empty string is what add or
        // update sends.
        String cFormData = "";
        // Walks the rows in order. Within a row, the tagged label adds "id:" and the Spinner or
        // EditText that follows adds the value, so each row's label must come before its input for
        // the pair to read correctly.
        for (int childCount = 0; childCount < linCategoryForms.getChildCount(); childCount++) {
            View view = linCategoryForms.getChildAt(childCount);
            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View view1 = linearLayout.getChildAt(j);
                    // The order of these instanceof tests matters. EditText extends TextView, so
                    // it has to be tested before the TextView branch, or typed text would be
                    // treated as a label and its tag cast.
                    if (view1 instanceof Spinner) {
                        Spinner spinner = (Spinner) view1;
                        // The selected option's text is stored, not its position, and that text is
                        // what addFormFields matches when the record reloads.
                        cFormData = cFormData + spinner.getSelectedItem().toString();
                        // A "ø" follows every value except the last row's. For field 3 typed as "
                        // abc " and field 4 set to "Yes", the result is "3:abcø4:Yes", because
                        // typed text is trimmed.
                        if (childCount < linCategoryForms.getChildCount() - 1) {
                            cFormData = cFormData + "ø";
                        }
                    } else if (view1 instanceof EditText) {
                        EditText editText = (EditText) view1;
                        cFormData = cFormData + editText.getText().toString().trim();
                        if (childCount < linCategoryForms.getChildCount() - 1) {
                            cFormData = cFormData + "ø";
                        }
                    } else if (view1 instanceof TextView) {
                        // Every plain TextView inside a row is read as a label, so each one must
                        // carry the InputFormField tag that addFormFields sets.
                        TextView label = (TextView) view1;
                        InputFormField inputFormField = (InputFormField) label.getTag();
                        cFormData = cFormData + inputFormField.getId() + ":";
                    }
                }
            }
        }
        return cFormData;
    }

    /**
     * Sends the current rows as the new value for the loaded record's id. The click handler
     * reaches this only when the button reads "Edit". The form is read when the request is built,
     * before any response arrives.
     */
    void updatePersonalRecord() {
        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        Ion.with(getActivity())
                .load("https://www.records-service.example/service/update_file_value.php")
                .setBodyParameter("file_value_id", String.valueOf(personalRecordModel.getId()))
                .setBodyParameter("value", getFormFieldData())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optBoolean("status")) {
                                // A success toast appears only when status is true. A failed
                                // request or any other response shows the server error.
                                Toast.makeText(getActivity(), "Recored Updated Successfully",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Reached on a false status, an unparseable body or a failed request. The
                        // edited rows stay on screen as they are.
                        PrefUtils.showAlertDialog(getActivity(), "Error", getString(R.string.server_error));


                    }
                });
    }

    /**
     * Creates a record from the current rows for the current user's id. Only a true status gets a
     * visible response: it reloads through getPersonalRecors, which loads the new record and
     * switches the button to "Edit". A false status or a failed request shows the user nothing.
     */
    void addPersonalRecord() {

        UserProf userProf = PrefUtils.getCurrentUser(getActivity());
        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        Ion.with(getActivity())
                .load("https://www.records-service.example/service/add_file_value.php")
                .setBodyParameter("user_id", String.valueOf(userProf.getUser_id()))
                .setBodyParameter("value", getFormFieldData())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optBoolean("status")) {
                                // The reload starts before the toast, and its own progress dialog
                                // is shown while it runs.
                                getPersonalRecors();
                                Toast.makeText(getActivity(), "Recored Added Successfully", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Opens a chooser for any document type. The parameter is used as the request code. Because
     * the fragment itself starts the activity, the result comes back to this fragment's
     * onActivityResult with that code.
     */
    void pickDocumentIntent(int resultCode) {
        String[] mimeTypes = {"*/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choices to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Document"), resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles picker results for the ten slots. Each branch stores the path, shows the file
        // name and uploads the file under that slot's field name. The upload handlers open the
        // picker only when personalRecordModel exists, and these branches use it without a check.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that returns no data changes nothing.
        if (requestCode == IMAGE_ONE && resultCode == Activity.RESULT_OK && data != null) {
            // FilePathPref.getPath is tried first. When it returns null, the MediaStore DATA
            // lookup in getRealPathFromURI is used as the fallback.
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                // The path is stored in the model before the upload is sent. From then on the slot
                // counts as filled and its view button opens this local file, until a failed
                // upload reloads the saved record.
                personalRecordModel.setImage_1(path);
                File pdfFile = new File(personalRecordModel.getImage_1());
                // The view shows the name part of the path, taken with File.getName().
                txtFilePath1.setText("" + pdfFile.getName());
                uploadFileToServer("image_1", personalRecordModel.getImage_1());
            } else {
                Uri ImageUri = data.getData();
                // If the picker returned no URI, or no file path can be read from it, the slot is
                // left untouched and nothing is uploaded.
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    // getRealPathFromURI runs a second query here to get the value after the check
                    // above.
                    personalRecordModel.setImage_1(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_1());
                    txtFilePath1.setText("" + pdfFile.getName());
                    uploadFileToServer("image_1", personalRecordModel.getImage_1());
                }
            }
        } else if (requestCode == IMAGE_TWO && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 2 follows the same steps as slot 1, using setImage_2, txtFilePath2 and the
            // field name "image_2".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_2(path);
                File pdfFile = new File(personalRecordModel.getImage_2());
                txtFilePath2.setText("" + pdfFile.getName());
                uploadFileToServer("image_2", personalRecordModel.getImage_2());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_2(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_2());
                    txtFilePath2.setText("" + pdfFile.getName());
                    uploadFileToServer("image_2", personalRecordModel.getImage_2());
                }
            }
        } else if (requestCode == IMAGE_THREE && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 3 follows the same steps, using setImage_3, txtFilePath3 and the field name
            // "image_3".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_3(path);
                File pdfFile = new File(personalRecordModel.getImage_3());
                txtFilePath3.setText("" + pdfFile.getName());
                uploadFileToServer("image_3", personalRecordModel.getImage_3());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_3(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_3());
                    txtFilePath3.setText("" + pdfFile.getName());
                    uploadFileToServer("image_3", personalRecordModel.getImage_3());
                }
            }
        } else if (requestCode == IMAGE_FOUR && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 4 follows the same steps, using setImage_4, txtFilePath4 and the field name
            // "image_4".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_4(path);
                File pdfFile = new File(personalRecordModel.getImage_4());
                txtFilePath4.setText("" + pdfFile.getName());
                uploadFileToServer("image_4", personalRecordModel.getImage_4());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_4(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_4());
                    txtFilePath4.setText("" + pdfFile.getName());
                    uploadFileToServer("image_4", personalRecordModel.getImage_4());
                }
            }
        } else if (requestCode == IMAGE_FIVE && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 5 follows the same steps, using setImage_5, txtFilePath5 and the field name
            // "image_5".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_5(path);
                File pdfFile = new File(personalRecordModel.getImage_5());
                txtFilePath5.setText("" + pdfFile.getName());
                uploadFileToServer("image_5", personalRecordModel.getImage_5());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_5(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_5());
                    txtFilePath5.setText("" + pdfFile.getName());
                    uploadFileToServer("image_5", personalRecordModel.getImage_5());
                }
            }
        } else if (requestCode == IMAGE_SIX && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 6 follows the same steps, using setImage_6, txtFilePath6 and the field name
            // "image_6".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_6(path);
                File pdfFile = new File(personalRecordModel.getImage_6());
                txtFilePath6.setText("" + pdfFile.getName());
                uploadFileToServer("image_6", personalRecordModel.getImage_6());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_6(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_6());
                    txtFilePath6.setText("" + pdfFile.getName());
                    uploadFileToServer("image_6", personalRecordModel.getImage_6());
                }
            }
        } else if (requestCode == IMAGE_SEVEN && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 7 follows the same steps, using setImage_7, txtFilePath7 and the field name
            // "image_7".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_7(path);
                File pdfFile = new File(personalRecordModel.getImage_7());
                txtFilePath7.setText("" + pdfFile.getName());
                uploadFileToServer("image_7", personalRecordModel.getImage_7());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_7(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_7());
                    txtFilePath7.setText("" + pdfFile.getName());
                    uploadFileToServer("image_7", personalRecordModel.getImage_7());
                }
            }
        } else if (requestCode == IMAGE_EIGHT && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 8 follows the same steps, using setImage_8, txtFilePath8 and the field name
            // "image_8".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_8(path);
                File pdfFile = new File(personalRecordModel.getImage_8());
                txtFilePath8.setText("" + pdfFile.getName());
                uploadFileToServer("image_8", personalRecordModel.getImage_8());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_8(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_8());
                    txtFilePath8.setText("" + pdfFile.getName());
                    uploadFileToServer("image_8", personalRecordModel.getImage_8());
                }
            }
        } else if (requestCode == IMAGE_NINE && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 9 follows the same steps, using setImage_9, txtFilePath9 and the field name
            // "image_9".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_9(path);
                File pdfFile = new File(personalRecordModel.getImage_9());
                txtFilePath9.setText("" + pdfFile.getName());
                uploadFileToServer("image_9", personalRecordModel.getImage_9());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_9(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_9());
                    txtFilePath9.setText("" + pdfFile.getName());
                    uploadFileToServer("image_9", personalRecordModel.getImage_9());
                }
            }
        } else if (requestCode == IMAGE_TEN && resultCode == Activity.RESULT_OK && data != null) {
            // Slot 10 follows the same steps, using setImage_10, txtFilePath10 and the field name
            // "image_10".
            String path = FilePathPref.getPath(getActivity(), data.getData());
            if (path != null) {
                personalRecordModel.setImage_10(path);
                File pdfFile = new File(personalRecordModel.getImage_10());
                txtFilePath10.setText("" + pdfFile.getName());
                uploadFileToServer("image_10", personalRecordModel.getImage_10());
            } else {
                Uri ImageUri = data.getData();
                if (null != ImageUri && getRealPathFromURI(ImageUri) != null) {
                    personalRecordModel.setImage_10(getRealPathFromURI(ImageUri));
                    File pdfFile = new File(personalRecordModel.getImage_10());
                    txtFilePath10.setText("" + pdfFile.getName());
                    uploadFileToServer("image_10", personalRecordModel.getImage_10());
                }
            }
        }

    }


    /**
     * Looks up a content URI's file path in the MediaStore DATA column, reading only the first
     * row. It returns null when the query gives no cursor, the cursor has no rows, or the column
     * is absent.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri,
                proj, // Which columns to return
                null,
                null,
                null);
        if (cursor == null)
            return null;
        // If the cursor has no rows or no DATA column, the path is null.
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        // The cursor is closed before returning on every path that got one.
        cursor.close();

        return path;
    }

    /**
     * Sends one file as multipart data. fieldName is the slot key, such as "image_3", and the
     * second argument is read as a local file path. The record id and user id are sent with it, so
     * personalRecordModel must already hold the record's id.
     */
    void uploadFileToServer(String fieldName, String fileCompentKey) {

        UserProf userProf = PrefUtils.getCurrentUser(getActivity());
        ((ZentezoMainActivity) getActivity()).showProgressDialog();
        Ion.with(getActivity())
                .load("https://www.records-service.example/service/file_value_image.php")
                .setMultipartFile(fieldName, new File(fileCompentKey))
                .setMultipartParameter("file_value_id", String.valueOf(personalRecordModel.getId()))
                .setMultipartParameter("user_id", String.valueOf(userProf.getUser_id()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (getActivity() == null)
                            return;
                        ((ZentezoMainActivity) getActivity()).hidePregressDialog();
                        try {
                            JSONObject object = new JSONObject(result);
                            // A true status shows a toast. A failed upload or an unparseable
                            // response shows the server error and reloads the saved record, so a
                            // slot the server did not fill can be uploaded again.
                            if (object.optBoolean("status")) {
                                Toast.makeText(getActivity(), "Document Updated Successfully",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The reload starts first, and the error dialog is shown while it is still
                        // running.
                        getPersonalRecors();
                        PrefUtils.showAlertDialog(getActivity(), "Error", getString(R.string.server_error));


                    }
                });
    }

}
