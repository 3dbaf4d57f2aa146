/*
 * Registers the device from a QR code that comes either from the scanner activity or from an image
 * picked in the gallery. Each of the three buttons works only after READ_PHONE_STATE is granted,
 * or when a random key is already stored. Text starting with the otpauth prefix goes straight to
 * HandleXMLData. Other text is read as XML: an empty random-key field takes the same direct path,
 * while a non-empty one starts a server exchange. That exchange fetches a public key, sends the
 * encrypted payload, decrypts the reply and passes its QR code on. The success and security-update
 * results both open HomeActivity as a new task.
 */
package com.velvaza.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvaza.R;
import com.velvaza.app.MyApplication;
import com.velvaza.base.MyAppcompatActivity;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.SuccessModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.CheckPermissionCamera;
import com.velvaza.utils.CheckPermissionCameraStorage;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.HandleXMLData;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.Utils;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterActivityUsingQR extends MyAppcompatActivity implements View.OnClickListener {
    private boolean isConnectingtoInternet = false;
    /**
     * mRandKey is a fresh 16-character key made for each public-key reply; the same value derives
     * the key that encrypts the request and decrypts its reply, so it must not change between
     * those two steps.
     */
    String mRandKey = "", encrankey = "", payLoad = "";
    /**
     * Created in mPostQRCodeData and reused inside that method's callback to decrypt the response.
     */
    CryptLib cryptLib = null;
    /**
     * Base URL filled in as a side effect of getQrCodeData; getPublicKey and mPostQRCodeData
     * prepend it to their endpoints, so the QR data must be parsed before either runs.
     */
    private String mServerIp = "";
    /**
     * Gate for all three click actions; set when a random key is already stored or once
     * phone-state permission is granted.
     */
    boolean isImeiavailable = false;
    /**
     * Last comma-separated field of the public-key response, later handed to HandleXMLData with
     * the server's QR code.
     */
    private String MyServerPublicKey = "";
    /**
     * Taken from the "bundle" extra and forwarded to GenricActivity and to every HandleXMLData
     * call.
     */
    boolean isUpdate = false;
    Activity activity;
    TextView tv_left_tool;
    ImageView img_right_tool;

    private SuccessModel successModel;

    RelativeLayout rel_noqrCode, rel_uploadFromGallery;
    ImageView img_qrImage;
    /**
     * Matched in onRequestPermissionsResult to mark the phone-state grant.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        isConnectingtoInternet = IPlogic.isNetworkAvailable(context);
        activity = this;

        setUptoolbar();
        // Views must be found before clickListeners and bundleLogic, since both use rel_noqrCode
        // and the other fields directly.
        findViewByIds();

        clickListeners();

        Utils.VelvaZaLogFile("fcm token save called from RegisterActivityUsingQR");
        AuthPushUtil.getInstance().saveFCMTOKEN(context);

        bundleLogic();

        // Notification permission is asked only on API 33 and later; code 104 has no case in
        // onRequestPermissionsResult, so its result triggers nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 104);
        }
    }

    /**
     * When the intent has no "bundle" extra, isUpdate keeps its earlier value, which matters after
     * onNewIntent; checkImeiPermission sits outside the try so it runs even if the view setup
     * throws.
     */
    private void bundleLogic() {
        try {
            if (MyConstants.hide_ManageAcc_AddNew_DelUser_NoQR)
                rel_noqrCode.setVisibility(View.GONE);
            else
                rel_noqrCode.setVisibility(View.VISIBLE);
            if (getIntent().hasExtra("bundle")) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                isUpdate = bundle != null ? bundle.getBoolean(MyConstants.isUpdate, false) : false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        checkImeiPermission();

    }

    /**
     * A non-empty stored random_key means the device already has its key, so no permission is
     * needed; otherwise the request is asynchronous and isImeiavailable stays false until
     * onRequestPermissionsResult sees the grant.
     */
    private void checkImeiPermission() {
        if (MyApplication.getInstance().getSharedPrefString("random_key", context).isEmpty()) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                isImeiavailable = true;
            } else {
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        } else isImeiavailable = true;
    }

    /**
     * The dialog appears only when the system says a rationale should be shown; when it does not,
     * a tap on a gated button shows nothing.
     */
    private void showDialogforPhoneState() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_PHONE_STATE)) {
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.Dialog_MyTheme).setCancelable(true)
                    .setTitle("Alert")
                    .setMessage("For device Registration you need to allow phone permission.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OK re-runs the check, which asks for the permission again if it is
                            // still missing.
                            checkImeiPermission();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that bundleLogic reads the extras of the new intent rather than
        // the first one.
        setIntent(intent);
        setUptoolbar();
        bundleLogic();
    }

    private void clickListeners() {
        rel_noqrCode.setOnClickListener(this);
        rel_uploadFromGallery.setOnClickListener(this);
        img_qrImage.setOnClickListener(this);
    }

    /**
     * With no stored credentials the back arrow is removed and the toolbar tap does nothing, so
     * the user cannot back out of registration from the toolbar; otherwise it acts as back.
     */
    private void setUptoolbar() {
        tv_left_tool = findViewById(R.id.toolbar_left_tv);
        img_right_tool = findViewById(R.id.toolbar_center_img);

        if (credentials == null || credentials.size() == 0) {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            tv_left_tool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            tv_left_tool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void findViewByIds() {
        rel_noqrCode = findViewById(R.id.rel_bottom_btn);
        rel_uploadFromGallery = findViewById(R.id.rel_uploadfromgallery);
        img_qrImage = findViewById(R.id.qr_img);
    }

    /**
     * Every button first checks isImeiavailable; the camera and storage helpers return true only
     * when access already exists, and their request codes are handled in
     * onRequestPermissionsResult to resume the action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_img) {
            if (isImeiavailable) {
                CheckPermissionCamera checkPermissionCamera = new CheckPermissionCamera(context, activity);
                if (checkPermissionCamera.checkPermission())
                    openScanner();

            } else showDialogforPhoneState();
        } else if (id == R.id.rel_bottom_btn) {
            if (isImeiavailable) {
                Bundle mBundle = new Bundle();
                mBundle.putBoolean(MyConstants.isUpdate, isUpdate);
                // The manual, no-QR registration screen receives the same isUpdate flag.
                MyApplication.getInstance().intentTransaction(context, GenricActivity.class, mBundle);
            } else showDialogforPhoneState();
        } else if (id == R.id.rel_uploadfromgallery) {
            if (isImeiavailable) {
                CheckPermissionCameraStorage checkPermissionCamera = new CheckPermissionCameraStorage(context, activity);
                if (checkPermissionCamera.checkPermission())
                    openGallery();
            } else showDialogforPhoneState();
        }
    }

    /**
     * The scan result comes back in onActivityResult under ZBAR_SCANNER_REQUEST, read from the
     * SCANRESULT extra.
     */
    private void openScanner() {    //Camera
        if (authPushUtil.isCameraAvailable(context)) {
            Intent intent = new Intent(context, QrCodeActivity.class);
            startActivityForResult(intent, MyConstants.ZBAR_SCANNER_REQUEST);
        } else {
            Toast.makeText(context, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
            return;
        }
    }


    /**
     * Launches the same capture activity through qrLauncher; its result is handled in the launcher
     * callback, not in onActivityResult.
     */
    private void scanCode() {
        ScanOptions options = new ScanOptions();
        options.setPrompt("Scan a QR Code");
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        options.setCaptureActivity(QrCodeActivity.class);
        qrLauncher.launch(options);
    }

    /**
     * The launcher is registered at field initialisation because registerForActivityResult must be
     * called before the activity starts. Its callback shows the contents and sets this activity's
     * own result without starting registration.
     */
    ActivityResultLauncher<ScanOptions> qrLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Scan Result");
            builder.setMessage(result.getContents());
            builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss()).show();

            Intent intent = new Intent();
            String contents = result.getContents();
            try {
                intent.putExtra(MyConstants.SCANRESULT, contents);
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is all or nothing: if any entry is denied, for example storage refused while
        // camera is allowed, no case runs.
        if (grantResults.length > 0) {
            boolean isPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                }
            }
            if (isPermissionGranted) {
                switch (requestCode) {
                    case CheckPermissionCamera.MY_PERMISSIONS_REQUEST_CAMERA:
                        openScanner();
                        break;
                    case CheckPermissionCameraStorage.MY_PERMISSIONS_REQUEST_CAMERA_STORAGE:
                        openGallery();
                        break;
                    case MY_PERMISSIONS_REQUEST_PHONE_STATE:

                        // Called now that the permission exists; the returned value is not used
                        // here.
                        MyApplication.getInstance().getDeviceId(context);
                        isImeiavailable = true;

                        break;
                }
            }
        }

    }

    /**
     * Permission is checked again because this method is also reached from the permission
     * callback; ACTION_PICK lists images in external media storage.
     */
    private void openGallery() {
        CheckPermissionCameraStorage checkPermissionCamera = new CheckPermissionCameraStorage(context, this);
        if (checkPermissionCamera.checkPermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, MyConstants.RESULT_LOAD_IMG);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Cancelled or failed results are ignored; the outer try means any uncaught exception
            // below is only logged.
            if (resultCode != RESULT_OK) return;
            switch (requestCode) {
                case MyConstants.ZBAR_SCANNER_REQUEST:
                    String contents = intent.getStringExtra(MyConstants.SCANRESULT);

                    if (contents == null || contents.isEmpty()) {
                        authPushUtil.showAlert(context, context.getResources().getString(R.string.tryLater));
                        return;
                    }
                    String qrData = intent.getStringExtra(MyConstants.SCANRESULT);

                    try {

                        // otpauth-prefixed text is handed to HandleXMLData directly, with no
                        // server round trip.
                        if (qrData.startsWith(getResources().getString(R.string.otpauth))) {
                            new HandleXMLData(context, new iPcallBack() {
                                @Override
                                public void myIpCallBack(String data) {
                                    actvationLogic(data);
                                }
                            }, "", isUpdate).execute(qrData);
                        } else {
                            // getQrCodeData returns the random-key field. An empty field means the
                            // old format, registered locally; a non-empty field is the payload
                            // sent to the server. Each call also refreshes mServerIp from the same
                            // text.
                            if (getQrCodeData(qrData).equalsIgnoreCase("")) {
                                mRegisterByOldQrCode(qrData);
                            } else {
                                getPublicKey(getQrCodeData(qrData));
                            }
                        }

                    } catch (Exception ex) {
                        authPushUtil.showAlert(context, context.getResources().getString(R.string.tryLater));
                    }

                    break;
                case MyConstants.RESULT_LOAD_IMG:
                    if (resultCode == RESULT_OK && requestCode == MyConstants.RESULT_LOAD_IMG) { //Gallery
                        if (intent == null) {
                            //no data present
                            return;
                        }

                        Uri selectedImageUri = intent.getData();
                        if (selectedImageUri == null) return;

                        // The picked content URI is turned into a file path through the DATA
                        // column; if the cursor is empty or the column is absent, the path is null
                        // and the retry alert is shown.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = context.getContentResolver().query(selectedImageUri, filePath, null, null, null);
                        @SuppressLint("Range") String selectedImagePath = cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) != -1
                                ? cursor.getString(cursor.getColumnIndex(filePath[0])) : null;
                        cursor.close();
                        if (selectedImagePath != null) {
                            // A null result means no QR code could be read from the image.
                            String qrText = MyApplication.getInstance().readQRImage(context, selectedImagePath);
                            try {
                                if (qrText != null) {
                                    if (getQrCodeData(qrText).equalsIgnoreCase("")) {
                                        mRegisterByOldQrCode(qrText);
                                    } else {
                                        getPublicKey(getQrCodeData(qrText));
                                    }
                                } else {
                                    Toast.makeText(context, "No QR-Code Found!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                authPushUtil.showAlert(context, context.getResources().getString(R.string.tryLater));
                            }
                        } else {
                            authPushUtil.showAlert(context, context.getResources().getString(R.string.tryLater));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the first data element and takes three child values whose names come from the
     * xmlDataTwo array, indexes 0 to 2. Index 0 is returned, index 1 becomes mServerIp, and index
     * 2 is read but not used. Exceptions reach the callers' catch blocks, which show the retry
     * alert.
     */
    private String getQrCodeData(String contents) {

        Document doc = authPushUtil.getDomElement(contents);

        NodeList nodeList = doc.getElementsByTagName("data");

        String[] array = context.getResources().getStringArray(R.array.xmlDataTwo);
        Element e = (Element) nodeList.item(0);
        String mRandomKeyForEncryption = authPushUtil.getValue(e, array[0]);
        mServerIp = authPushUtil.getValue(e, array[1]);
        String is_setOffline = authPushUtil.getValue(e, array[2]);

        return mRandomKeyForEncryption;

    }


    /**
     * mPayLoad is the random-key field from the QR XML and is passed unchanged to mPostQRCodeData.
     * The request body is an empty JSON object, and the https flag is set when the URL starts with
     * "https".
     */
    private void getPublicKey(final String mPayLoad) {
        if (!IPlogic.isNetworkAvailable(context)) {
            MyApplication.getInstance().showToast(context, getString(R.string.nointernet));
            return;
        }
        try {
            String mUrl = mServerIp + MyConstants.GET_GENERIC_PUBLICKEY;
            new GenericAsync(context, mUrl, new iPcallBack() {
                @Override
                public void myIpCallBack(String data) {
                    try {
                        if (!MyApplication.getInstance().validationCheck(RegisterActivityUsingQR.this.context, data))
                            return;

                        if (data.isEmpty() || data.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(RegisterActivityUsingQR.this.context, getString(R.string.failedtoconnect));
                            return;
                        }
                        // The key is the last comma-separated field: a reply of "a,b,KEY" yields
                        // KEY, and a reply without commas is used whole.
                        String[] mPublicKey = data.split(",");
                        if (mPublicKey == null || mPublicKey.length == 0)
                            return;
                        // A new random key is made on every call, RSA-encrypted with the server
                        // key, then Base64-encoded without line breaks so it fits in a single
                        // request parameter.
                        mRandKey = LckRandom.createLckPass(16, null);
                        KeyGeneration keyGen = new KeyGeneration();
                        MyServerPublicKey = mPublicKey[mPublicKey.length - 1];
                        byte[] cipherText = keyGen.RSAEncrypt(mRandKey, MyServerPublicKey);
                        encrankey = Base64.encodeToString(cipherText, Base64.NO_WRAP);  // encoded with the help of public key

                        mPostQRCodeData(encrankey, mPayLoad);

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(RegisterActivityUsingQR.this.context, getString(R.string.tryLater));
                    }
                }
            }, true, mUrl.startsWith("https"), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The payload is encrypted with CryptLib.SHA256(mRandKey, 32). It is sent with the RSA-wrapped
     * key as "challenge" and with qrCodeStatus true, all appended to the URL by getPostDataString.
     * The reply is decrypted with the same derived key, so a second getPublicKey call before it
     * arrives would replace mRandKey and break decryption.
     */
    private void mPostQRCodeData(String encrankey, String payLoad) {

        try {
            cryptLib = new CryptLib();
            String encrypted_payload = cryptLib.encrypt(payLoad, CryptLib.SHA256(mRandKey, 32));  // encrypt the payload with the key derived from the random key

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payload", encrypted_payload);
            jsonObject.put("challenge", encrankey);
            jsonObject.put("qrCodeStatus", true);

            String mUrl = mServerIp + MyConstants.GET_GENERIC_QRCODE + MyApplication.getInstance().getPostDataString(jsonObject);
            new GenericAsync(context, mUrl.trim(), new iPcallBack() {
                @Override
                public void myIpCallBack(String data) {
                    try {
                        if (!MyApplication.getInstance().validationCheck(RegisterActivityUsingQR.this.context, data))
                            return;

                        if (data.isEmpty() || data.equalsIgnoreCase(getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(RegisterActivityUsingQR.this.context, getString(R.string.failedtoconnect));
                            return;
                        }

                        String decrypt = cryptLib.decrypt(data, CryptLib.SHA256(mRandKey, 32)); // to decrypt the response using the shared key

                        successModel = new Gson().fromJson(decrypt, SuccessModel.class);
                        // Only a case-insensitive "success" status continues; the server's QR code
                        // and public key go to HandleXMLData. Any other status text is shown as a
                        // toast.
                        if (successModel.getStatus().equalsIgnoreCase("success")) {

                            new HandleXMLData(RegisterActivityUsingQR.this, new iPcallBack() {
                                @Override
                                public void myIpCallBack(String data) {
                                    actvationLogic(data);
                                }
                            }, "", isUpdate, MyServerPublicKey).execute(successModel.getQrCode());
                        } else {
                            Toast.makeText(RegisterActivityUsingQR.this, successModel.getStatus(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().showToast(RegisterActivityUsingQR.this.context, getString(R.string.tryLater));
                    }
                }
            }, true, mUrl.startsWith("https"), true).execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The security-update and success strings both open HomeActivity and clear the task, so back
     * cannot return to registration; any other result leaves the user on this screen.
     */
    private void actvationLogic(String data) {
        if (data.equalsIgnoreCase(context.getString(R.string.updationsecurityparameters))) {
            MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            if (data.equalsIgnoreCase(context.getResources().getString(R.string.success))) {
                MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
    }

    /**
     * Old-format QR text is handed to HandleXMLData with no server public key.
     */
    private void mRegisterByOldQrCode(String qrData) {
        new HandleXMLData(this, new iPcallBack() {
            @Override
            public void myIpCallBack(String data) {
                actvationLogic(data);
            }
        }, "", isUpdate).execute(qrData);
    }
}
