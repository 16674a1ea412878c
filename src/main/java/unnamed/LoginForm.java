/*
 * Drives sign-in. It shows an email and password form, then chains network jobs whose callbacks
 * each queue the next step. Submitting sends a "login.mobile" job; its reply yields a cookie kept
 * in ApiClient.wapCookie and starts a second login, whose redirect headers supply the session id.
 * That job's error callback moves on to a permissions request, whose page gives two hashes for
 * saving app settings and then for an app-permit request. Steps are keyed by job id strings, so
 * onJobResult, onJobError and shouldRedirect must agree on them.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Acts as its own listener for menu commands, widget commands, dialogs and network jobs, so every
 * callback below reads and writes the same fields; emailField and passwordField are replaced on
 * each init.
 */
public final class LoginForm
extends BaseScreen
implements ResultListener, MenuListener, CommandListener2,
ImageLoadListener2 {
    /**
     * Menu entries created once in the constructor; onResult tells them apart by reference, and
     * dispose nulls them.
     */
    private LabelItem settingsCommand;
    private LabelItem helpCommand;
    private LabelItem aboutCommand;
    private TextEntryItem emailField;
    private TextEntryItem passwordField;
    private CheckItem saveCheckBox;
    /**
     * Field text captured at submit time; onLoginSuccess copies these snapshots, not the live
     * fields, into Settings.
     */
    private String savedEmail;
    private String savedPassword;
    /**
     * Scraped from the permissions page by parseHashes; appSettingsHash feeds saveAppPermissions
     * and authHash feeds requestAppPermit, so both are set before either request is built.
     */
    public String appSettingsHash;
    public String authHash;
    /**
     * The save-permissions job that answered with a captcha; onDialogResult rewrites its request
     * address and queues this same job again.
     */
    private RequestTask captchaJob;

    /**
     * The commands are created before init so init can relayout them; the splash is hidden once
     * the form exists.
     */
    public LoginForm() {
        this.settingsCommand = new LabelItem(Localizer.translate("Settings"));
        this.helpCommand = new LabelItem(Localizer.translate("Help"));
        this.aboutCommand = new LabelItem(Localizer.translate("About"));
        this.init();
        MainCanvas.getInstance().setSplashVisible(false);
    }

    /**
     * Rebuilds the menu on every call, so the list holds exactly the three commands and never
     * accumulates duplicates.
     */
    public final LabelItem[] getCommands() {
        this.addCommands();
        return super.getCommands();
    }

    private void addCommands() {
        this.clearCommands();
        this.addCommand(this.settingsCommand);
        this.addCommand(this.helpCommand);
        this.addCommand(this.aboutCommand);
    }

    public final void init() {
        // Removing earlier widgets lets init run again without stacking a second copy of the form.
        this.clearComponents();
        MainCanvas canvas = MainCanvas.getInstance();
        // Bounds are x, y, width, height; every widget takes the full width xywh[2], the button
        // half of it, and the scroll container fills the whole rectangle.
        int[] xywh = canvas.getContentBounds();
        TextLabel emailLabel = new TextLabel(new StringBuffer(String.valueOf(Localizer.translate("E-mail or Login"))).append(":").toString(),
                xywh[2], PlatformConfig.getInstance().mediumFont, 2110304);
        this.emailField = new TextEntryItem(Localizer.translate(new StringBuffer(String.valueOf(Localizer.translate("E-mail or Login"))).append(":").toString()));
        this.emailField.display = FBMidlet.getDisplay();
        this.emailField.setSize(xywh[2], -1);
        // Fields are prefilled from Settings only while saveCredentials is set; otherwise they
        // start empty.
        if (Settings.getInstance().saveCredentials) {
            this.emailField.setText(Settings.getInstance().email);
        } else {
            this.emailField.setText("");
        }
        TextLabel passwordLabel = new TextLabel(new StringBuffer(String.valueOf(Localizer.translate("Password"))).append(":").toString(),
                xywh[2], PlatformConfig.getInstance().mediumFont, 2110304);
        this.passwordField = new TextEntryItem(Localizer.translate(new StringBuffer(String.valueOf(Localizer.translate("Password"))).append(":").toString()), 2);
        this.passwordField.display = FBMidlet.getDisplay();
        this.passwordField.setSize(xywh[2], -1);
        if (Settings.getInstance().saveCredentials) {
            this.passwordField.setText(Settings.getInstance().password);
        } else {
            this.passwordField.setText("");
        }
        this.saveCheckBox = new CheckItem(Localizer.translate("Save email and password"), false);
        this.saveCheckBox.setSize(xywh[2], 0);
        this.saveCheckBox.relayout();
        // The box mirrors the stored flag, and onCommand writes each toggle straight back to
        // Settings.saveCredentials.
        this.saveCheckBox.setChecked(Settings.getInstance().saveCredentials);
        this.saveCheckBox.listener = this;
        TextButton button = new TextButton(Localizer.translate("Login"), 2);
        button.listener = this;
        // Tag 32 is the value onCommand checks to recognise this button as the login trigger.
        button.tag = 32;
        button.setWidth(xywh[2] / 2);
        ScrollContainer sc = new ScrollContainer(xywh[0], xywh[1], xywh[2], xywh[3], 7,
                new Widget[]{emailLabel, this.emailField, passwordLabel, this.passwordField, this.saveCheckBox, button});
        this.addComponent(sc);
        sc.focusItem(this.emailField);
        this.settingsCommand.relayout();
        this.helpCommand.relayout();
        this.aboutCommand.relayout();
    }

    public final void onShow() {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setTitleAndMode(Localizer.translate("VK Login"), 0);
        canvas.setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Close"));
        canvas.saveSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Close"));
        canvas.setBackgroundEnabled(true);
        super.onShow();
    }

    public final void dispatchKey(int key) {
        switch (key) {
            case -7: { // Close
                // The 16 passed here is the value onDialogResult compares with alert.buttonId;
                // confirming this dialog exits the application.
                MainCanvas.getInstance().showNewForm(Localizer.translate("Are you sure you want to close application?"), 2, 16, this);
                return;
            }
            default:
                super.dispatchKey(key);
        }
    }

    public final void onResult(LabelItem command) {
        if (command == this.settingsCommand) {
            ScreenStack.push(new SettingsScreen(), true);
            return;
        }
        if (command == this.helpCommand) {
            MainCanvas.getInstance().setSplashVisible(true);
            // The help screen is built and pushed on a separate thread, so this handler returns
            // right after the splash is turned on.
            new Thread() {
                public final void run() {
                    ScreenStack.push(new ItemListScreen(), true);
                }
            }.start();
            return;
        }
        if (command == this.aboutCommand) {
            FBMidlet.showAbout();
        }
    }

    public final void onCommand(Widget item) {
        // The login button is matched by its tag, the checkbox by reference; any other widget is
        // ignored.
        if (item.tag == 32) {
            this.submitLogin();
            return;
        }
        if (item == this.saveCheckBox) {
            Settings.getInstance().saveCredentials = this.saveCheckBox.checked;
        }
    }

    private void submitLogin() {
        // Snapshot the entered credentials now; onLoginSuccess stores these values only once the
        // whole chain has succeeded.
        this.savedEmail = this.emailField.text;
        this.savedPassword = this.passwordField.text;
        // Clear old session (if any)
        ApiClient.getInstance().clearSession();
        // The splash stays visible across the chained requests; error paths and onLoginSuccess
        // turn it off.
        MainCanvas.getInstance().setSplashVisible(true);
        // The address is placed in request.method and the verb in request.url; every request built
        // in this class follows that arrangement.
        HttpRequest request = new HttpRequest();
        request.url = "GET";
        String login = Tokenizer.urlEncode(this.emailField.text);
        String password = Tokenizer.urlEncode(this.passwordField.text);
        request.method = ApiClient.getInstance().buildLoginUrl(login, password);
        // The "login.mobile" id routes the reply to the first branch of onJobResult, while a
        // redirect on it is handled in shouldRedirect as rejected credentials.
        RequestTask job = new RequestTask(request, this, "login.mobile");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Second login step, started from the "login.mobile" reply; it re-reads and re-encodes the
     * live field text. shouldRedirect reads the session id from this job's redirect headers, and
     * onJobError continues with requestPermissions.
     */
    private void loginViaUserApi() {
        String login = Tokenizer.urlEncode(this.emailField.text);
        String password = Tokenizer.urlEncode(this.passwordField.text);
        HttpRequest request = new HttpRequest();
        request.method = new StringBuffer("https://login.userapi.com/auth?login=force&site=1&email=").append(login).append("&pass=").append(password).toString();
        request.url = "GET";
        RequestTask job = new RequestTask(request, this, "USERAPI_LOGIN");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Final step: copies the snapshot credentials into Settings whether or not the save box is
     * checked, tries to persist Settings, and switches to MainMenu.
     */
    private void onLoginSuccess() {
        if (this.savedEmail != null) {
            Settings.getInstance().email = this.savedEmail;
        }
        if (this.savedPassword != null) {
            Settings.getInstance().password = this.savedPassword;
        }
        try {
            Settings.getInstance().save();
        } catch (IOException e) {
            Logger.error("Failed to save settings", e);
        }
        MainCanvas.getInstance().setSplashVisible(false);
        System.gc();
        ScreenStack.navigateTo(new MainMenu(), 1, true);
    }

    public final void dispose() {
        this.settingsCommand = null;
        this.helpCommand = null;
        this.aboutCommand = null;
        super.dispose();
    }

    /**
     * Looks up the value tied to name='s' in the first reply page; when found it becomes a
     * "remixsid=...; " string that requestPermissions, saveAppPermissions and requestAppPermit
     * send as their Cookie header. When absent, wapCookie keeps its earlier value. Exceptions are
     * logged, not rethrown.
     */
    private void parseWapSession(byte[] bs) {
        try {
            // new String(byte[]) decodes with the platform default encoding.
            String page = new String(bs);
            String sid = TextFormatter.extractValue("name='s'", page);
            if (sid == null) {
                return;
            }
            Logger.info("----->wap session found");
            String cookie = new StringBuffer("remixsid=").append(sid).append("; ").toString();
            ApiClient.getInstance().wapCookie = cookie;
            return;
        } catch (Exception e) {
            Logger.error("getWapSession error", e);
        }
    }

    /**
     * Called on the permissions page just before saveAppPermissions, which reads appSettingsHash;
     * authHash waits for requestAppPermit.
     */
    private void parseHashes(byte[] bs) {
        String page = new String(bs);
        this.appSettingsHash = TextFormatter.extractValue("app_settings_hash", page);
        this.authHash = TextFormatter.extractValue("auth_hash", page);
    }

    /**
     * Last network step, sending authHash and the session cookie; its reply is handled in the
     * "login.app_permit" branch of onJobResult.
     */
    private void requestAppPermit() {
        HttpRequest request = new HttpRequest();
        request.url = "GET";
        request.addHeader("Cookie", ApiClient.getInstance().wapCookie);
        request.method = new StringBuffer("http://vk.com/login.php?act=a_auth&app=YOUR_APP_ID&hash=").append(this.authHash).append("&permanent=1").toString();
        RequestTask job = new RequestTask(request, this, "login.app_permit");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Sends a fixed set of app_settings flags with appSettingsHash; if the reply asks for a
     * captcha, onDialogResult appends captcha_sid and captcha_key to this address and resends the
     * job.
     */
    private void saveAppPermissions() {
        HttpRequest request = new HttpRequest();
        request.url = "GET";
        request.addHeader("Cookie", ApiClient.getInstance().wapCookie);
        request.method = new StringBuffer("http://vk.com/apps.php?act=a_save_settings&addMember=1&hash=").append(this.appSettingsHash).append("&id=").append("YOUR_APP_ID").append("&app_settings_1=0&app_settings_2=1&app_settings_4=1&app_settings_8=1").append("&app_settings_16=0&app_settings_32=0&app_settings_64=0&app_settings_128=0").append("&app_settings_256=0&app_settings_512=0&app_settings_1024=1&app_settings_2048=1").append("&app_settings_4096=1&app_settings_8192=1").toString();
        RequestTask job = new RequestTask(request, this, "login.save_permissions");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Requested after the second login; shouldRedirect ends the login early if the redirect
     * address passes isAuthorized, otherwise the page reaches parseHashes.
     */
    private void requestPermissions() {
        HttpRequest request = new HttpRequest();
        request.addHeader("Cookie", ApiClient.getInstance().wapCookie);
        request.url = "GET";
        request.method = ApiClient.getInstance().buildPermissionsUrl();
        RequestTask job = new RequestTask(request, this, "login.get_permissions");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Returns the captcha_sid value from a JSON reply, or null when the key is missing or parsing
     * throws, so a reply without that key lets the chain continue.
     */
    private String extractCaptchaSid(String response) {
        try {
            String sid = null;
            JsonObject json = new JsonObject(response);
            if (json.has("captcha_sid")) {
                sid = json.getString("captcha_sid");
            }
            if (sid == null) {
                return null;
            }
            return sid;
        } catch (Exception e) {
            Logger.error("Failed to getCaptchaSid", e);
            return null;
        }
    }

    @Override
    public final void onJobError(RequestTask job, ImageError error) {
        // The splash is hidden first; only the USERAPI_LOGIN branch shows it again because the
        // chain continues from there.
        MainCanvas.getInstance().setSplashVisible(false);
        // An error on the second login does not stop the chain: the permissions step runs with
        // whatever session id shouldRedirect stored.
        if (job.id.equals("USERAPI_LOGIN")) {
            this.requestPermissions();
            MainCanvas.getInstance().setSplashVisible(true);
            return;
        }
        // Errors with code 400 are dropped silently; any other error shows its translated message.
        if (error.code != 400) {
            MainCanvas.getInstance().showNewFormDefault(Localizer.translate(error.message), 1, null);
        }
    }

    @Override
    public final void onJobResult(RequestTask job, byte[] response) {
        String text = new String(response);
        // Each branch handles one job id and queues the next step; ids not listed here, including
        // USERAPI_LOGIN, are ignored.
        if (job.id.equals("login.mobile")) {
            this.parseWapSession(response);
            this.loginViaUserApi();
            return;
        }
        if (job.id.equals("login.get_permissions")) {
            this.parseHashes(response);
            this.saveAppPermissions();
            return;
        }
        if (job.id.equals("login.save_permissions")) {
            String captchaSid = this.extractCaptchaSid(text);
            // A captcha pauses the chain: the job is kept for resending and a captcha dialog is
            // overlaid. Without one, the app-permit step follows.
            if (captchaSid != null) {
                this.captchaJob = job;
                String captchaUrl = new StringBuffer("http://vkontakte.ru/captcha.php?s=1&sid=").append(captchaSid).toString();
                CaptchaAlert captchaAlert = new CaptchaAlert(captchaSid, captchaUrl, this);
                MainCanvas.getInstance().setOverlay(captchaAlert);
                return;
            }
            this.requestAppPermit();
            return;
        }
        if (job.id.equals("login.app_permit")) {
            // A parse failure is only printed; isLoggedIn below still decides between success and
            // the error message.
            try {
                ApiClient.getInstance().confirmAppPermit(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ApiClient.getInstance().isLoggedIn()) {
                this.onLoginSuccess();
            } else {
                MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Can not init session"), 1, null);
            }
        }
    }

    @Override
    public final boolean shouldRedirect(RequestTask job, HttpConnection connection) {
        Logger.info(new StringBuffer("shouldRedirectJob->job.id: ").append(job.id).toString());
        // A redirect on the first login request is taken to mean the email and password were
        // rejected.
        if (job.id.equals("login.mobile")) {
            MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Incorrect email/password combination"), 1, null);
            return false;
        }
        // If the permissions request is redirected to an address isAuthorized accepts, the hash,
        // settings and permit steps are skipped.
        if (job.id.equals("login.get_permissions") &&
                ApiClient.getInstance().isAuthorized(job.callback.method)) {
            this.onLoginSuccess();
            return false;
        }
        if (job.id.equals("USERAPI_LOGIN")) {
            String header = null;
            String memberId = null;
            String password = null;
            // The session id is reset first, so a reply with no sid= anywhere leaves it null.
            ApiClient.getInstance().setSid((String) null);
            // The session id comes from the redirect target, else from any response header
            try {
                header = connection.getHeaderField("Location");
            }catch (Exception ignore){}
            if (header == null) {
                // Scans up to 64 header fields and calls setSid on each match, so the last header
                // carrying sid= wins. Example: "remixsid=abc; path=/" gives "abc; path=/" after
                // sid=, cut at the semicolon to "abc".
                for (int i = 0; i < 64; ++i) {
                    try {
                        header = connection.getHeaderField(i);
                    }catch (Exception ignore){}
                    int index;
                    if (header == null || (index = header.indexOf("sid=")) == -1) continue;
                    String sid = header.substring(index + "sid=".length());
                    int sidEnd = sid.indexOf(';');
                    if (sidEnd != -1) {
                        sid = sid.substring(0, sidEnd);
                    }
                    ApiClient.getInstance().setSid(sid);
                }
            } else {
                // From the Location value everything after sid= is kept without cutting at a
                // separator; "...?sid=xyz" gives "xyz".
                int index = header.indexOf("sid=");
                if (index != -1) {
                    String sid = header.substring(index + "sid=".length());
                    ApiClient.getInstance().setSid(sid);
                }
            }
            for (int i = 0; i < 64; ++i) {
                try {
                    header = connection.getHeaderField(i);
                }catch (Exception ignore){}
                if (header == null) continue;
                int start = header.indexOf("remixpassword=");
                int end = header.indexOf(";", start);
                if (start == -1 || end == -1) continue;
                password = header.substring(start + "remixpassword=".length(), end);
            }
            if (password == null) {
                try {
                    header = connection.getHeaderField("Set-Cookie");
                }catch (Exception ignore){}
                if (header != null) {
                    int start = header.indexOf("remixpassword=");
                    int end = header.indexOf(";", start);
                    if (start != -1 && end != -1) {
                        password = header.substring(start + "remixpassword=".length(), end);
                    }
                }
            }
            for (int i = 0; i < 64; ++i) {
                try {
                    header = connection.getHeaderField(i);
                }catch (Exception ignore){}
                if (header == null) continue;
                int start = header.indexOf("remixmid=");
                int end = header.indexOf(";", start);
                if (start == -1 || end == -1) continue;
                memberId = header.substring(start + "remixmid=".length(), end);
            }
            if (memberId == null) {
                try {
                    header = connection.getHeaderField("Set-Cookie");
                }catch (Exception ignore){}
                if (header != null) {
                    int start = header.indexOf("remixmid=");
                    int end = header.indexOf(";", start);
                    if (start != -1 && end != -1) {
                        memberId = header.substring(start + "remixmid=".length(), end);
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onDialogResult(AlertDialog alert, int result) {
        HttpRequest request;
        String formUrl;
        int index;
        // Confirming the close dialog, shown with button id 16, exits the application.
        if (alert.buttonId == 16 && result == 1) {
            FBMidlet.getInstance().exit();
            return;
        }
        // A confirmed captcha dialog rewrites the stored job's address and queues that job again,
        // so the reply returns through the "login.save_permissions" branch, which may ask for
        // another captcha.
        if (alert instanceof CaptchaAlert && result == 1) {
            CaptchaAlert dialog = (CaptchaAlert)alert;
            // Replace any earlier captcha answer before resending
            index = (formUrl = (request = this.captchaJob.callback).method).indexOf("&captcha_sid");
            // Example: an address ending "...=1&captcha_sid=5&captcha_key=ab" is cut back to
            // "...=1" before the new sid and code are appended; a null code is sent as an empty
            // key.
            if (index != -1) {
                formUrl = formUrl.substring(0, index);
            }
            request.method = new StringBuffer(String.valueOf(formUrl)).append("&captcha_sid=").append(dialog.captchaTag).append("&captcha_key=").append(dialog.getCode() == null ? "" : dialog.getCode()).toString();
            NetworkThread.getInstance().addJob(this.captchaJob);
            MainCanvas.getInstance().setSplashVisible(true);
        }
    }

    @Override
    public final void onAlertDismissed(AlertDialog alert) {
    }
}
