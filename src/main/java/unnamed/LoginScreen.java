/*
 * Drives sign-in to the VK site. The screen shows a login form, a security-check code form or a
 * help text, depending on the securityCheckPending and showHelp flags that reset() reads.
 * Submitting the form starts a chain of HTTP jobs on NetworkThread, each tagged with a task id,
 * and every reply comes back to onData, onFailure or shouldRetry on this object. Those three
 * switch on the task id to pick the next request. The chain tries a direct mobile login, falls
 * back to posting a scraped login form, captures the remixsid cookie from response headers, then
 * polls the auth page until a Location header yields a session or asks for a security check. Once
 * a session exists, the user API login runs and processToMainMenu stores the credentials and moves
 * to the main menu.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class LoginScreen extends ComponentContainer implements SelectionListener, ItemListener, ItemFilter, ResponseListener, ItemCallback {

    /**
     * These fields are rebuilt on every reset(). Their ids (3 email, 4 password, 6 code, 5
     * remember box) are what the item callbacks below switch on.
     */
    private TextInputItem emailField;
    private TextInputItem passwordField;
    private TextInputItem codeField;
    private CheckableTextItem rememberBox;
    /**
     * Typed credentials kept across rebuilds. isExpandable writes them as the user edits,
     * sendLogin and sendLoginForm copy them from the fields, and reset() prefers them over stored
     * settings.
     */
    private String savedEmail;
    private String savedPassword;
    /**
     * Security-check digits entered so far. sendSecurityCheck sends them and then sets this back
     * to empty.
     */
    private String codeValue = "";
    /**
     * When true and no security check is pending, reset() shows the help text instead of the login
     * form.
     */
    private boolean showHelp = false;
    public VerticalScrollView form;
    /**
     * Form action scraped from a login page. sendLoginForm posts to it and does nothing while it
     * is null.
     */
    private String redirectUrl = null;
    /**
     * True once the scraped form has been posted. After that, a login.mobile reply without a
     * cookie leads to help or an error instead of another scrape.
     */
    private boolean loginInProgress = false;
    /**
     * Hash scraped from the auth page by saveSession and placed in the saveAppPermissions URL.
     */
    private String settingsHash;
    /**
     * Query parameters parsed from the security-check page. sendSecurityCheck adds the code and
     * action to them, or starts from an empty table if none were parsed.
     */
    private Hashtable params = null;
    /**
     * Counts auth-page polls in retryCookieLogin; polling stops when it reaches 5.
     */
    private int retryCount = 0;
    /**
     * Set by shouldRetry when a Location header points to a security check. While set, onData
     * parses the page and reset() shows the code form.
     */
    private boolean securityCheckPending = false;
    /**
     * Random non-negative number sent with the secure session request and mixed into its digest.
     */
    private String nonce;
    /**
     * Token parsed from the REQUEST_AUTH_GET_TOKEN_SECURE reply and fed into the digest.
     */
    private String authToken;

    /**
     * Builds every widget each time but adds only one group to the scroll view. That is the hint,
     * code field and Confirm when a check is pending; the help text and Ok when showHelp is set;
     * otherwise the login form. Focus goes to the code field or the email field to match.
     */
    public final void reset() {
        super.reset();
        GameScreen gs = GameScreen.getInstance();
        int[] clip = gs.getClipArea();
        Vector form_items = new Vector();
        ListItem[] realForm;

        WrappedTextItem emailLabel;
        WrappedTextItem passwordLabel;
        Button btnLogin;
        Button btnOk;
        Button btnSecurityCheck;
        TwoPartItem verifyHint;
        TwoPartItem helpMessage;

        verifyHint = DialogFactory.createImageButton(Localizer.translate("Security check\nYou are trying to log in from an unusual place. To confirm that you are the owner of the page, please enter the last 4 digits of the phone number that you have linked to the page."), null, -1, null);
        verifyHint.shadow = false;
        // The 6 here, like 3 and 4 for the other fields, is the id the text-input callbacks test.
        // The field is prefilled from codeValue so digits survive a rebuild.
        codeField = DialogFactory.createTextInput(codeValue, Localizer.translate("Last 4 digits") + ":", 6, this);
        codeField.inputMode = 1;

        // Button ids 7, 1 and 8 route Confirm, Login and Ok through accept().
        btnSecurityCheck = new Button(0, 0, clip[2] / 2, 0, 0);
        btnSecurityCheck.label.text = Localizer.translate("Confirm");
        btnSecurityCheck.listener = this;
        btnSecurityCheck.id = 7;
        btnSecurityCheck.layout();
        btnSecurityCheck.refreshStyle();

        emailLabel = DialogFactory.createCaption(Localizer.translate("E-mail") + ":");

        // Prefill order: the value typed this session, else the stored login only when Remember me
        // is on, else empty.
        String tempLogin = "";
        if (savedEmail != null) {
            tempLogin = savedEmail;
        } else if (AppSettings.getInstance().saveLogin) {
            tempLogin = AppSettings.getInstance().login;
        }

        emailField = DialogFactory.createTextInput(tempLogin, Localizer.translate("E-mail") + ":", 3, this);

        passwordLabel = DialogFactory.createCaption(Localizer.translate("Password") + ":");

        // Same fallback order for the password.
        String tempPassword = "";
        if (savedPassword != null) {
            tempPassword = savedPassword;
        } else if (AppSettings.getInstance().saveLogin) {
            tempPassword = AppSettings.getInstance().password;
        }

        passwordField = DialogFactory.createTextInput(2, tempPassword, Localizer.translate("Password") + ":", 4, this);

        // Starts checked from the stored saveLogin flag. Toggling it writes back through accept()
        // with id 5.
        rememberBox = DialogFactory.createCheckableItem(Localizer.translate("Remember me"), AppSettings.getInstance().saveLogin, 5, this);

        btnLogin = new Button(0, 0, clip[2] / 2, 0, 2);
        btnLogin.label.text = Localizer.translate("Login");
        btnLogin.listener = this;
        btnLogin.id = 1;
        btnLogin.layout();
        btnLogin.refreshStyle();

        helpMessage = DialogFactory.createImageButton(Localizer.translate("Why can't I sign in?\n\n1. Make sure you have entered your login and password correctly.\n2. The password must not contain russian characters.\n3. Make sure your network settings are correct.\n4. If you have certificate error you may try to check-off \"Use HTTPS\" option from Settings menu.\n5. Your phone should support Multiple Cookies."), null, -1, null);
        helpMessage.shadow = false;

        btnOk = new Button(0, 0, clip[2] / 2, 0, 0);
        btnOk.label.text = Localizer.translate("Ok");
        btnOk.listener = this;
        btnOk.id = 8;
        btnOk.layout();
        btnOk.refreshStyle();

        if (securityCheckPending) {
            form_items.addElement(verifyHint);
            form_items.addElement(codeField);
            form_items.addElement(btnSecurityCheck);
        } else if (showHelp) {
            form_items.addElement(helpMessage);
            form_items.addElement(btnOk);
        } else {
            form_items.addElement(emailLabel);
            form_items.addElement(emailField);
            form_items.addElement(passwordLabel);
            form_items.addElement(passwordField);
            form_items.addElement(rememberBox);
            form_items.addElement(btnLogin);
        }

        if (form_items.size() > 0) {
            realForm = new ListItem[form_items.size()];
            form_items.copyInto(realForm);
            form = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 8, realForm);
            addChild(form);

            if (securityCheckPending) {
                form.requestFocus(codeField);
            } else {
                form.requestFocus(emailField);
            }
        }
    }

    /**
     * Settings and Help are added after clearing, and onAction handles their ids.
     */
    public final MenuCommand[] getCommands() {
        clearCommands();

        MenuCommand settingsCmd = new MenuCommand(Localizer.translate("Settings"), MenuCommand.SETTINGS);
        MenuCommand helpCmd = new MenuCommand(Localizer.translate("Help"), MenuCommand.HELP);

        addCommand(settingsCmd);
        addCommand(helpCmd);

        return super.getCommands();
    }

    /**
     * Hides the progress indicator and restores the title and the Menu/Close soft-key labels that
     * onKeyPressed acts on.
     */
    public final void onHide() {
        GameScreen.getInstance().setProgressVisible(false);
        GameScreen.getInstance().setTitle(Localizer.translate("Authorization"));
        GameScreen.getInstance().setLabels(Localizer.translate("Menu"), Localizer.translate("Close"));
    }

    /**
     * -6 opens the menu. -7 opens a close confirmation that onItemClick handles as dialog id 2.
     * Other keys go to the container.
     */
    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
                GameScreen.getInstance().openMenu(0, GameScreen.getInstance().getClipArea()[3]);
                break;
            case -7:
                GameScreen.getInstance().showNewScreen(Localizer.translate("Are you sure you want to close application?"), 2, 2, this);
                break;
            default:
                super.onKeyPressed(keyCode);
                break;
        }
    }

    public final void onAction(MenuCommand command) {
        if (command.id == MenuCommand.SETTINGS) {
            ScreenStack.push(new SettingsForm(), true);
        } else if (command.id == MenuCommand.HELP) {
            ScreenStack.push(new HelpScreen(), true);
        }
    }

    /**
     * Dispatches on item id: 1 login, 5 remember-me toggle copied into settings, 7 security-check
     * confirm, 8 back from help to the login form.
     */
    public final boolean accept(ListItem item) {
        if (item.id == 1) {
            sendLogin();
        } else if (item.id == 5) {
            AppSettings.getInstance().saveLogin = rememberBox.checked;
        } else if (item.id == 7) {
            sendSecurityCheck();
        } else if (item.id == 8) {
            showLoginForm();
        }
        return true;
    }

    /**
     * Drops the pending flag and rebuilds first, so the login form is back on screen while the
     * check runs. The code goes out with the parameters scraped from the check page plus
     * act=security_check.
     */
    private void sendSecurityCheck() {
        securityCheckPending = false;
        reset();
        NetworkThread.getInstance().clearCookies();

        GameScreen.getInstance().setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";

        if (params == null) {
            params = new Hashtable();
        }
        params.put("code", codeValue);
        // Cleared right after use so a rebuilt code form starts empty.
        codeValue = "";

        params.put("act", "security_check");

        request.url = VkApiClient.buildUrl("http://vk.com/login.php", params);

        // Sends the captured session cookie when there is one, else the same default cookie the
        // other login requests use.
        if (VkApiClient.getInstance().cookie != null) {
            request.addHeader("Cookie", VkApiClient.getInstance().cookie);
        } else {
            request.addHeader("Cookie", "remixchk=5; remixlang=0;");
        }
        // With a captured cookie, both success and failure of this job resume polling via
        // retryCookieLogin.
        HttpTask job = new HttpTask(request, this, "securitycheck.confirm");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Starts a fresh attempt. It resets the retry count, flags and scraped form URL, keeps the
     * typed credentials, ends any old session and clears cookies, then sends a GET login URL built
     * from the encoded credentials. A remixsid cookie in the reply is caught by shouldRetry.
     */
    private void sendLogin() {
        retryCount = 0;
        securityCheckPending = false;
        redirectUrl = null;
        loginInProgress = false;

        savedEmail = emailField.text;
        savedPassword = passwordField.text;

        //Clear session
        VkApiClient.getInstance().logout();

        // Clear the cookie store
        NetworkThread.getInstance().clearCookies();

        GameScreen.getInstance().setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";

        // Encoded before going into the URL so characters such as & or = in a password do not
        // split the query.
        String email = UrlCodec.urlEncode(emailField.text);
        String password = UrlCodec.urlEncode(passwordField.text);

        request.url = VkApiClient.getInstance().buildLoginUrl(email, password);
        request.addHeader("Cookie", "remixchk=5; remixlang=0;");

        HttpTask job = new HttpTask(request, this, "login.mobile");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Second route: posts the credentials as a form body to the scraped action URL. It reuses the
     * login.mobile task id so replies take the same path in onData and onFailure, and
     * loginInProgress marks that this route was already tried.
     */
    private void sendLoginForm() {
        if (redirectUrl != null) {
            loginInProgress = true;
            securityCheckPending = false;

            savedEmail = emailField.text;
            savedPassword = passwordField.text;

            VkApiClient.getInstance().logout();

            // Clear the cookie store
            NetworkThread.getInstance().clearCookies();

            String email = UrlCodec.urlEncode(emailField.text);
            String password = UrlCodec.urlEncode(passwordField.text);
            String body = "email=" + email + "&pass=" + password;

            GameScreen.getInstance().setProgressVisible(true);
            HttpRequest request = new HttpRequest();
            request.method = "POST";
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.url = redirectUrl;
            request.body = body.getBytes();

            request.addHeader("Cookie", "remixchk=5; remixlang=0;");
            HttpTask job = new HttpTask(request, this, "login.mobile");
            NetworkThread.getInstance().addJob(job);
        }
    }

    /**
     * Used when no form action could be found in a reply. The fetched page reaches onData as
     * login.get.mobile.page, which scrapes its form action and calls sendLoginForm.
     */
    private void requestMobileLoginPage() {
        // Clear the cookie store
        NetworkThread.getInstance().clearCookies();
        redirectUrl = null;

        GameScreen.getInstance().setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";
        //We need this page for the form url
        request.url = "http://m.vk.com/login";
        request.addHeader("Cookie", "remixchk=5; remixlang=0;");

        HttpTask job = new HttpTask(request, this, "login.get.mobile.page");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Hands the typed credentials to the user API login with this screen as listener. Replies
     * tagged USERAPI_LOGIN go to processToMainMenu on both success and failure.
     */
    private void startSessionAuth() {
        GameScreen.getInstance().setProgressVisible(true);
        VkApiClient.getInstance().loginUserApi(emailField.text, passwordField.text, this);
    }

    /**
     * Switches to the help layout; the rebuild runs on a new thread.
     */
    private void retryLoginAsync() {
        showHelp = true;

        (new Thread() {
            public final void run() {
                reset();
            }
        }).start();
    }

    /**
     * Returns from help to the login form when the Ok button is pressed.
     */
    private void showLoginForm() {
        showHelp = false;
        reset();
    }

    /**
     * Stores the credentials typed this session into settings, persists them, navigates to the
     * main menu and starts keep-alive. The keep-alive job, if one exists, reports to the new
     * screen.
     */
    private void processToMainMenu() {
        Log.info("processToMainMenu");

        if (savedEmail != null) {
            AppSettings.getInstance().login = savedEmail;
        }

        if (savedPassword != null) {
            AppSettings.getInstance().password = savedPassword;
        }

        AppSettings.getInstance().save();
        MainMenuScreen screen = new MainMenuScreen();
        ScreenStack.navigateTo(screen, 1, true);

        VkApiClient.getInstance().keepAlive();
        if (NetworkThread.getInstance().keepAliveJob != null) {
            NetworkThread.getInstance().keepAliveJob.setCallback(screen);
        }
    }

    private void saveSession(String responseText) {
        // Only the settings hash is kept
        settingsHash = HtmlParser.extractQuoted("app_settings_hash", responseText);
        HtmlParser.extractQuoted("auth_hash", responseText);
        HtmlParser.extractQuoted("app_session", responseText);
    }

    /**
     * Keeps the parameters parsed from the security-check page so sendSecurityCheck can send them
     * back with the code.
     */
    private void parseSettings(String responseText) {
        params = HtmlParser.parseSecurityParams(responseText);
    }

    /**
     * Sends the app settings request with the listed app_settings flags, authorised by the hash
     * from saveSession. Its reply, tagged login.save_permissions, goes straight back to
     * retryCookieLogin to poll the auth page again.
     */
    private void saveAppPermissions() {

        // Clear the cookie store
        NetworkThread.getInstance().clearCookies();


        HttpRequest request = new HttpRequest();
        request.method = "GET";
        if (VkApiClient.getInstance().cookie != null) {
            request.addHeader("Cookie", VkApiClient.getInstance().cookie);
        }

        request.url = "http://vk.com/apps.php?act=a_save_settings&addMember=1"
                + "&hash="
                + settingsHash
                + "&id="
                + "YOUR_APP_ID"
                + "&app_settings_1=0"
                + "&app_settings_2=1"
                + "&app_settings_4=1"
                + "&app_settings_8=1"
                + "&app_settings_16=1"
                + "&app_settings_32=0"
                + "&app_settings_64=1"
                + "&app_settings_128=1"
                + "&app_settings_256=0"
                + "&app_settings_512=0"
                + "&app_settings_1024=1"
                + "&app_settings_2048=1"
                + "&app_settings_4096=1"
                + "&app_settings_8192=1"
                + "&app_settings_32768=0"
                + "&app_settings_131072=1"
                + "&app_settings_262144=1";

        HttpTask job = new HttpTask(request, this, "login.save_permissions");
        NetworkThread.getInstance().addJob(job);
    }

    /**
     * Polls the auth page with the captured cookie at most four times per cycle. sendLogin sets
     * the count to 0, the first four calls send with counts 1 to 4, and the fifth call hides
     * progress and resets the count without sending.
     */
    private void retryCookieLogin() {
        retryCount++;

        if (retryCount < 5) {
            // Clear the cookie store
            NetworkThread.getInstance().clearCookies();

            GameScreen.getInstance().setProgressVisible(true);
            HttpRequest request = new HttpRequest();
            if (VkApiClient.getInstance().cookie != null) {
                request.addHeader("Cookie", VkApiClient.getInstance().cookie);
            }
            request.method = "GET";
            // shouldRetry checks the Location header of this reply for session data or a security
            // check.
            request.url = VkApiClient.getInstance().getAuthPageUrl();

            HttpTask job = new HttpTask(request, this, "login.dologin");
            NetworkThread.getInstance().addJob(job);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
            retryCount = 0;
        }
    }

    /**
     * Handles failures per task id, like onData. Anything not returned early ends in the branch at
     * the bottom, which shows the translated error in dialog -128 unless response.priority is 400.
     */
    public final void onFailure(HttpTask job, NamedValue response) {

        if (job.taskId.equals("login.mobile")) {
            GameScreen.getInstance().setProgressVisible(false);

            // shouldRetry may already have stored the cookie from this reply's headers, so even a
            // failure moves on to polling.
            if (VkApiClient.getInstance().cookie != null) {
                retryCookieLogin();
                return;
            }

            // A failure of the direct GET falls back to fetching the mobile login page. After the
            // form post, only errors whose priority is not 400 are shown, in dialog -128, whose
            // button opens help.
            if (!loginInProgress) {
                requestMobileLoginPage();
            } else {
                if (response != null && response.priority != 400) {
                    GameScreen.getInstance().showNewScreen(Localizer.translate(response.text), 1, -128, this);
                }
            }
            return;
        } else if (job.taskId.equals("securitycheck.confirm")) {

            GameScreen.getInstance().setProgressVisible(false);

            if (VkApiClient.getInstance().cookie != null) {
                retryCookieLogin();
            }

            return;

        } else if (job.taskId.equals("login.dologin")) {
            // During a security check a failure only hides progress, and a 400 is dropped
            // silently. Other errors fall through to the generic branch.
            if (securityCheckPending) {
                GameScreen.getInstance().setProgressVisible(false);
                return;
            } else if (response.priority == 400) {
                return;
            }
        } else if (job.taskId.equals("USERAPI_LOGIN")) {
            // A failed user API login still proceeds to the main menu.
            processToMainMenu();
            return;
        }

        if (response.priority != 400) {
            GameScreen.getInstance().showNewScreen(Localizer.translate(response.text), 1, -128, this);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /**
     * Successful replies are turned into text with the platform default charset and dispatched by
     * task id to the next step of the chain.
     */
    public final void onData(HttpTask job, byte[] responseData) {
        String responseText = new String(responseData);

        if (job.taskId.equals("login.get.mobile.page")) {
            GameScreen.getInstance().setProgressVisible(false);
            //We got redirection url - we can retry login
            redirectUrl = HtmlParser.extractFormAction(responseText);
            sendLoginForm();
        } else if (job.taskId.equals("login.mobile")) {
            GameScreen.getInstance().setProgressVisible(false);

            // As in onFailure, a cookie caught by shouldRetry takes precedence over the page
            // content.
            if (VkApiClient.getInstance().cookie != null) {
                retryCookieLogin();
                return;
            }

            // An error block in the returned page is reported as wrong credentials.
            boolean error = HtmlParser.hasErrorDiv(responseText);
            if (error) {
                GameScreen.getInstance().showNewScreen(Localizer.translate("Incorrect email/password combination"), 1, null);
            } else {
                // Before the form post, scrape a form action and post to it, or fetch the login
                // page to find one. After the post, a reply with no cookie means the login still
                // failed, so help is shown.
                if (!loginInProgress) {
                    redirectUrl = HtmlParser.extractFormAction(responseText);
                    if (redirectUrl != null) {
                        sendLoginForm();
                    } else {
                        requestMobileLoginPage();
                    }
                } else {
                    retryLoginAsync();
                }
            }
        } else if (job.taskId.equals("login.dologin")) {
            // When shouldRetry set the flag, the page parameters are parsed and the code form is
            // rebuilt on a new thread. Otherwise the page is scraped for the settings hash and the
            // permissions request follows.
            if (securityCheckPending) {
                GameScreen.getInstance().setProgressVisible(false);
                parseSettings(responseText);
                (new Thread() {
                    public final void run() {
                        reset();
                    }
                }).start();
            } else {
                saveSession(responseText);
                saveAppPermissions();
            }
            return;
        } else if (job.taskId.equals("securitycheck.confirm")) {

            // Without a cookie the reply only hides progress, leaving the login form that
            // sendSecurityCheck rebuilt.
            GameScreen.getInstance().setProgressVisible(false);

            if (VkApiClient.getInstance().cookie != null) {
                retryCookieLogin();
                return;
            }

        } else if (job.taskId.equals("login.save_permissions")) {

            retryCookieLogin();
            return;

        } else if (job.taskId.equals("USERAPI_LOGIN")) {

            VkApiClient.getInstance().setUserApiSid(null);
            processToMainMenu();
            return;

        } else if (job.taskId.equals("REQUEST_AUTH_GET_TOKEN_SECURE")) {
            String str = new String(responseData);
            Log.info("str received");

            authToken = VkResponseParser.parseToken(str);
            requestSecureSession(emailField.text, passwordField.text, authToken);
            return;
        } else if (job.taskId.equals("REQUEST_DO_AUTH")) {
            String str = new String(responseData);
            Log.info("str received");

            // An error whose name contains login is reported as wrong credentials, and any other
            // named error is shown translated. A reply that parses into a logged-in session goes
            // on to startSessionAuth; a parse exception is logged and progress is hidden.
            if (VkResponseParser.hasError(str)) {
                String errName = VkResponseParser.parseError(str);
                if (errName != null && errName.indexOf("login") != -1) {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Incorrect email/password combination"), 1, null);
                    return;
                }
                GameScreen.getInstance().setProgressVisible(false);
                if (errName != null) {
                    GameScreen.getInstance().showNewScreen(Localizer.translate(errName), 1, null);
                }
            } else {
                try {
                    VkApiClient.getInstance().parseSessionResponse(str);
                } catch (Exception e) {
                    Log.error("Error parsing session", e);
                }
                if (VkApiClient.getInstance().isLoggedIn()) {
                    startSessionAuth();
                    return;
                }
                GameScreen.getInstance().setProgressVisible(false);
            }
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /**
     * Reads response headers for three task ids. It returns false when the headers alone settled
     * the step (cookie captured or session started) and true otherwise, including for unknown ids.
     */
    public final boolean shouldRetry(HttpTask job, HttpConnection http) {
        Log.info("shouldRedirectJob->job.id: " + job.taskId);

        if (job.taskId.equals("login.mobile")) {

            // scan for the presence of remixsid=
            String remixSid = null;
            String setCookie = null;

            try {
                // Scans at most 100 header lines. Exceptions while reading them are swallowed,
                // leaving remixSid null.
                int limit = 100;
                int index = 0;
                String headerKey = null;
                while (index < limit && (headerKey = http.getHeaderFieldKey(index)) != null) {
                    if (headerKey.toLowerCase().equals("set-cookie")) {
                        setCookie = http.getHeaderField(index);
                        Log.info("set-cookie received");
                        // Takes the value between remixsid= and the next semicolon; a cookie line
                        // lacking either is skipped. Example: remixsid=abc; path=/ gives abc.
                        int pos2 = setCookie.indexOf("remixsid=");
                        int pos3 = setCookie.indexOf(";", pos2);
                        if (pos2 != -1 && pos3 != -1) {
                            remixSid = setCookie.substring(pos2 + "remixsid=".length(), pos3);
                            break;
                        }
                    }
                    index++;
                }
            } catch (Exception e) {
                // Ignore.
            }

            if (remixSid != null) {
                Log.info("----->wap session found");
                // Only the remixsid pair is kept, and it becomes the cookie sent by the later auth
                // and security-check requests.
                setCookie = "remixsid=" + remixSid;
                VkApiClient.getInstance().cookie = setCookie;
                return false;
            }
            return true;

        } else if (job.taskId.equals("login.dologin")) {

            // While a security check is pending, the headers are not inspected.
            if (securityCheckPending) {
                return true;
            }

            String locHeaderValue = null;
            try {
                int limit = 100;
                int index = 0; // the index of the header line
                String headerKey = null;
                while (index < limit && (headerKey = http.getHeaderFieldKey(index)) != null) {

                    if (headerKey.toLowerCase().equals("location")) {
                        locHeaderValue = http.getHeaderField(index);
                        // A Location carrying session data starts the user API login. One pointing
                        // to a security check sets the flag so onData shows the code form. Other
                        // Location values are passed over.
                        if (VkApiClient.getInstance().parseSessionFromJsonText(locHeaderValue)) {
                            startSessionAuth();
                            return false;
                        } else if (VkApiClient.getInstance().isSecurityCheck(locHeaderValue)) {
                            securityCheckPending = true;
                            return true;
                        }

                    }
                    index++;
                }

            } catch (Exception e) {
                // Ignore.
            }
            return true;
        } else if (job.taskId.equals("USERAPI_LOGIN")) {

            // For the user API login, the API client judges the headers and its answer is returned
            // as is.
            return VkApiClient.getInstance().handleHeaders(http);

        }
        return true;
    }

    /**
     * Dialog id 2 is the close confirmation, where button 1 exits. Id -256 opens the mobile site,
     * and id -128 is the error dialog, which switches to help.
     */
    public final void onItemClick(AlertDialog alertView, int btnNum) {
        Log.info("alertView.tag: " + alertView.id);

        if (alertView.id == 2 && btnNum == 1) {
            FBMidlet.getInstance().exitApp();
            return;
        }

        if (alertView.id == -256) {
            FBMidlet.openUrl("http://m.vk.com/");
            return;
        }

        if (alertView.id == -128) {
            retryLoginAsync();
        }
    }

    public final void onItemChange(AlertDialog alertView, int btnNum) {
    }

    /**
     * On selection, a field's text is reset to the value saved for its id.
     */
    public final void onItemSelected(TextInputItem item) {
        if (item.id == 3) {
            emailField.text = savedEmail;
            emailField.updateText();
        } else if (item.id == 4) {
            passwordField.text = savedPassword;
            passwordField.updateText();
        } else if (item.id == 6) {
            codeField.text = codeValue;
            codeField.updateText();
        }
    }

    /**
     * Empties the password field whenever it is asked about; editing is always allowed.
     */
    public final boolean isEnabled(TextInputItem item) {
        if (item.id == 4) {
            passwordField.text = "";
        }
        return true;
    }

    /**
     * Copies the edited text into the saved value for the item's id, which reset() and
     * onItemSelected read back.
     */
    public final boolean isExpandable(TextInputItem item) {
        if (item.id == 3) {
            savedEmail = item.text;
        } else if (item.id == 4) {
            savedPassword = item.text;
        } else if (item.id == 6) {
            codeValue = item.text;
        }
        return true;
    }

    /**
     * Builds the secure session request. The nonce is a random int with the sign bit cleared, so
     * -5 becomes 2147483643. The digest covers a fixed leading string, the nonce, the token and a
     * digest of email:vk.com:password, so the raw password never goes into the URL.
     */
    private void requestSecureSession(String email, String password, String token) {
        String protocol = "http";
        nonce = Integer.toString(new Random().nextInt() & 0x7fffffff);
        String hashedPass = VkApiClient.computeDigest(email + ":vk.com:" + password);
        String hashSource = "YOUR_APP_SECRET:" + nonce + ":" + token + ":" + hashedPass;

        String digest = VkApiClient.computeDigest(hashSource);
        // protocol is fixed to http, so this request never uses https.
        String requestUrl = protocol +
                "://api.vkontakte.ru/api.php?api_id=" + "YOUR_APP_ID" + "&method=auth.getSessionSecure&format=json" + "&nonce=" + nonce + "&login=" + UrlCodec.urlEncode(email) + "&digest=" + digest;

        GameScreen.getInstance().setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";
        request.url = requestUrl;


        HttpTask job = new HttpTask(request, this, "REQUEST_DO_AUTH");
        NetworkThread.getInstance().addJob(job);


    }
}
