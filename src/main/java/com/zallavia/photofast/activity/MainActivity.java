/*
 * The app's start screen. onCreate sets the layout and loads remote settings into the static
 * AppConst.SystemInfo, falling back to cached preferences when the request fails. It also fills
 * AppConst.Specifications from a bundled XML resource, asks for privacy consent once, and starts
 * the Huawei SDK pieces: silent sign-in, an update check, the in-app purchase client and a
 * background thread that polls for unfinished purchases. Static AppConst flags (AgreeSecret,
 * NeedShowTip, HasShowTip, User) link these steps: consent gates sign-in and the tip dialog, and
 * the tip dialog waits for the system-info callback.
 */
package com.zallavia.photofast.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zallavia.photofast.R;
import com.zallavia.photofast.app.App;
import com.zallavia.photofast.app.AppConst;
import com.zallavia.photofast.model.JsonCallback;
import com.zallavia.photofast.model.ResponseData;
import com.zallavia.photofast.model.Specification;
import com.zallavia.photofast.model.SystemInfo;
import com.zallavia.photofast.model.UserServer;
import com.zallavia.photofast.utils.DoubleClickExitHelper;
import com.zallavia.photofast.utils.ExceptionHandle;
import com.zallavia.photofast.utils.IapApiCallback;
import com.zallavia.photofast.utils.IapRequestHelper;
import com.zallavia.photofast.utils.LogUtils;
import com.zallavia.photofast.utils.PrefUtils;
import com.zallavia.photofast.utils.SPUtils;
import com.zallavia.photofast.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import butterknife.OnClick;
import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends BaseActivity{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs these steps in order. The system-info request runs asynchronously, so its
        // callback usually arrives after the consent dialog is shown.
        super.onCreate(savedInstanceState);//默认初始化
        setContentView(R.layout.activity_index);//绑定布局文件
        doubleClickExitHelper = new DoubleClickExitHelper(this);//实例化 DoubleClickExitHelper 类 (双击退出辅助类)
        loadSystemInfo();//加载系统信息
        loadIndexSpecifications();//加载规格xml列表
        // Reads the stored consent into AppConst.AgreeSecret, which initHuaWei on the next line
        // checks before attempting silent sign-in.
        showSecretDialog();
        initHuaWei();
    }
    /**
     * Each time the screen comes back with no user in AppConst.User, sign-in is retried.
     * huaweiSilentLogin returns at once if consent has not been given.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //引导获取华为账号信息
        if(AppConst.User == null){
            huaweiSilentLogin();
        }
    }
    private DoubleClickExitHelper doubleClickExitHelper; // DoubleClickExitHelper 类 (双击退出辅助类)
    private CheckBox chNotShow;//CheckBox 提示为不再显示
    private AlertDialog indexTipDialog;//indexTipDialog 提示对话框
    /**
     * Builds and shows the tip dialog from the cached or downloaded AppIndexTips text. The only
     * caller is the system-info callbacks, after they have checked consent, NeedShowTip and
     * HasShowTip.
     */
    private void showIndexTipDialog(){
        // Set before the dialog is built, so that a later system-info callback in the same session
        // finds HasShowTip true and does not open a second tip dialog.
        AppConst.HasShowTip = true;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final  View  view  =  View.inflate(this, R.layout.dialog_index, null);
        chNotShow = view.findViewById(R.id.ck_index_dialog_not_show);//CheckBox 提示为不再显示
        //确定按钮的点击事件
        view.findViewById(R.id.btn_ensure).setOnClickListener(v -> {
            //判断如果状态为选中状态 则执行不再显示弹窗
            if(chNotShow.isChecked()){
                // need_show_tip is read back by loadSystemInfo on the next launch, so ticking the
                // box suppresses the tip from then on.
                PrefUtils.setBoolean(MainActivity.this,"need_show_tip",false);//设置持久化值
                AppConst.NeedShowTip = false;//设置为不需要提示
            }
            if(indexTipDialog != null){
                indexTipDialog.dismiss();//消失弹窗
                indexTipDialog =  null;//设置为空
            }
        });
        //查看详情按钮的点击事件
        view.findViewById(R.id.btn_details).setOnClickListener(v -> {
            // The details button opens the page from AppConst.SystemInfo.AppIndexUrl. It can be an
            // empty string when neither the server nor the cache supplied one.
            WebViewActivity.runActivity(MainActivity.this,"拍照策略",AppConst.SystemInfo.AppIndexUrl,"");//跳转到网页窗口
            if(indexTipDialog != null){
                indexTipDialog.dismiss();//关闭弹窗
                indexTipDialog =  null;//设置为空
            }
        });
        //提示的内容
        TextView tv_tips = view.findViewById(R.id.tv_tips);
        tv_tips.setText(AppConst.SystemInfo.AppIndexTips);
        // The dialog is kept in indexTipDialog so that both button handlers can dismiss it and
        // null the field.
        indexTipDialog = dialog.create();
        indexTipDialog.setView(view, 0, 0, 0, 0);//将整个布局这个区域，完全填充整个Dialog创建的区域
        indexTipDialog.show();//显示弹窗
    }

    private AlertDialog indexSecretDialog;//声明一个对话框
    /**
     * 显示隐私协议
     */
    private void showSecretDialog(){
        // Consent is persisted under agree_secret. Once it is true, the dialog is never built
        // again and the method returns straight away.
        AppConst.AgreeSecret = PrefUtils.getBoolean(this,"agree_secret",false);
        if(AppConst.AgreeSecret){//如果已经同意了
            return;
        }
        //声明一个AlertDialog的建造者 并传入了上下文对象 用于在当前页面显示
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        //获取视图文件 并传入了上下文对象
        final View view =  View.inflate(this, R.layout.dialog_secret, null);
        //同意按钮的点击事件
        view.findViewById(R.id.btn_ensure).setOnClickListener(v -> {
            // Agreeing persists consent, sets NeedShowTip so a tip may be shown, marks
            // AppConst.AgreeSecret, and then starts the sign-in that was skipped while consent was
            // missing. The tip itself appears only when a system-info callback runs after this
            // point.
            PrefUtils.setBoolean(MainActivity.this,"agree_secret",true);//持久化同意
            AppConst.NeedShowTip = true;
            AppConst.AgreeSecret = true;//设置同意
            huaweiSilentLogin();//手机标识获取用户信息
            if(indexSecretDialog != null){//如果隐私协议弹窗还没消失则让其消失
                indexSecretDialog.dismiss();//消失
                indexSecretDialog =  null;
            }
        });
        //不同意并退出按钮的点击事件
        view.findViewById(R.id.btn_cancel).setOnClickListener((v)->{
            if(indexSecretDialog != null){//如果隐私协议弹窗还没消失则让其消失
                indexSecretDialog.dismiss();//消失
                indexSecretDialog =  null;
            }
            // Declining closes the dialog and exits through App.AppExit, so the app never runs
            // without consent.
            App.AppExit(MainActivity.this);
        });
        TextView tv_content = view.findViewById(R.id.tv_content);//获取展示隐私协议内容的控件
        tv_content.setText(AppConst.SystemInfo.AppIndexTips);
        SpannableStringBuilder text = new SpannableStringBuilder();
        SpannableStringBuilder greenText1 = new SpannableStringBuilder();
        SpannableStringBuilder greenText2 = new SpannableStringBuilder();
        greenText1.append("《隐私协议》");
        // Each of the two link texts gets a ClickableSpan that opens a WebViewActivity page, plus
        // a colour span over the same full range.
        greenText1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.runActivity(MainActivity.this, "隐私协议","https://www.photo-app.example/index.php?a=shows&catid=15&id=66","");
            }
            // Overriding updateDrawState with only the super call keeps the default link drawing.
            // The ForegroundColorSpan applied afterwards sets the colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 0,greenText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 0xFF0000FF is an ARGB value: fully opaque, with only the blue channel set.
        greenText1.setSpan(new ForegroundColorSpan(0xFF0000FF), 0, greenText1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        greenText2.append("《服务条款》");
        greenText2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.runActivity(MainActivity.this, "服务条款","https://www.photo-app.example/index.php?a=shows&catid=15&id=67","");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 0,greenText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        greenText2.setSpan(new ForegroundColorSpan(0xFF0000FF), 0, greenText2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The two span builders are appended in the middle of the message, and their spans move
        // with the text into the final builder.
        text.append("欢迎使用本APP！我们非常重视您的隐私和个人信息保护。在您使用之前，请认真阅读")
                .append(greenText1)
                .append("及")
                .append(greenText2)
                .append("，您同意并接受全部条款后访客才可开始使用。 ");
        // Without LinkMovementMethod, a TextView does not deliver taps to ClickableSpan, and the
        // two links would not open.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(text);
        indexSecretDialog = dialog.create();
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        indexSecretDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        indexSecretDialog.setView(view, 0, 0, 0, 0);
        indexSecretDialog.show();
    }
    /**
     * 加载系统信息（远程）
     */
    private void loadSystemInfo(){
        LogUtils.d("load system info from remote");
        // The cached user is loaded first so that AppConst.User is usable before any network
        // reply. A missing cache is replaced by an empty UserServer, so User is not null after
        // this method.
        AppConst.User = PrefUtils.getUserServerInfo(this);//首次载入时设置为本地缓存的用户信息
        // The default of true means the tip is wanted until the user ticks the "do not show" box.
        AppConst.NeedShowTip = PrefUtils.getBoolean(this,"need_show_tip",true);//获取是否需要显示提示
        if(AppConst.User == null){
            AppConst.User = new UserServer();//如果是空就是第一次登陆
        }
        // The GET is tagged with the activity, and its callbacks update the static
        // AppConst.SystemInfo, which other screens read.
        OkGo.<ResponseData<SystemInfo>>get("https://www.photo-app.example/Api/SystemInfo/get_system_info")
                .tag(this)
                .execute(new JsonCallback<ResponseData<SystemInfo>>() {
                    @Override
                    public void onSuccess(ResponseData<SystemInfo> systemInfoResponseData, Call call, Response response) {

                        LogUtils.d("system info loaded");
                        // A reply that parses but is not flagged as successful is treated like a
                        // network error: the cached values are loaded instead.
                        if(systemInfoResponseData.isSuccess()){
                            AppConst.SystemInfo.ServiceWeixin = systemInfoResponseData.getData().getServiceWeixin();
                            AppConst.SystemInfo.ServiceQq = systemInfoResponseData.getData().getServiceQq();
                            AppConst.SystemInfo.ServiceTime = systemInfoResponseData.getData().getServiceTime();
                            AppConst.SystemInfo.AppIndexTips = systemInfoResponseData.getData().getAppIndexTips();
                            AppConst.SystemInfo.AppIndexUrl = systemInfoResponseData.getData().getAppIndexUrl();
                            AppConst.SystemInfo.BwpPrice = systemInfoResponseData.getData().getBwpPrice();
                            AppConst.SystemInfo.NormalPhotoPrice = systemInfoResponseData.getData().getNormalPhotoPrice();
                            AppConst.SystemInfo.ClothPhotoPrice = systemInfoResponseData.getData().getClothPhotoPrice();

                            PrefUtils.setString(MainActivity.this,"service_weixin",AppConst.SystemInfo.ServiceWeixin);
                            PrefUtils.setString(MainActivity.this,"service_qq",AppConst.SystemInfo.ServiceQq);
                            PrefUtils.setString(MainActivity.this,"service_time",AppConst.SystemInfo.ServiceTime);
                            PrefUtils.setString(MainActivity.this,"app_index_tips",AppConst.SystemInfo.AppIndexTips);
                            PrefUtils.setString(MainActivity.this,"app_index_url",AppConst.SystemInfo.AppIndexUrl);
                            // Prices are stored as strings ("" + int), so the fallback branches
                            // read them with Integer.parseInt.
                            PrefUtils.setString(MainActivity.this,"bwp_price",""+AppConst.SystemInfo.BwpPrice);
                            PrefUtils.setString(MainActivity.this,"normal_photo_price",""+AppConst.SystemInfo.NormalPhotoPrice);
                            PrefUtils.setString(MainActivity.this,"cloth_photo_price",""+AppConst.SystemInfo.ClothPhotoPrice);

                        }else{
                            ToastUtils.showShort(MainActivity.this,"获取系统信息失败，请连接网络！");

                            AppConst.SystemInfo.ServiceWeixin = PrefUtils.getString(MainActivity.this,"service_weixin","");
                            AppConst.SystemInfo.ServiceQq = PrefUtils.getString(MainActivity.this,"service_qq","");
                            AppConst.SystemInfo.ServiceTime = PrefUtils.getString(MainActivity.this,"service_time","");
                            AppConst.SystemInfo.AppIndexTips = PrefUtils.getString(MainActivity.this,"app_index_tips","");
                            AppConst.SystemInfo.AppIndexUrl = PrefUtils.getString(MainActivity.this,"app_index_url","");
                            // Each getString default is the price used when nothing was ever
                            // cached. For example, on a first launch without network, bwp_price is
                            // missing, so "3" is returned and parsed to 3.
                            AppConst.SystemInfo.BwpPrice = Integer.parseInt( PrefUtils.getString(MainActivity.this,"bwp_price","3"));
                            AppConst.SystemInfo.NormalPhotoPrice = Integer.parseInt( PrefUtils.getString(MainActivity.this,"normal_photo_price","2"));
                            AppConst.SystemInfo.ClothPhotoPrice = Integer.parseInt( PrefUtils.getString(MainActivity.this,"cloth_photo_price","5"));

                        }
                        //显示提示信息
                        if(AppConst.AgreeSecret && AppConst.NeedShowTip && ! AppConst.HasShowTip){
                            // The tip shows only when consent exists, the user has not opted out,
                            // and no tip has been shown yet in this process.
                            showIndexTipDialog();
                        }

                    }

                    // The network-error path restores the same eight fields from preferences with
                    // the same defaults as the unsuccessful-reply branch.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.showShort(MainActivity.this,"获取最新系统信息失败");

                        AppConst.SystemInfo.ServiceWeixin = PrefUtils.getString(MainActivity.this,"service_weixin","");
                        AppConst.SystemInfo.ServiceQq = PrefUtils.getString(MainActivity.this,"service_qq","");
                        AppConst.SystemInfo.ServiceTime = PrefUtils.getString(MainActivity.this,"service_time","");
                        AppConst.SystemInfo.AppIndexTips = PrefUtils.getString(MainActivity.this,"app_index_tips","");
                        AppConst.SystemInfo.AppIndexUrl = PrefUtils.getString(MainActivity.this,"app_index_url","");
                        AppConst.SystemInfo.BwpPrice = Integer.parseInt( PrefUtils.getString(MainActivity.this,"bwp_price","3"));
                        AppConst.SystemInfo.NormalPhotoPrice = Integer.parseInt(PrefUtils.getString(MainActivity.this,"normal_photo_price","2"));
                        AppConst.SystemInfo.ClothPhotoPrice = Integer.parseInt(PrefUtils.getString(MainActivity.this,"cloth_photo_price","5"));
                        //显示提示信息
                        if(AppConst.AgreeSecret && AppConst.NeedShowTip && ! AppConst.HasShowTip){
                            // Same gate as in onSuccess, so the tip can appear whether the request
                            // succeeded or failed.
                            showIndexTipDialog();
                        }
                    }
                });


    }
    /**
     * 加载证件照规格
     */
    private void loadIndexSpecifications(){
        LogUtils.d("Load index specifications");
        // The shared static list is cleared first, so a second onCreate rebuilds it rather than
        // adding duplicates.
        AppConst.Specifications.clear();
        DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
        // R.raw.specifications is parsed with the DOM parser. Each specification element becomes
        // one Specification holding its id, name and icon text.
        InputStream xml = getResources().openRawResource(R.raw.specifications);
        try {
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();

            //输入源InputSource
            org.w3c.dom.Document document = documentBuilder.parse(xml);
            Element root = document.getDocumentElement();
            //根据名字寻找节点
            NodeList specificationNodeList =  root.getElementsByTagName("specification");
            // Elements are added in document order, so the list order follows the XML file.
            for (int a=0; a< specificationNodeList.getLength(); a++){
                Element specificationEl = (Element) specificationNodeList.item(a);
                Specification specification = new Specification();
                // Every <specification> element must contain <id>, <name> and <icon> children, because
                // item(0) is read without a check.
                specification.setId(specificationEl.getElementsByTagName("id").item(0).getTextContent());
                String name = specificationEl.getElementsByTagName("name").item(0).getTextContent();
                String icon = specificationEl.getElementsByTagName("icon").item(0).getTextContent();
                specification.setName(name);
                specification.setIcon(icon);
                AppConst.Specifications.add(specification);
            }
        } catch (ParserConfigurationException e) {
            // Parser setup, XML syntax and read errors are only printed. In those cases the list
            // stays empty, because parse fails before the loop runs.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The raw resource stream is closed in finally, so it is released on success and on
            // every caught error.
            try {
                xml.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * 双击按键退出
     * @param keyCode       按键码
     * @param event         事件
     * @return
     */
    @Override
    public  boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the back key goes to DoubleClickExitHelper, and its return value decides whether
        // the event is consumed. All other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return doubleClickExitHelper.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Interrupting the polling thread makes its sleep throw InterruptedException, and run then
        // returns. If the interrupt lands between sleeps, the next sleep throws at once.
        diaoDanThread.interrupt();
        super.onDestroy();
    }
    /**
     * 点击事件
     *
     */
    @OnClick({R.id.ll_logo,R.id.ll_start_make,R.id.ll_order_list,R.id.ll_helper})
    public void onViewClicked(View view) {
        // The logo and the start button share one case, and both open SearchActivity with an empty
        // string argument.
        switch (view.getId()) {
            case R.id.ll_logo:
            case R.id.ll_start_make:
                //提交到下一界面
                SearchActivity.runActivity(this,"");
                break;
            //跳转至订单列表
            case R.id.ll_order_list:
                startActivity(new Intent(this,OrderListActivity.class));
                break;
            //跳转至个人中心
            case R.id.ll_helper:
                startActivity(new Intent(this,MineActivity.class));
                break;
        }
    }


    /**
     * Request code checked in onActivityResult. Only a result carrying this code is parsed as a
     * Huawei sign-in.
     */
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;
    /**
     * Log tag shared by the Huawei sign-in, update and purchase messages in this class.
     */
    private static final String TAG = "HuaWei Demo";

    /**
     * Handles the result of an account sign-in screen. On success it registers or logs in the user
     * on the server, using the account's open ID and access token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN_LOGIN) {
            // 登录操作
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            // On success, the open ID is stored in AppConst.UUID and sent as the "imei" parameter
            // with type "huawei".
            if (authAccountTask.isSuccessful()) {
                // 登录成功
                AuthAccount authAccount = authAccountTask.getResult();
                AppConst.UUID = authAccount.getOpenId();
                // The waiting dialog is hidden in both the success and error callbacks, so it does
                // not stay on screen after the request ends.
                showWaitingDialog("获取用户信息...");
                OkGo.<ResponseData<UserServer>>post("https://www.photo-app.example/Api/User/login_or_register_by_imei")
                    .tag(this)
                    .params("imei",AppConst.UUID)
                    .params("type","huawei")
                    .params("token",authAccount.getAccessToken())
                    .execute(new JsonCallback<ResponseData<UserServer>>() {
                    @Override
                    public void onSuccess(ResponseData<UserServer> userServerResponseData, Call call, Response response) {
hideWaitingDialog();
                        if(userServerResponseData.isSuccess()){
                            AppConst.User = userServerResponseData.getData();//获取登录数据
                            PrefUtils.saveUserServerInfo(MainActivity.this,AppConst.User);
                            // Avatar URI and display name come from the Huawei account rather than
                            // the server reply, and are cached through SPUtils.
                            SPUtils.getInstance(MainActivity.this).putString("avatar",authAccount.getAvatarUriString());
                            SPUtils.getInstance(MainActivity.this).putString("username", authAccount.getDisplayName());

                        }else{
                            ToastUtils.showShort(MainActivity.this,"获取用户信息失败！");
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
hideWaitingDialog();
                        ToastUtils.showShort(MainActivity.this,"获取用户信息失败！"+e.toString());
                    }
                });
                // These log lines run right after the request is queued, not after the server
                // replies.
                Log.i(TAG, authAccount.getDisplayName() + " signIn success ");
                Log.i(TAG, "AccessToken obtained");
            } else {
                // 登录失败
                ToastUtils.showShort(this,"登录失败，请重试！");
                // The failure exception is cast to ApiException to log its status code.
                Log.i(TAG, "signIn failed: " + ((ApiException) authAccountTask.getException()).getStatusCode());
            }
        }
    }

    /**
     * 华为账号静默登录
     */
    public void huaweiSilentLogin() {

        // Sign-in never starts before privacy consent. Every caller in this class goes through
        // this check.
        if(!AppConst.AgreeSecret){
            return;
        }

        // Uses the default auth parameters; silentSignIn succeeds only when the account can be
        // signed in without showing UI.
        AccountAuthParams authParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .createParams();
        AccountAuthService authService = AccountAuthManager.getService(this, authParam);
        Task<AuthAccount> task = authService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                // After a silent sign-in, the same server login as in onActivityResult runs, but
                // without a waiting dialog.
                AppConst.UUID = authAccount.getOpenId();
                OkGo.<ResponseData<UserServer>>post("https://www.photo-app.example/Api/User/login_or_register_by_imei")
                    .tag(this)
                    .params("imei",AppConst.UUID)
                    .params("type","huawei")
                    .params("token",authAccount.getAccessToken())
                    .execute(new JsonCallback<ResponseData<UserServer>>() {
                    @Override
                    public void onSuccess(ResponseData<UserServer> userServerResponseData, Call call, Response response) {
                        // A success reply caches the user. A rejected reply or a network error
                        // both open LoginActivity for an interactive sign-in.
                        if(userServerResponseData.isSuccess()){
                            AppConst.User = userServerResponseData.getData();//获取登录数据
                            PrefUtils.saveUserServerInfo(MainActivity.this,AppConst.User);
                            SPUtils.getInstance(MainActivity.this).putString("avatar",authAccount.getAvatarUriString());
                            SPUtils.getInstance(MainActivity.this).putString("username", authAccount.getDisplayName());
                        }else{
                            openHuaweiAuth();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        openHuaweiAuth();
                    }
                });
            }
        });
        // A silent sign-in failure also falls back to LoginActivity.
        task.addOnFailureListener(e -> {
            // 未登录，需要重新登录
            openHuaweiAuth();
        });
    }

    /**
     * 打开华为授权
     */
    private void openHuaweiAuth(){
        // LoginActivity is started through its runActivity helper.
        LoginActivity.runActivity(this);
    }

    /**
     * Preference key holding the order number of a purchase not yet confirmed. A non-empty value
     * is what makes the polling thread query purchases.
     */
    private static final String ORDER_SN_KEY = "currentOrderSn";

    /**
     * init HwId sdk
     */
    private void initHuaWei() {
        // The apps client is initialised before sign-in, the update check and purchase setup run.
        JosAppsClient appsClient = JosApps.getJosAppsClient(this);
        appsClient.init();
        Log.i(TAG, "init success");

        // On first launch consent is usually missing here, so sign-in waits for the consent button
        // instead.
        if(AppConst.AgreeSecret){
            huaweiSilentLogin();//手机标识获取用户信息
        }
        checkUpdate();

        // mClient must be assigned before checkDiaodanOrder, because the polling thread passes it
        // to every purchase query.
        mClient = Iap.getIapClient(this);
        checkDiaodanOrder();//核查掉单
    }

    /**
     * The update check reports back through UpdateCallBack, which is given this activity.
     */
    public void checkUpdate() {
        AppUpdateClient appsClient = JosApps.getAppUpdateClient(this);
        appsClient.checkAppUpdate(this, new UpdateCallBack(this));

    }

    /**
     * Returned by getIntExtra when the update intent lacks the status or failcause extra, so an
     * absent value logs as 255.
     */
    private static final int DEFAULT_VALUE = 255;//更新信息缺省值
    /**
     * Posted after the server confirms a purchase. The handler only acts on DIAODAN_FAIL, so this
     * message shows nothing.
     */
    private static final int DIAODAN_SUCCESS = 1000;//核查结果为成功
    /**
     * Posted when confirmation fails. The handler reads the "title" string from the message bundle
     * and shows it as a toast.
     */
    private static final int DIAODAN_FAIL = 999;//核查结果为失败
    /**
     * Static nested class that holds the activity only weakly, so a late SDK callback cannot keep
     * a destroyed activity alive.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private final WeakReference<MainActivity> weakMainActivity;

        private UpdateCallBack(MainActivity mainActivity) {
            this.weakMainActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // A null intent is ignored. Otherwise the update dialog is shown only if the extra is
            // an ApkUpgradeInfo and the activity still exists.
            if (intent != null) {
                MainActivity mainActivity = null;
                if (weakMainActivity.get() != null) {
                    mainActivity = weakMainActivity.get();
                }
                // status, failcause and failreason are only logged. The update decision depends on
                // updatesdk_update_info alone.
                int status = intent.getIntExtra("status", DEFAULT_VALUE);
                int rtnCode = intent.getIntExtra("failcause", DEFAULT_VALUE);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo && mainActivity != null) {
                    AppUpdateClient appsClient = JosApps.getAppUpdateClient(mainActivity);
                    appsClient.showUpdateDialog(mainActivity, (ApkUpgradeInfo) info, false);
                    Log.i(TAG, "checkUpdatePop success");
                }
                if (mainActivity != null) {
                    Log.i(TAG, "onUpdateInfo status: " + status + ", rtnCode: " + rtnCode +
                            ", rtnMessage: " + rtnMessage);
                }
            }
        }

        /**
         * The market and store callbacks are left empty, so those outcomes produce no message.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int i) {
        }

        @Override
        public void onUpdateStoreError(int i) {
        }
    }
    /**
     * In-app purchase client, assigned in initHuaWei and used by queryPurchases and
     * deliverProduct.
     */
    private IapClient mClient;
    /**
     * Created in checkDiaodanOrder during onCreate, so it is bound to the main thread's looper.
     * Network callbacks post to it to show toasts.
     */
    private Handler  handler;
    /**
     * Started once per onCreate and interrupted in onDestroy.
     */
    private Thread   diaoDanThread;
    /**
     * 启动一个线程每秒循环查询订单信息是否完成
     * 完成则发货
     */
    private void checkDiaodanOrder(){
        // The handler is created before the thread starts, so deliverProduct can post to it from
        // the first poll onward.
        handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                Bundle b = msg.getData();
                if(msg.what == DIAODAN_FAIL){
                    String errorMsg = b.getString("title");
                    ToastUtils.showShort(MainActivity.this, errorMsg);
                }
            }
        };
        // The thread touches no views. It only reads preferences and starts purchase queries.
        diaoDanThread = new HandleDiaoDanThread();
        diaoDanThread.start();
    }

    private class HandleDiaoDanThread extends Thread{
        @Override
        public void run() {
            // Polls once a second until onDestroy interrupts it. A purchase is queried only while
            // ORDER_SN_KEY holds a non-empty order number; deliverProduct() clears that key after
            // the server confirms, and then the polling goes idle.
            while (true){
                // An empty or missing order number skips the query, but the thread keeps sleeping
                // and checking.
                if(!PrefUtils.getString(MainActivity.this,ORDER_SN_KEY,"").equals("")){
                    //获取当前是充值类型的商品
                    queryPurchases(null);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }


    /**
     * Fetches owned consumable purchases page by page, starting with a null token. Each page's
     * purchases go to deliverProduct.
     */
    private void queryPurchases(String continuationToken) {
        IapApiCallback<OwnedPurchasesResult>  callback = new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result ends this page quietly, and no further page is requested.
                if (result == null) {
                    Log.e(TAG, "obtainOwnedPurchases result is null");
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, success");
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                    List<String> signatures = result.getInAppSignature();
                    // Purchase data and signatures are paired by index, so the signature list must
                    // be at least as long as the data list.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String purchaseData = inAppPurchaseDataList.get(i);
                        String signature = signatures.get(i);
                        deliverProduct(purchaseData, signature);
                    }
                }
                // Pagination example: the first call passes null. If the result carries token
                // "t1", the method calls itself with "t1", and this repeats until a page has an
                // empty token.
                if (!TextUtils.isEmpty(result.getContinuationToken())) {
                    // Indicates that the next page has purchase data.
                    queryPurchases(result.getContinuationToken());
                }
            }

            @Override
            public void onFail(Exception e) {
                // Errors are logged and passed to ExceptionHandle with the activity as context.
                Log.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                ExceptionHandle.handle(MainActivity.this, e);
            }
        };
        // IN_APP_CONSUMABLE limits the query to consumable products.
        IapRequestHelper.obtainOwnedPurchases(mClient, IapClient.PriceType.IN_APP_CONSUMABLE, continuationToken, callback);
    }

    /**
     * 核查订单完成发货
     * @param inAppPurchaseDataStr
     * @param inAppPurchaseDataSignature
     */
    private void deliverProduct(String inAppPurchaseDataStr, String inAppPurchaseDataSignature) {
        // Parses one purchase record and asks the server to confirm it against the stored order
        // number. The signature argument is accepted but not sent.
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
            // Only purchases whose state is 0 go on. Any other state returns without a server
            // call.
            if(inAppPurchaseData.getPurchaseState() != 0){
                return;
            }
            // The purchase token is kept final because the confirmation callback needs it to
            // consume the purchase.
            final String purchaseToken = inAppPurchaseData.getPurchaseToken();
            final int accountFlag = inAppPurchaseData.getAccountFlag();
            String productId = inAppPurchaseData.getProductId();
            //云端验证并修改订单
            OkGo.<String>post("https://www.photo-app.example/Api/Photo/huawei_confirm_photofast")
                    .tag(this)
                    .params("product_id",productId)
                    .params("account_flag",accountFlag)
                    .params("purchase_token",purchaseToken)
                    .params("order_sn",PrefUtils.getString(this,ORDER_SN_KEY,""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String result, Call call, Response response) {

                            // Only the exact body "success" counts as confirmed. Any other text is
                            // shown to the user as part of the error toast.
                            if(result.equals("success")){
                                //执行消耗操作
                                IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
                                // The purchase is consumed, and then the order key is cleared so
                                // the polling loop stops querying.
                                PrefUtils.clearData(MainActivity.this,ORDER_SN_KEY);

                                Message msg = Message.obtain();
                                Bundle b = new Bundle();
                                msg.what = DIAODAN_SUCCESS;
                                msg.setData(b);
                                handler.sendMessage(msg);

                            }else{
                                //需要发送界面消息
                                Message msg = Message.obtain();
                                // Server failures are sent to the main-thread handler as a
                                // DIAODAN_FAIL message carrying the server's reply text.
                                Bundle b = new Bundle();
                                msg.what = DIAODAN_FAIL;
                                b.putString("title","查询订单信息出错，请退出后重试:"+result);
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }

                        }

                        // Network errors use the same DIAODAN_FAIL path, with the exception
                        // message appended.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            //需要发送界面消息
                            Message msg = Message.obtain();
                            Bundle b = new Bundle();
                            msg.what = DIAODAN_FAIL;
                            b.putString("title","查询订单信息出错，请退出后重试:"+e.getMessage());
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    });


        } catch (JSONException e) {
            Log.e(TAG, "delivery:" + e.getMessage());
        }
    }

}
