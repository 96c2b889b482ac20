package com.elravan.gallerylock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.client.c;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.dialog.UpdateDialog;
import com.elravan.gallerylock.server.FindNewPhotosService;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.StorageConfig;
import com.elravan.gallerylock.tool.b.CameraManager;
import com.elravan.gallerylock.tool.c.JsonUtils;
import com.elravan.gallerylock.tool.google.GoogleLoginUtil;
import com.elravan.gallerylock.util.AppUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calculator extends BaseActivity implements TextWatcher, View.OnClickListener{


    private static final String PASSWORD_TABLE = "table_password";
    // view
    /**
     * 用于拍照预览
     */
    private SurfaceView surfaceView;
    private ImageView back;
    private ImageView[] nums;

    private ImageView plusBtn;
    private ImageView subtractBtn;
    private ImageView multiplyBtn;
    private ImageView divideBtn;
    private ImageView equalBtn;
    private ImageView dotBtn;
    private ImageView percentBtn;
    private ImageView deleteBtn;
    private ImageView acBtn;


    private EditText resultText;

    /**
     * 输入内容显示，监听其变化校验密码
     */
    private TextView contentText;
    /**
     * 输入密码界面
     */
    private LinearLayout layoutPassword;
    /**
     * 密码输入框
     */
    private TextView passOne;
    private TextView passSecond;
    private TextView passThird;
    private TextView passFourth;
    private ImageView underFirst;
    private ImageView underSecond;
    private ImageView underThird;
    private ImageView underFourth;
    private TextView reset;
    private TextView guideText;

    /**
     * 当前输入的表达式
     */
    private String input = "";
    /**
     * 密码
     */
    private String password;
    /**
     * 是否刚完成一次运算（按下等号）
     */
    private boolean justEvaluated = false;
    /**
     * 是否刚按了退格键，为true时不做校验
     */
    private boolean deletePressed = false;
    /**
     * 第一个操作数是否为负
     */
    private boolean isTopNegative = false;
    /**
     * 第二个操作数是否为负
     */
    private boolean isBottomNegative = false;
    /**
     * 是否存在操作符
     */
    private boolean hasOperator = false;
    /**
     * false表示密码已设置，true表示尚未设置密码。
     */
    private boolean firstInput = false;
    /**
     * 是否是重设密码
     */
    private boolean isResetting = false;
    /**
     * key words
     */
    String[] keyword = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "(", ")", "E", "e", "."};
    /**
     * 是否是由用户手动输入的
     */
    private boolean userInput = false;

    private void checkForUpdate() {
        int newVersion = JsonUtils.getJsonIntOrTen(c.h(), "version");
        int currentVersion = AppUtils.getVersionCode(this);
        if(newVersion > currentVersion) {
            new UpdateDialog(this).show().setListener(new UpdateDialog.Listener() {
                @Override
                public void onUpdate() {
                    AppUtils.openStoreLink(Calculator.this, getPackageName());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("-----1", "'Calculator_onCreate");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_caculator);
        App.getInstance().registerActivity(this);

        AppUtils.saveSharedValue(this, "canPay", true);
        initViews();
        bindClickListeners();

        c.a("计算器页面", "页面展示", "", 1);

        if (hasPassword()) {
            firstInput = false;
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("reset")) {
                isResetting = true;
                guideText.setText(R.string.enterPwd);
                updateKeyIcons();
                layoutPassword.setVisibility(View.VISIBLE);
            }
        } else {
            // 首次进入
            firstInput = true;
            guideText.setText(R.string.enterPwd);
            updateKeyIcons();
            layoutPassword.setVisibility(View.VISIBLE);
        }

        checkForUpdate();

        // The new-photo service tells of media taken since the last scan time; the first one is
        // stored here.
        if (TextUtils.isEmpty((String) AppUtils.getSharedValue(this, "find_new_images_last_time_date", ""))) {
            AppUtils.saveSharedValue(this, "find_new_images_last_time_date", "" + System.currentTimeMillis());
        }
        startService(new Intent(this, FindNewPhotosService.class));

        // open camera
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 判断权限
                    if (ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(Calculator.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        Log.e("=========", "no permission");
                        String[] permissions = new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.GET_ACCOUNTS
                        };
                        ActivityCompat.requestPermissions(Calculator.this, permissions, 1000);
                    } else {
                        Log.e("=========", "got permission");
                        CameraManager.getInstance().openCamera(Calculator.this, surfaceView.getHolder());
                    }
                } else {
                    CameraManager.getInstance().openCamera(Calculator.this, surfaceView.getHolder());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraManager.getInstance().openCamera(this, surfaceView.getHolder());
    }

    @Override
    protected void onDestroy() {
        Log.e("-----1", "'Calculator_onDestory");
        userInput = false;
        CameraManager.getInstance().releaseCamera();
        App.getInstance().unregisterActivity(this);
        try {
            App.closeDatabases();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        StorageConfig.pendingPassword = null;
        super.onBackPressed();
    }

    private boolean hasPassword() {
        try {
            VaultDatabaseHelper dbHelper = App.getDbHelper(this);
            SQLiteDatabase database = App.getDatabase(this);
            password = dbHelper.getPassword(database, PASSWORD_TABLE);
            return !TextUtils.isEmpty(password);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateKeyIcons() {
        if (firstInput || isResetting) {
            plusBtn.setImageResource(R.mipmap.shape_plus);
            subtractBtn.setImageResource(R.mipmap.shape_sub);
            multiplyBtn.setImageResource(R.mipmap.shape_multi);
            divideBtn.setImageResource(R.mipmap.shape_divide);
            equalBtn.setImageResource(R.mipmap.shape_equal);
            dotBtn.setImageResource(R.mipmap.shape_dot);
            percentBtn.setImageResource(R.mipmap.shape_percent);
            deleteBtn.setImageResource(R.mipmap.shape_delete);
        }
        if (StorageConfig.pendingPassword == null) {
            reset.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        surfaceView = find(R.id.surface);
        nums = findNums();

        plusBtn = find(R.id.plus_btn);
        subtractBtn = find(R.id.subtract_btn);
        multiplyBtn = find(R.id.multiply_btn);
        divideBtn = find(R.id.divide_btn);
        equalBtn = find(R.id.equal_btn);
        dotBtn = find(R.id.dot_btn);
        percentBtn = find(R.id.percent_btn);
        deleteBtn = find(R.id.delete_btn);
        acBtn = find(R.id.ac_btn);

        contentText = find(R.id.content_text);
        resultText = find(R.id.result_text);
        input = resultText.getText().toString();
        contentText.addTextChangedListener(this);

        layoutPassword = find(R.id.layoutPassword);
        passOne = find(R.id.passOne);
        passSecond = find(R.id.passSecond);
        passThird = find(R.id.passThird);
        passFourth = find(R.id.passFourth);
        underFirst = find(R.id.underFirst);
        underSecond = find(R.id.underSecond);
        underThird = find(R.id.underThird);
        underFourth = find(R.id.underFourth);
        reset = find(R.id.reset);
        guideText = find(R.id.guide);

        back = find(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private ImageView[] findNums() {
        ImageView[] numImages = new ImageView[10];
        numImages[0] = find(R.id.num_zero);
        numImages[1] = find(R.id.num_one);
        numImages[2] = find(R.id.num_two);
        numImages[3] = find(R.id.num_three);
        numImages[4] = find(R.id.num_four);
        numImages[5] = find(R.id.num_five);
        numImages[6] = find(R.id.num_six);
        numImages[7] = find(R.id.num_seven);
        numImages[8] = find(R.id.num_eight);
        numImages[9] = find(R.id.num_nine);
        return numImages;
    }

    private void bindClickListeners() {
        for (ImageView tv : nums) {
            tv.setOnClickListener(this);
        }
        plusBtn.setOnClickListener(this);
        subtractBtn.setOnClickListener(this);
        multiplyBtn.setOnClickListener(this);
        divideBtn.setOnClickListener(this);
        equalBtn.setOnClickListener(this);
        dotBtn.setOnClickListener(this);
        percentBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        acBtn.setOnClickListener(this);
        reset.setOnClickListener(this);

        percentBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                signIn();
                return false;
            }
        });
    }

    private void signIn() {
        GoogleLoginUtil.getInstance().signIn(Calculator.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("GoogleLoginUtil","requestCode="+requestCode);

        //google账号登录
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            //handle result
            GoogleLoginUtil.getInstance().handleSignInResult(result, new GoogleLoginUtil.LoginCallback() {
                @Override
                public void onSuccess(String email, Uri photoUrl) {
                    Log.e("GoogleLoginUtil","onSuccess=  email= "+email+" photoUrl "+photoUrl);
                    cancelProgressDialog();
                    makeToast(getString(R.string.loginSuccess));

                    final String accountEmail = (String) AppUtils.getSharedValue(Calculator.this, "accountEmail", null);
                    if(TextUtils.isEmpty(email) || TextUtils.isEmpty(accountEmail)) {
                        Log.e("GoogleLoginUtil","isEmpty  return");
                        return;
                    }

                    boolean isEqual = TextUtils.equals(email, accountEmail);
                    if(isEqual) {
                        c.a("计算器页面", "长按%解锁成功", "", 1);
                        openSplashAndFinish();
                    } else{
                        c.a("计算器页面", "长按%解锁没有成功", "", 1);
                    }

                    GoogleLoginUtil.getInstance().signOut(Calculator.this);
                }

                @Override
                public void onFailure() {
                    Log.e("GoogleLoginUtil","onFailed");
                    cancelProgressDialog();
                    makeToast(getString(R.string.loginFailed));
                }
            });
        }
    }

    /**
     * 累加
     * 上一次结果有效继续增加，初次或者上一次结果无效就不能相加
     */
    private void appendPlus() {
        if (!firstInput && !isResetting) {
            if (!input.contains("e")) {
                if (hasSecondOperand()) {
                    input = evaluate();
                    if (!input.equals("error")) {
                        input += "+";
                    }
                } else {
                    if (justEvaluated) {
                        justEvaluated = false;
                    }
                    if (TextUtils.isEmpty(input)) {
                        input = "0";
                    } else {
                        if (input.substring(input.length() - 1).equals("-")) {
                            input = input.substring(0, input.length() - 1) + "+";
                        } else if (input.substring(input.length() - 1).equals("×")) {
                            input = input.replace("×", "+");
                        } else if (input.substring(input.length() - 1).equals("÷")) {
                            input = input.replace("÷", "+");
                        } else if (input.substring(input.length() - 1).equals("+")) {

                        } else {
                            input += "+";
                        }
                    }
                }
            } else {
                input = "0";
            }
        }
    }

    private void appendMinus() {
        if (!firstInput && !isResetting) {
            if (input.contains("e")) {
                input = "0";
            } else {
                if (hasSecondOperand()) {
                    input = evaluate();
                    if (!input.equals("error")) {
                        input += "-";
                    }
                } else {
                    if (justEvaluated) {
                        justEvaluated = false;
                    }
                    if (TextUtils.isEmpty(input)) {
                        input = "0";
                    } else {
                        if (input.substring(input.length() - 1).equals("+")) {
                            input = input.replace("+", "-");
                        } else if (input.substring(input.length() - 1).equals("×")) {
                            input = input.replace("×", "-");
                        } else if (input.substring(input.length() - 1).equals("÷")) {
                            input = input.replace("÷", "-");
                        } else if (input.substring(input.length() - 1).equals("-")) {

                        } else {
                            input += "-";
                        }
                    }
                }
            }
        }
    }

    private void appendMultiply() {
        if (!firstInput && !isResetting) {
            if (!input.contains("e")) {
                if (hasSecondOperand()) {
                    input = evaluate();
                    if (!input.equals("error")) {
                        input += "×";
                    }
                } else {
                    if (justEvaluated) {
                        justEvaluated = false;
                    }
                    if (TextUtils.isEmpty(input)) {
                        input = "0";
                    } else {
                        if (input.substring(input.length() - 1).equals("+")) {
                            input = input.replace("+", "×");
                        } else if (input.substring(input.length() - 1).equals("-")) {
                            input = input.substring(0, input.length() - 1) + "×";
                        } else if (input.substring(input.length() - 1).equals("÷")) {
                            input = input.replace("÷", "×");
                        } else if (input.substring(input.length() - 1).equals("×")) {

                        } else {
                            input += "×";
                        }
                    }
                }
            } else {
                input = "0";
            }
        }
    }

    private void appendDivide() {
        if (!firstInput && !isResetting) {
            if (!input.contains("e")) {
                if (hasSecondOperand()) {
                    input = evaluate();
                    if (!input.equals("error")) {
                        input += "÷";
                    }
                } else {
                    if (justEvaluated) {
                        justEvaluated = false;
                    }
                    if (TextUtils.isEmpty(input)) {
                        input = "0";
                    } else {
                        if (input.substring(input.length() - 1).equals("+")) {
                            input = input.replace("+", "÷");
                        } else if (input.substring(input.length() - 1).equals("-")) {
                            input = input.substring(0, input.length() - 1) + "÷";
                        } else if (input.substring(input.length() - 1).equals("×")) {
                            input = input.replace("×", "÷");
                        } else if (input.substring(input.length() - 1).equals("÷")) {

                        } else {
                            input += "÷";
                        }
                    }
                }
            } else {
                input = "0";
            }
        }
    }

    private void appendDecimalPoint() {
        if (!firstInput && !isResetting) {
            if (!justEvaluated) {
                if (input.contains("+") || input.contains("-") || input.contains("×") || input.contains("÷")) {
                    String secondOperand = null;
                    if (input.contains("+")) {
                        secondOperand = input.substring(input.indexOf("+") + 1);
                    } else if (input.contains("-")) {
                        secondOperand = input.substring(input.lastIndexOf("-") + 1);
                    } else if (input.contains("×")) {
                        secondOperand = input.substring(input.indexOf("×") + 1);
                    } else if (input.contains("÷")) {
                        secondOperand = input.substring(input.indexOf("÷") + 1);
                    }
                    boolean hasDot = secondOperand.contains(".");
                    if (secondOperand.length() < 9 ) {
                        if (!hasDot) {
                            if (secondOperand.equals("")) {
                                input += "0.";
                            } else {
                                input += ".";
                            }
                        }
                    }
                } else {
                    boolean hasDot = input.contains(".");
                    if (input.length() < 9) {
                        if (!hasDot) {
                            input += ".";
                        }
                    }
                }
                justEvaluated = false;
            } else {
                input = "0.";
                justEvaluated = false;
            }
        }
    }

    /**
     * 求百分比 get the percent of the original data
     */
    private void applyPercent() {
        if (!firstInput && !isResetting) {
            if (!input.equals("error")) {
                updateOperatorFlags();
                if (isTopNegative || isBottomNegative || hasOperator) {
                    return;
                }
                if (input.equals("0")) {
                    return;
                } else {
                    if (!isValidInput())
                        return;
                    try {
                        double result = Double.parseDouble(input) / 100;
                        input = String.valueOf(result);
                    } catch (NumberFormatException exception) {
                        input = "";
                    }
                }
            }
        }
    }

    /**
     * 退格 删除末尾一个字符
     */
    private void deleteLastChar() {
        deletePressed = true;
        if (input.equals("error")) {
            input = "0";
        } else {
            if (input.length() > 0) {
                if (input.length() == 1) {
                    input = "0";
                } else {
                    input = input.substring(0, input.length() - 1);
                }
            }
        }
    }

    /**
     * 正负号更换 change the sign of the original data
     */
    private void toggleSign() {
        if (firstInput || isResetting) {
            return;
        }
        if (input.endsWith("error")) {
            input = "0";
        } else {
            if (input.length() > 0) {
                if (input.contains("(") || input.contains(")")) {
                    input = input.replace("(", "").replace(")", "");
                }
                boolean negative = input.startsWith("-");
                if (input.startsWith("-") || input.startsWith("+")) {
                    input = input.substring(1, input.length());
                }
                if (input.contains("-")) {
                    input = input.replace("-", "+");
                } else if (input.contains("+")) {
                    input = input.replace("+", "-");
                }
                input = negative ? input : "(-" + input + ")";
            }
        }
    }

    /**
     * 重置
     */
    private void resetAll() {
        c.a("计算器页面", "重置按钮", "", 1);
        guideText.setText(R.string.enterPwd);
        StorageConfig.pendingPassword = null;
        clearInput();
        reset.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.num_zero:
                input = appendDigit(input, "0");
                contentText.setText(input);
                break;
            case R.id.num_one:
                input = appendDigit(input, "1");
                contentText.setText(input);
                break;
            case R.id.num_two:
                input = appendDigit(input, "2");
                contentText.setText(input);
                break;
            case R.id.num_three:
                input = appendDigit(input, "3");
                contentText.setText(input);
                break;
            case R.id.num_four:
                input = appendDigit(input, "4");
                contentText.setText(input);
                break;
            case R.id.num_five:
                input = appendDigit(input, "5");
                contentText.setText(input);
                break;
            case R.id.num_six:
                input = appendDigit(input, "6");
                contentText.setText(input);
                break;
            case R.id.num_seven:
                input = appendDigit(input, "7");
                contentText.setText(input);
                break;
            case R.id.num_eight:
                input = appendDigit(input, "8");
                contentText.setText(input);
                break;
            case R.id.num_nine:
                input = appendDigit(input, "9");
                contentText.setText(input);
                break;
            case R.id.plus_btn:
                userInput = true;
                appendPlus();
                contentText.setText(input);
                break;
            case R.id.subtract_btn:
                userInput = true;
                appendMinus();
                contentText.setText(input);
                break;
            case R.id.multiply_btn:
                userInput = true;
                appendMultiply();
                contentText.setText(input);
                break;
            case R.id.divide_btn:
                userInput = true;
                appendDivide();
                contentText.setText(input);
                break;
            case R.id.equal_btn:
                userInput = true;
                input = evaluate();
                justEvaluated = true;
                resultText.setText(input);
                break;
            case R.id.dot_btn:
                userInput = true;
                appendDecimalPoint();
                contentText.setText(input);
                break;
            case R.id.percent_btn:
                userInput = true;
                applyPercent();
                contentText.setText(input);
                break;
            case R.id.delete_btn:
                toggleSign();
                contentText.setText(input);
                break;
            case R.id.ac_btn:
                userInput = true;
                deleteLastChar();
                contentText.setText(input);
                break;
            case R.id.reset:
                resetAll();
                break;
            default:
                break;
        }
    }

    /**
     * check the format of input string
     *
     * @return yes  is right format
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        Pattern r = Pattern.compile("^[0-9+-×÷()Ee]*$");
        Matcher m = r.matcher(input);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * parse the string content into number
     *
     * @param str string
     * @return double value
     */
    private double parseNumber(String str) {
        if (!TextUtils.isEmpty(str)) {
            String result = str.replace("+", "");
            result = result.replace("×", "");
            result = result.replace("÷", "");
            try {
                return Double.parseDouble(result);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * evaluate String
     *
     * @return evaluated String
     */
    private String evaluate() {
        String result = null;
        updateOperatorFlags();
        try {
            if (!isTopNegative && !hasOperator && !isBottomNegative) {

                result = input;
            } else {
                if (!isValidInput()) {
                    return input;
                }
                if (input.contains("(") || input.contains(")")) {
                    input = input.replace("(", "");
                    input = input.replace(")", "");
                    return evaluate();
                }
                if (input.contains("E") || input.contains("e")) {
                    result = subZeroAndDot(input);
                } else if (input.contains("+")) {
                    String firstOperand = input.substring(0, input.indexOf("+"));
                    String secondOperand = input.substring(input.indexOf("+") + 1);
                    if (secondOperand.equals("")) {
                        result = input;
                    } else {
                        double res = parseNumber(firstOperand) + parseNumber(secondOperand);
                        result = subZeroAndDot(String.format(Locale.US, "%f", res));
                    }
                } else if (input.contains("×")) {
                    String firstOperand = input.substring(0, input.indexOf("×"));
                    String secondOperand = input.substring(input.indexOf("×") + 1);
                    if (secondOperand.equals("")) {
                        result = input;
                    } else {
                        double res = parseNumber(firstOperand) * parseNumber(secondOperand);
                        result = subZeroAndDot(String.format(Locale.US, "%f", res));
                    }
                } else if (input.contains("÷")) {
                    String firstOperand = input.substring(0, input.indexOf("÷"));
                    String secondOperand = input.substring(input.indexOf("÷") + 1);
                    if (secondOperand.equals("0")) {
                        result = "error";
                    } else if (secondOperand.equals("")) {
                        result = input;
                    } else {
                        double res = parseNumber(firstOperand) / parseNumber(secondOperand);
                        result = subZeroAndDot(String.format(Locale.US, "%f", res));
                    }
                } else if (input.contains("-")) {
                    String firstOperand = input.substring(0, input.lastIndexOf("-"));
                    String secondOperand = input.substring(input.lastIndexOf("-") + 1);
                    if (secondOperand.equals("")) {
                        result = input;
                    } else {
                        double res = parseNumber(firstOperand) - parseNumber(secondOperand);
                        result = subZeroAndDot(String.format(Locale.US, "%f", res));
                    }
                }

                if (TextUtils.isEmpty(result)) {
                    return "";
                }

                if (result.endsWith("+") || result.endsWith("-") || result.endsWith("×") || result.endsWith("÷") || result.endsWith(".")) {
                    result = result.substring(0, result.length() - 1);
                }
                if (result.length() >= 10) {
                    result = String.format(Locale.US, "%e", Double.parseDouble(result));
                } else if (result.contains(".")) {
                    String dotStr = result.substring(0, result.indexOf("."));
                    if (dotStr.length() >= 10) {
                        result = String.format(Locale.US, "%e", Double.parseDouble(result));
                    }
                }
            }
        } catch (NumberFormatException e) {
            result = "";
        }
        return result;
    }

    /**
     * append digit to string
     *
     * @param content string
     * @param str     number char
     * @return string that append digit
     */
    private String appendDigit(String content, String str) {
        if (!justEvaluated) {
            if (content.contains("e")) {
                content = "0";
            }
            if (content.equals("0")) {
                content = "";
            }
            if (content.contains("+") || content.contains("-") || content.contains("×") || content.contains("÷")) {
                String secondOperand = null;
                if (content.contains("+")) {
                    secondOperand = content.substring(content.indexOf("+") + 1);
                } else if (content.contains("-")) {
                    secondOperand = content.substring(content.lastIndexOf("-") + 1);
                } else if (content.contains("×")) {
                    secondOperand = content.substring(content.indexOf("×") + 1);
                } else if (content.contains("÷")) {
                    secondOperand = content.substring(content.indexOf("÷") + 1);
                }
                if (content.substring(content.length() - 1).equals("+") || content.substring(content.length() - 1).equals("-")
                        || content.substring(content.length() - 1).equals("×") || content.substring(content.length() - 1).equals("÷")) {
                    content = content + str;
                } else {
                    if (secondOperand.contains(".")) {
                        if (secondOperand.length() < 9) {
                            content += str;
                        }
                    } else {
                        if (secondOperand.length() < 8) {
                            content += str;
                        }
                    }
                }
            } else {
                if (content.contains(".")) {
                    if (content.length() < 9) {
                        content += str;
                    }
                } else {
                    if (content.length() < 8) {
                        content += str;
                    }
                }
            }
            justEvaluated = false;
        } else {
            // 运算结束后输入数字，重新开始
            justEvaluated = false;
            content = str;
        }
        return content;
    }

    /**
     * remove trailing zeros and dot
     *
     * @param s string
     * @return string
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 是否存在第二个操作数
     *
     * @return yes has second operand
     */
    private boolean hasSecondOperand() {
        updateOperatorFlags();
        if (isTopNegative || hasOperator || isBottomNegative) {
            if (input.contains("+")) {
                String secondOperation = input.substring(input.indexOf("+") + 1);
                if (!secondOperation.equals("")) {
                    return true;
                } else {
                    return false;
                }
            } else if (input.contains("×")) {
                String secondOperation = input.substring(input.indexOf("×") + 1);
                if (!secondOperation.equals("")) {
                    return true;
                } else {
                    return false;
                }
            } else if (input.contains("÷")) {
                String secondOperation = input.substring(input.indexOf("÷") + 1);
                if (!secondOperation.equals("")) {
                    return true;
                } else {
                    return false;
                }
            } else if (input.contains("-")) {
                String secondOperation = input.substring(input.lastIndexOf("-") + 1);
                if (!secondOperation.equals("")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新操作符标记
     */
    private void updateOperatorFlags() {
        // 负数判断,必须以负号开头
        isTopNegative = (input.startsWith("-")); //have operator and start with '-'
        isTopNegative &= (input.contains("+") || input.contains("×") || input.contains("÷")); //have two operand and start negative

        isBottomNegative = input.startsWith("-") && input.lastIndexOf("-") != 0;
        hasOperator = !input.startsWith("-");
        hasOperator &= (input.contains("+") || input.contains("-") || input.contains("×") || input.contains("÷")); //have operator
    }

    private void verifyAccess() {
        if (!AppUtils.isOutOfRange(AppUtils.getRemainingDays(this)) || PayHelper.isPaid(this)) {
            if(!firstInput && !isResetting) {
                if(deletePressed) {
                    return;
                }
                if(PayHelper.skipGuide) {
                    return;
                }
                if ((boolean) AppUtils.getSharedValue(this, "invader", false)) {
                    CameraManager.getInstance().takePicture();
                    PayHelper.skipGuide = true;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(justEvaluated) {
            verifyAccess();
            return;
        }

        if (!firstInput && !isResetting) {
            if (count == 4) {
                if (TextUtils.equals(s.toString(), password)) {
                    // firstInput 为false，密码已经设置，此处验证密码是否正确
                    c.a("计算器页面", "解锁成功", "", 1);
                    openSplashAndFinish();
                } else {
                    verifyAccess();
                }
            }
            if(userInput) {
                verifyAccess();
            }
            deletePressed = false;
            return;
        }
        if (count == 0) {
            passOne.setText("");
            passSecond.setText("");
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_normal);
            underSecond.setImageResource(R.mipmap.under_normal);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        } else if (count == 1) {
            passOne.setText(s.toString().substring(0, 1));
            passSecond.setText("");
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_normal);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        } else if (count == 2) {
            passOne.setText(s.toString().substring(0, 1));
            passSecond.setText(s.toString().substring(1, 2));
            passThird.setText("");
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_normal);
            underFourth.setImageResource(R.mipmap.under_normal);
        } else if (count == 3) {
            passOne.setText(s.toString().substring(0, 1));
            passSecond.setText(s.toString().substring(1, 2));
            passThird.setText(s.toString().substring(2, 3));
            passFourth.setText("");
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_check);
            underFourth.setImageResource(R.mipmap.under_normal);
        } else if (count == 4) {
            passOne.setText(s.toString().substring(0, 1));
            passSecond.setText(s.toString().substring(1, 2));
            passThird.setText(s.toString().substring(2, 3));
            passFourth.setText(s.toString().substring(3, 4));
            underFirst.setImageResource(R.mipmap.under_check);
            underSecond.setImageResource(R.mipmap.under_check);
            underThird.setImageResource(R.mipmap.under_check);
            underFourth.setImageResource(R.mipmap.under_check);
        }

        // 两种情况要输入密码其一设置新密码，其二是重设密码
        if (firstInput || isResetting) {
            if (TextUtils.isEmpty(StorageConfig.pendingPassword)) {
                if (count == 4) {
                    StorageConfig.pendingPassword = s.toString();
                    makeToast(getString(R.string.enterPwdAgain));
                    guideText.setText(R.string.enterPwdAgain);

                    passOne.setText("");
                    passSecond.setText("");
                    passThird.setText("");
                    passFourth.setText("");
                    underFirst.setImageResource(R.mipmap.under_normal);
                    underSecond.setImageResource(R.mipmap.under_normal);
                    underThird.setImageResource(R.mipmap.under_normal);
                    underFourth.setImageResource(R.mipmap.under_normal);
                    clearInput();
                }
            } else {
                reset.setVisibility(View.VISIBLE);
                if (count == 4) {
                    String reInput = s.toString();
                    if (TextUtils.equals(StorageConfig.pendingPassword, reInput)) {
                        // 两次输入密码正确
                        makeToast(getString(R.string.setPwdSuccess));
                        guideText.setText(R.string.setPwdSuccess);
                        savePassword(StorageConfig.pendingPassword);
                        StorageConfig.pendingPassword = null;
                        // 跳转界面
                        openSplashAndFinish();
                    } else {
                        makeToast(getString(R.string.wrongPwdTwoTimes));
                        guideText.setText(R.string.enterPwd);
                        StorageConfig.pendingPassword = null;
                        passOne.setText("");
                        passSecond.setText("");
                        passThird.setText("");
                        passFourth.setText("");
                        underFirst.setImageResource(R.mipmap.under_normal);
                        underSecond.setImageResource(R.mipmap.under_normal);
                        underThird.setImageResource(R.mipmap.under_normal);
                        underFourth.setImageResource(R.mipmap.under_normal);
                        clearInput();
                    }
                }
            }
        }
    }

    private void openSplashAndFinish() {
        // 跳转界面
        if (!isResetting) { //非重设密码时需要跳转
            Intent intent = new Intent(this, SplashActivity.class);
            // The new-photo notification's photos (new_image_list) go on to the vault.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }

    private void clearInput() {
        input = "";
        resultText.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 保存密码到对应的数据库
     *
     * @param password password
     */
    private void savePassword(String password) {
        try {

            VaultDatabaseHelper dbHelper = App.getDbHelper(getApplicationContext());
            SQLiteDatabase database = App.getDatabase(getApplicationContext());

            if (isResetting) {
                dbHelper.updatePassword(database, PASSWORD_TABLE, password);
            } else {
                if (!dbHelper.tableExists(database, PASSWORD_TABLE)) {
                    dbHelper.createPasswordTable(database, PASSWORD_TABLE);
                }
                dbHelper.insertPassword(database, PASSWORD_TABLE, password);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
