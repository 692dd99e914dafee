/*
 * Runs a phone contact-sync MIDlet as a chain of LCDUI screens, with commandAction receiving every
 * command from every form, alert and result screen, choosing the next screen and then freeing the
 * screen it came from through the matching delete_ method. Each get_ method builds its screen or
 * item lazily and caches it in a field. The progress forms also build a new TaskThread around a
 * SyncTask whose worker drives the shared ContactSync engine, and the caller starts that thread
 * right after showing the form. Workers report progress through the ProgressDisplay installed as
 * the engine listener, keep failure text in lastError and move indexForMain along, so the next
 * main menu suggests the step that failed. Short jobs (saving on exit, reading one card, updating
 * folders, cancelling) run as ActionTasks attached to ResultScreens, and the data the tasks load
 * (folders, contact ids and names, one card's fields) sits in fields that the list and card forms
 * then render.
 */
package braveRen;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.Action;
import unnamed.AppConfig;
import unnamed.CancelledException;
import unnamed.ClientInfo;
import unnamed.CommandForwarder;
import unnamed.CommandRelay;
import unnamed.ContactRecord;
import unnamed.ContactSearchListener;
import unnamed.ContactSync;
import unnamed.ErrorLog;
import unnamed.Folder;
import unnamed.GatewayException;
import unnamed.ProgressDisplay;
import unnamed.RecordStoreManager;
import unnamed.ResultScreen;
import unnamed.SyncException;
import unnamed.SyncTask;
import unnamed.TaskRunner;
import unnamed.ActionTask;
import unnamed.TaskThread;
import unnamed.UserException;
import unnamed.Worker;

/**
 * Screens follow one pattern: a get_ method creates the screen on first call and returns the
 * cached instance afterwards, and a delete_ method calls deleteAll and clears the item fields so
 * the next get_ call builds fresh items; commandAction calls the delete_ method of the displayable
 * a command came from after it has chosen the next screen, so most forms are rebuilt on each
 * visit.
 */
public class BraveRenHandler extends MIDlet implements CommandListener {

    /* PUBLIC DEFINES */
    public static final int KContactsToDisplay = 20;

    // Compatibility modes
    public static final int KEmailMethod = 1;
    public static final int KHttpsMethod = 2;
    public static final int KHttpMethod = 3;

    /* PRIVATE DATA */
    private boolean started = false;

    /**
     * Device details built in the constructor; later read for the gauge width, the device label
     * shown during the start-up check and the prefilled update URL.
     */
    private ClientInfo clientInfo;
    /**
     * Sync engine shared by every task; the progress form getters install a new ProgressDisplay as
     * its listener before a task starts, and each SyncTask worker clears that listener in its
     * finally block.
     */
    private ContactSync syncEngine;
    /**
     * The engine's own session object, taken from syncEngine.session, so every change made through
     * this field is the same object the engine reads.
     */
    private AppConfig settings;
    /**
     * Folder array fetched by the login task; a position in availableFoldersChoice equals an index
     * into this array because the task appends the folder paths in array order.
     */
    private Folder[] folders;

    /**
     * Message of the most recent task failure, copied into the failure alerts; it can be null when
     * the exception carried no message.
     */
    private String lastError;
    /**
     * Thread returned by syncEngine.beginSync in pauseApp and destroyApp.
     */
    private Thread runnerThread;

    /**
     * Contact names keyed by Integer contact id, taken from the engine's sortedContacts by the
     * read task; its size decides between the single card, the list and the empty-folder alert.
     */
    private Hashtable contactsById;
    /**
     * Contact ids in display order from loadContacts; the read task trims it so its capacity
     * equals its size, which get_contactsListForm uses as the contact count.
     */
    private Vector contactIds;
    /**
     * Enumeration over the keys of contactsById, used to take the single id when a folder holds
     * exactly one contact.
     */
    private Enumeration contactKeys;
    /**
     * Contact id passed to readFields by the one-card task; set either from the single key or from
     * the list selection before the card screen is shown.
     */
    private int selectedContactId;
    /**
     * True when a card should open after the read-one-card task succeeds; when false, success
     * returns to the main menu instead.
     */
    private boolean contactsFound;
    /**
     * Three parallel arrays filled by readOneCardTask and indexed by field position: fieldLabels
     * labels the card items, fieldValues holds the text to show, and fieldNames marks dialable
     * fields.
     */
    private String[] fieldLabels;
    private String[] fieldValues;
    /**
     * A non-null entry gives its field a Dial command on the card and becomes the start of
     * dialNumber when that command is pressed.
     */
    private String[] fieldNames;
    /**
     * Built in two steps: the dialable field's fieldNames entry when Dial is chosen on the card,
     * then the edited number appended when Dial is pressed on the edit form; the joined string
     * goes to platformRequest.
     */
    private String dialNumber;
    /**
     * Per-field Dial commands, non-null only for fields with a fieldNames entry; commandAction
     * finds the pressed field by comparing command identity against this array.
     */
    private Command[] dialCommands;
    /**
     * For each dialable field, the index of its StringItem inside oneCardForm, taken from
     * itemCount at the moment the item was appended.
     */
    private short[] itemIndexes;
    /**
     * Number of items appended to oneCardForm so far, which is also the index the next appended
     * item will take.
     */
    private short itemCount;

    /**
     * Position in contactIds of the contact last opened from the list.
     */
    private int selectedContactIndex;

    /**
     * Routes item commands from card StringItems back to commandAction; a new one is built with
     * each card form.
     */
    private CommandForwarder commandForwarder;
    /**
     * Filters the contact list as the search box changes; it receives the same contactIndexes
     * array as this class, so its filtering changes which contactIds position each popup row
     * opens.
     */
    private ContactSearchListener searchListener;
    /**
     * Item state listener built with a form, the OK command and this handler, for the main form
     * and the folder list form.
     */
    private CommandRelay commandRelay;
    /**
     * The one background task thread; the progress form getters replace it with a thread for their
     * own task, and commandAction starts it right after showing that form.
     */
    private TaskThread taskThread = null;
    /**
     * Maps popup rows of the contact list to positions in contactIds; sized KContactsToDisplay
     * because the list never shows more rows than that.
     */
    private int[] contactIndexes = new int[KContactsToDisplay];

    // Define Menu Index Constants for main menu commands.
    // Commands are ordered from (0) to (8) in their logical sequence.
    public final byte KMenuViewContacts = 0;
    /**
     * These values are positions in the main menu choice in get_commandChoice. The order of the two
     * must stay the same, because the OK handler switches on the selected index.
     */
    public final byte KMenuFastSync = 1;
    /**
     * Declared as instance fields, but final with constant initializers, so they are compile-time
     * constants that commandAction can use as case labels and that can be stored in indexForMain.
     */
    public final byte KMenuSlowSync = 2;
    public final byte KMenuChooseFolder = 3;
    public final byte KMenuLoginDetails = 4;
    public final byte KMenuSettings = 5;
    public final byte KMenuUpdate = 6;
    public final byte KMenuAbout = 7;
    public final byte KMenuExit = 8;

    /**
     * Menu entry to preselect the next time get_mainForm builds the main form; 0 lets get_mainForm
     * choose from the sync state instead. Workers move it along as each step begins, so after a
     * failure it names the step to retry, and get_mainForm resets it to 0 once used.
     */
    public int indexForMain = 0;

    /**
     * Cached SyncTasks, built by their getters on first use; the cancel task, the welcome OK and
     * the start-up Cancel null them so the next getter builds a fresh worker.
     */
    private SyncTask sleepTask;
    private SyncTask initDeviceTask;
    private SyncTask plaxoLoginTask;
    private SyncTask syncTask;
    private SyncTask readContactsTask;
    private Form loginDetailsForm;
    private Command okCommand;
    private TextField textLogin;
    private TextField textPassword;
    private ChoiceGroup choiceLoginType;
    private Command exitCommand;
    private Alert loginFailedAlert;
    private Alert notSupportedAlert;
    private Image alertImg;
    private Image logoImg;
    private Image hourglassImg;
    private Image lockImg;
    private ResultScreen saveConfigExitScreen;
    private ActionTask saveConfigExitTask;
    private Alert syncLoginFailedAlert;
    private Alert saveConfigFailedAlert;
    private TextField textPostSize;
    private TextField textGwServer;
    private TextField textLZBuffer;
    private Form advancedConfigForm;
    private ChoiceGroup choiceHttps;
    private Command backCommand;
    private ChoiceGroup choiceSecurity;
    private Form getPasswordForm;
    private ImageItem lockImageItem;
    private Spacer passwordSpacer1;
    private TextField passwordField;
    private Alert interruptedAlert;
    private ResultScreen cancelScreen;
    private ActionTask cancelTask;
    private Command cancelCommand;
    private ChoiceGroup choiceSync;
    private Form oneCardForm;
    private ResultScreen readOneCardScreen;
    private ActionTask readOneCardTask;
    private Command foldersCommand;
    private Alert readContactsFailedAlert;
    private Command displayCommand;
    private ResultScreen updateFoldersScreen;
    private ActionTask updateFoldersTask;
    private Alert updateFoldersFailedAlert;
    private Form welcomeForm;
    private StringItem welcomeTitleItem;
    private ImageItem logoItem;
    private StringItem copyrightItem;
    private Spacer logoSpacer;
    private Font boldMediumFont;
    private Font boldLargeFont;
    private Font normalSmallFont;
    private StringItem versionItem;
    private Spacer versionSpacer;
    private Spacer copyrightSpacer;
    private Form initScreenForm;
    private StringItem startingUpItem;
    private ImageItem initHourglassItem;
    private Spacer initSpacer1;
    private Spacer initSpacer2;
    private Gauge initGauge;
    private StringItem initProgressItem;
    private Spacer initSpacer3;
    private Form airTimeAlertForm;
    private StringItem airTimeTitleItem;
    private Spacer airTimeSpacer1;
    private ImageItem airTimeImageItem;
    private StringItem airTimeTextItem;
    private Spacer airTimeSpacer2;
    private Form loginGetFoldersForm;
    private StringItem loginDetailsTitleItem;
    private Spacer loginDetailsSpacer;
    private Font propBoldLargeFont;
    private StringItem plaxoLoginTitleItem;
    private Spacer plaxoLoginSpacer1;
    private ImageItem plaxoLoginImageItem;
    private Spacer plaxoLoginSpacer2;
    private Gauge loginGauge;
    private StringItem loginStatusItem;
    private Spacer loginSpacer3;
    private Form updateContactsForm;
    private StringItem passwordRequiredItem;
    private Spacer passwordSpacer2;
    private StringItem updatingContactsTitle;
    private Spacer updateSpacer1;
    private ImageItem updateImageItem;
    private Spacer updateSpacer2;
    private Gauge updateGauge;
    private StringItem updateStatusItem;
    private Spacer updateSpacer3;
    private Form readContactsForm;
    private StringItem readFolderTitle;
    private Spacer readSpacer1;
    private ImageItem readImageItem;
    private Spacer readSpacer2;
    private Gauge readGauge;
    private StringItem readStatusItem;
    private Spacer readSpacer3;
    private Form deviceCapsForm;
    private Form contactsListForm;
    private StringItem contactsListTitle;
    private TextField searchBox;
    private ChoiceGroup contactChoice;
    private Spacer contactsSpacer1;
    private Spacer contactsSpacer2;
    private Spacer loginSpacer;
    private StringItem loginHelpItem;
    private Form listFoldersForm;
    private StringItem plaxoFoldersTitle;
    private Spacer listFoldersSpacer1;
    private ChoiceGroup availableFoldersChoice;
    private Spacer listFoldersSpacer2;
    private StringItem listFoldersHelpItem;
    private StringItem mainTitleItem;
    private StringItem mainHelpItem;
    private Spacer mainSpacer1;
    private ChoiceGroup commandChoice;
    private Form mainForm;
    private Spacer mainSpacer2;
    private StringItem configTitleItem;
    private Spacer configSpacer;
    private Form aboutForm;
    private StringItem aboutTitleItem;
    private Spacer aboutSpacer1;
    private ImageItem aboutLogoItem;
    private Spacer aboutSpacer2;
    private StringItem aboutTextItem;
    private Form foldersListForm;
    private StringItem foldersTitleItem;
    private Spacer foldersSpacer1;
    private ChoiceGroup folderChoice;
    private Spacer foldersSpacer2;
    private StringItem foldersHelpItem;
    private Spacer contactsSpacer3;
    private StringItem statsItem;
    private Spacer contactsSpacer4;
    private StringItem contactsHelpItem;
    private Alert foldersEmptyAlert;
    private ChoiceGroup searchOptionChoice;
    private Spacer contactsSpacer5;
    private ChoiceGroup displayAsChoice;
    private Alert slowSyncAlert;
    private Spacer mainSpacer3;
    private StringItem mainStatusItem;
    private Ticker cancelTicker;
    private Ticker pleaseWaitTicker;
    private Command sysInfoCommand;
    private StringItem deviceInfoTitle;
    private Spacer deviceInfoSpacer;
    private Command clearCommand;
    private Alert gwMessageAlert;
    private Ticker infoTicker;
    private Command mainCommand;
    private StringItem aboutSloganItem;
    private StringItem welcomeSloganItem;
    private Spacer welcomeSpacer;
    private Font boldSmallFont;
    private Font propBoldSmallFont;
    private Font propBoldMediumFont;
    private Form editBeforeCallForm;
    private StringItem editCallTitle;
    private Spacer editCallSpacer1;
    private TextField phoneField;
    private Command dialCommand;
    private Spacer editCallSpacer2;
    private StringItem editCallHelpItem;
    private Form editBeforeUpdateForm;
    private StringItem editUrlTitle;
    private Spacer editUrlSpacer1;
    private TextField urlField;
    private Spacer editUrlSpacer2;
    private StringItem editUrlHelpItem;
    private Command updateCommand;
    private ChoiceGroup savePasswordChoice;

    // PUBLIC FUNCTIONS

    public BraveRenHandler() {
        // If ClientInfo cannot be built, the MIDlet asks to exit at once.
        try {
            clientInfo = new ClientInfo(this);
        } catch (Exception exception) {
            exitMIDlet();
        }

        // The engine is built from the device details, and its session object becomes the settings
        // used by every screen in this class.
        syncEngine = new ContactSync(clientInfo);
        settings = syncEngine.session;

        // Empties ErrorLog each time the MIDlet is constructed.
        ErrorLog.clear();
    }

    /* startUp
     *
     * called the first time the application starts
     */
    private void startUp() {
        // A stored configuration sends the user straight to the start-up screen, whose getter also
        // builds the device-check task thread.
        if (AppConfig.hasStoredConfig()) {
            getDisplay().setCurrent(get_initScreenForm());  // Start up application
        } else {
            // Without a stored configuration the welcome form comes first; its getter builds the
            // five-second sleep task thread.
            getDisplay().setCurrent(get_welcomeForm());  // Initial configuration
            // Makes the first main menu shown after set-up preselect the settings entry.
            indexForMain = KMenuSettings;
        }

        // taskThread stays null if the TaskThread constructor threw inside the getter, so the
        // start is skipped in that case.
        if (null != taskThread) {
            taskThread.start();
        }

        // Later startApp calls, which follow a resume from the paused state, show the interrupted
        // alert instead of running start-up again.
        started = true;
    }

    /* commandAction
     *
     * All commands from all forms of
     * this MIDlet are directed here.
     */
    public void commandAction(Command command, Displayable displayable) {
        // If the command originated from loginForm
        if (displayable == loginDetailsForm) {
            // OK passes the login to the engine, stores the save-password choice and starts the
            // folder-fetch task; Cancel returns to the main menu.
            if (command == okCommand) {
                // Copy user-entered values into strings
                String sLogin = textLogin.getString();
                String sPasswd = textPassword.getString();
                // Option 0 of the ID type popup counts as an email-style login.
                boolean bEmail = (choiceLoginType.getSelectedIndex() == 0);

                // Set the login parameters
                try {
                    // A different account name clears the saved language, so the next account does
                    // not inherit it.
                    if (!sLogin.equals(settings.accountName)) {
                        settings.language = null;
                    }

                    // A login with no '@' is never sent as an email login, whatever the popup
                    // says; choosing option 0 with a plain screen name still passes false.
                    if (sLogin.indexOf('@') < 0) {
                        bEmail = false;
                    }

                    // Any error from login is swallowed here; the folder-fetch task that follows
                    // reports its own failure through the login-failed alert.
                    syncEngine.login(sLogin, sPasswd, bEmail);
                } catch (Exception exception) {
                }

                // Store values in configuration
                settings.setSavePassword(savePasswordChoice.isSelected(0));

                // Try to extract Plaxo folders
                getDisplay().setCurrent(get_loginGetFoldersForm());
                // get_loginGetFoldersForm has just replaced taskThread with a thread for the login
                // task, so this starts that task.
                taskThread.start();
            } else if (command == cancelCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            // Runs for OK and Cancel alike, freeing the login form and its items.
            delete_loginDetailsForm();
        } // If the button came from advConfigForm
        else if (displayable == advancedConfigForm) {
            // Cancel returns without storing any of the edited values.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_mainForm());
            } else if (command == okCommand) {
                // A changed server URL clears the connection's configured flag before the new URL
                // is stored.
                if (!settings.serverUrl.equals(textGwServer.getString())) {
                    syncEngine.connection.configured = false;
                    settings.serverUrl = textGwServer.getString();
                }

                // Turning echo off while it was on wipes the stored secret.
                if (settings.echoPassword == 1 && !choiceSecurity.isSelected(1)) {
                    settings.secret = "";
                }

                // Both fields are NUMERIC and at most 6 characters long, so the value fits easily
                // in an int. A field left empty keeps its setting. The fields are refilled from
                // settings each time the form is built.
                try {
                    settings.setBufferSize(Integer.parseInt(textLZBuffer.getString()));
                } catch (NumberFormatException exception) {
                }
                try {
                    settings.setChunkSize(Integer.parseInt(textPostSize.getString()));
                } catch (NumberFormatException exception) {
                }
                settings.setSecureMode(false);

                // Options 0 and 1 of the Security group map to save-password and echo-password in
                // that order, matching how get_advancedConfigForm fills them.
                settings.setSavePassword(choiceSecurity.isSelected(0));
                settings.setEchoPassword(choiceSecurity.isSelected(1));

                try {
                    // The display-name choice index is used directly as the display style. If it
                    // is rejected, the style falls back to 0, and a failure at that point is
                    // ignored.
                    settings.setDisplayStyle(get_displayAsChoice().getSelectedIndex());
                } catch (Exception exception) {
                    try {
                        // Invalid settings
                        settings.setDisplayStyle(0);
                    } catch (Exception e) {
                    }
                }

                // Kept so the new mask can be compared with it below.
                int oldFlags = settings.flags;
                // Bit value 4 is in every mask this code builds; the three Synchronize options add
                // bits on top of it.
                int newFlags = 4;

                if (choiceSync.isSelected(0)) {
                    // Option 0 replaces the base with 20, which is 16 plus 4; for example options
                    // 0 and 2 checked give 20 | 2 = 22, and option 1 alone gives 4 | 1 = 5.
                    newFlags = 20;
                }

                if (choiceSync.isSelected(1)) {
                    newFlags |= 1;
                }

                if (choiceSync.isSelected(2)) {
                    newFlags |= 2;
                }

                // get_advancedConfigForm reads these bits back with hasFlag(16), hasFlag(1) and
                // hasFlag(2). The bit values must match both there and here.
                settings.setFlags(newFlags);

                // If we changed these values, the next sync has to be a slow one
                if (oldFlags != newFlags) {
                    syncEngine.setSyncEnabled(true);
                }

                getDisplay().setCurrent(get_mainForm());
            }

            // Freed after either command, so the next visit rebuilds every field from settings.
            delete_advancedConfigForm();
        } // If the button came from getPasswordForm
        else if (displayable == getPasswordForm) {
            // Cancel abandons the sync and stores nothing.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_mainForm());
            } else if (command == okCommand) {
                // The entered password becomes the session secret before the sync task reads it.
                settings.setSecret(passwordField.getString());

                // Building the update form creates a TaskThread for the sync task, which the next
                // call starts.
                getDisplay().setCurrent(get_updateContactsForm());
                taskThread.start();
            }

            delete_getPasswordForm();
        } // If the error came from loginFailedAlert
        else if (displayable == loginFailedAlert) {
            // Go back to Plaxo login details form
            if (command == backCommand) {
                // Back reopens the login form, which refills itself from settings.
                getDisplay().setCurrent(get_loginDetailsForm());
            }

            delete_loginFailedAlert();
        } // If the error came from syncLoginFailedAlert
        else if (displayable == syncLoginFailedAlert) {
            // Go back to Main menu
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            delete_syncLoginFailedAlert();
        } else if (displayable == interruptedAlert) {
            // Go back to Main menu
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            delete_interruptedAlert();
        } // If the button came from unsupportedAlert
        else if (displayable == notSupportedAlert) {
            // Exit the MIDlet
            if (command == exitCommand) {
                exitMIDlet();
            }
        } // If the button came from saveConfigFailedAlert
        else if (displayable == saveConfigFailedAlert) {
            // Exit the MIDlet
            if (command == exitCommand) {
                exitMIDlet();
            }
        } // If the button came from result form of SaveConfigExitTask
        else if (displayable == saveConfigExitScreen) {
            // A failure of the save-and-exit task shows the save-failed alert over the result
            // screen; on success the task has already called exitMIDlet, so nothing more happens.
            if (command == ResultScreen.failureCommand) {
                getDisplay().setCurrent(get_saveConfigFailedAlert(), get_saveConfigExitScreen());
            } else if (command == ResultScreen.successCommand) {
            }
        } // If the button came from result form of Cancel task
        else if (displayable == cancelScreen) {
            // After the cancel task, success and failure both land on the main menu.
            if (command == ResultScreen.successCommand) {
                getDisplay().setCurrent(get_mainForm());
            } else if (command == ResultScreen.failureCommand) {
                getDisplay().setCurrent(get_mainForm());
            }
        } // If the button came from result form of ReadOneCardTask
        else if (displayable == readOneCardScreen) {
            // Success opens the card only when contactsFound was set before this screen was shown.
            if (command == ResultScreen.successCommand) {
                if (contactsFound) {
                    getDisplay().setCurrent(get_oneCardForm());
                } else {
                    getDisplay().setCurrent(get_mainForm());
                }
            } else if (command == ResultScreen.failureCommand) {
                // On failure the alert carries the text the task wrote into it.
                getDisplay().setCurrent(get_readContactsFailedAlert(), get_mainForm());
            }

            delete_readOneCardScreen();
        } // If the button came from oneCardForm
        else if (displayable == oneCardForm) {
            // exitCommand on the card returns to the contact list rather than leaving the MIDlet.
            if (command == exitCommand) {
                getDisplay().setCurrent(get_contactsListForm());
            } else {
                // Any other command from this form is a Dial item command passed on by
                // commandForwarder.
                boolean handled = false;

                // Skip the name fields and find the one that has the "dial" command
                // associated with it
                for (int i = 4; i < fieldValues.length && !handled; i++) {
                    // Starts at index 4, past the name fields; a field matches only when it has
                    // text and its own Dial command is the one pressed.
                    if (fieldValues[i].length() > 0 && command == dialCommands[i]) {
                        // Ends the loop after the first match.
                        handled = true;
                        // The fieldNames entry starts the dial string, and the edited number is
                        // appended when Dial is pressed. The number is copied into item 2 of the
                        // edit form, which must stay the phone TextField. The copy reads
                        // oneCardForm, so it must happen before delete_oneCardForm
                        // below clears it.
                        dialNumber = fieldNames[i];

                        // Adjust editBeforeCall form accordingly
                        ((TextField) get_editBeforeCallForm().get(2))
                                .setString(((StringItem) oneCardForm.get(itemIndexes[i])).getText());
                        getDisplay().setCurrent(get_editBeforeCallForm());
                    }
                }
            }

            // The card is freed whichever way it was left; the next card is rebuilt from the field
            // arrays.
            delete_oneCardForm();
        } // If the button came from readContactsFailedAlert
        else if (displayable == readContactsFailedAlert) {
            // Go to mainForm
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            delete_readContactsFailedAlert();
        } // If the button came from result form of updateFoldersTask
        else if (displayable == updateFoldersScreen) {
            // A non-empty settings.notes after a successful folder update is shown in the message
            // alert before the main menu.
            if (command == ResultScreen.failureCommand) {
                getDisplay().setCurrent(get_updateFoldersFailedAlert(), get_mainForm());
            } else if (command == ResultScreen.successCommand) {
                if (settings.notes.length() == 0) {
                    getDisplay().setCurrent(get_mainForm());
                } else {
                    getDisplay().setCurrent(get_gwMessageAlert());
                }
            }

            delete_updateFoldersScreen();
        } // If the button came from updateFoldersFailedAlert
        else if (displayable == updateFoldersFailedAlert) {
            // Go to mainForm
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            delete_updateFoldersFailedAlert();
        } // If the button came from welcomeScreen
        else if (displayable == welcomeForm) {
            // Any command from this form moves on to the start-up screen; OK first stops the sleep
            // task and drops it so its thread is not left running beside the device check.
            if (command == okCommand) {
                // Make sure the sleep task is gone
                checkTerminateThreadRunner();
                sleepTask = null;
            }

            // Go to initScreen
            getDisplay().setCurrent(get_initScreenForm());
            // get_initScreenForm has just built the device-check thread into taskThread, so this
            // starts that task.
            taskThread.start();
        } // If the button came from initScreenForm
        else if (displayable == initScreenForm) {
            // Cancel during start-up stops the device check, drops the task and exits.
            if (command == cancelCommand) {
                // Kill the task thread and exit
                checkTerminateThreadRunner();
                initDeviceTask = null;
                exitMIDlet();
            } else if (command == TaskRunner.successCommand) {
                // Goes straight to the folder list only when the change count is non-zero, no
                // resumable sync records exist and the session has not expired; in every other
                // case the main menu lets the user pick a sync.
                if (0 != settings.changeCount && !RecordStoreManager.probe() && !settings.isExpired()) {
                    getDisplay().setCurrent(get_foldersListForm());
                } else {
                    getDisplay().setCurrent(get_mainForm());
                }
            } else if (command == TaskRunner.failureCommand) {
                // The error tag and result code come from the finished task thread.
                String status = taskThread.getErrorMessage();
                int value = taskThread.getResultCode();

                // Only a failure tagged "ENV" with a result code from 100 to 199 gives the
                // unsupported-device alert and exit; for example code 100 does, while code 200 or
                // any other tag shows the airtime notice, which leads on to the login form.
                if (status.equals("ENV") && value >= 100 && value <= 199) {
                    getDisplay().setCurrent(get_notSupportedAlert());
                } else {
                    getDisplay().setCurrent(get_airTimeAlertForm());
                }
            }

            delete_initScreenForm();
        } // if the button came from airTimeAlertForm
        else if (displayable == airTimeAlertForm) {
            // Cancel on the airtime notice quits; OK continues to the login form.
            if (command == cancelCommand) {
                exitMIDlet();
            } else if (command == okCommand) {
                getDisplay().setCurrent(get_loginDetailsForm());
            }

            delete_airTimeAlertForm();
        } // if the button came from loginGetFoldersForm
        else if (displayable == loginGetFoldersForm) {
            // Cancel while the task runs shows the cancel screen, whose task stops the thread.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_cancelScreen());
            } else if (command == TaskRunner.successCommand) {
                // On success the folder choice that the task filled is shown for selection.
                getDisplay().setCurrent(get_listFoldersForm());
            } else if (command == TaskRunner.failureCommand) {
                // The alert text is replaced by the message the worker stored.
                get_loginFailedAlert().setString(lastError);
                getDisplay().setCurrent(get_loginFailedAlert());
            }

            delete_loginGetFoldersForm();
        } // If the button came from updateContactsForm
        else if (displayable == updateContactsForm) {
            // Cancel mid-sync goes through the cancel screen, which stops the thread and drops the
            // cached tasks.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_cancelScreen());
            } else if (command == TaskRunner.successCommand) {
                // A non-empty settings.notes is shown in the message alert before the main menu.
                if (settings.notes.length() == 0) {
                    getDisplay().setCurrent(get_mainForm());
                } else {
                    getDisplay().setCurrent(get_gwMessageAlert());
                }
            } else if (command == TaskRunner.failureCommand) {
                // The alert text is replaced by the worker's lastError.
                get_syncLoginFailedAlert().setString(lastError);
                getDisplay().setCurrent(get_syncLoginFailedAlert());
            }

            delete_updateContactsForm();
        } // if the button came from readContactsForm
        else if (displayable == readContactsForm) {
            // abort the tasks
            if (command == cancelCommand) {
                // Cancel while reading stops the task through the cancel screen.
                getDisplay().setCurrent(get_cancelScreen());
            } else if (command == TaskRunner.successCommand) {
                // Reset before deciding, so a flag left from an earlier card cannot open the card
                // screen.
                contactsFound = false;
                selectedContactIndex = 0;

                // If exactly one contact is found, display that contact.
                if (null != contactsById) {
                    // contactsById is null when no read has stored a table yet.
                    contactKeys = contactsById.keys();

                    // A folder with exactly one contact skips the list and opens that card
                    // directly.
                    if (1 == contactsById.size()) {
                        // Keys are Integer ids, so the single key is the contact id to read.
                        selectedContactId = ((Integer) contactKeys.nextElement()).intValue();

                        contactsFound = true;
                        getDisplay().setCurrent(get_readOneCardScreen());
                    } else if (contactsById.size() > 1) {
                        getDisplay().setCurrent(get_contactsListForm());
                    } else {
                        // An empty table shows the empty-folder alert over the folder list.
                        getDisplay().setCurrent(get_foldersEmptyAlert(), get_foldersListForm());
                    }
                } else {
                    // With no table at all the same empty-folder path is taken.
                    getDisplay().setCurrent(get_foldersEmptyAlert(), get_foldersListForm());
                }
            } else if (command == TaskRunner.failureCommand) {
                // The alert text is replaced by the worker's lastError.
                get_readContactsFailedAlert().setString(lastError);
                getDisplay().setCurrent(get_readContactsFailedAlert());
            }

            delete_readContactsForm();
        } // if the button came from deviceCapsForm
        else if (displayable == deviceCapsForm) {
            // Back to "About" form
            if (command == backCommand) {
                getDisplay().setCurrent(get_aboutForm());
            }

            delete_deviceCapsForm();
        } // If the button came from contactsListForm
        else if (displayable == contactsListForm) {
            // Folders returns to the folder choice without reading a card.
            if (command == foldersCommand) {
                getDisplay().setCurrent(get_foldersListForm());
            } else if (command == displayCommand) {
                // View the record (note we're not bothering to validate selected item)
                selectedContactIndex = contactIndexes[get_contactChoice().getSelectedIndex()];
                // The popup row goes through contactIndexes, which the search listener keeps in
                // step with filtering, to a position in contactIds; if row 0 maps to position 17,
                // the id at contactIds[17] is read.
                selectedContactId = ((Integer) contactIds.elementAt(selectedContactIndex)).intValue();

                contactsFound = true;
                getDisplay().setCurrent(get_readOneCardScreen());
            }

            // Runs for any command, so the search option chosen here is kept for the next list.
            settings.searchOption = get_searchOptionChoice().getSelectedIndex();

            delete_contactsListForm();
        } // if the button came from listFoldersForm
        else if (displayable == listFoldersForm) {
            // Cancel goes back to the login form to choose another account.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_loginDetailsForm());
            } else if (command == okCommand) {
                // Shows the folder update screen, then records the checked folders in settings.
                getDisplay().setCurrent(get_updateFoldersScreen());
                Vector selectedFolders = new Vector();
                ChoiceGroup allFolders = get_availableFoldersChoice();
                int itemNumber = allFolders.size();

                // Choice positions line up with the folders array filled by the login task, so a
                // checked position i selects folders[i].
                for (int i = 0; i < itemNumber; i++) {
                    if (allFolders.isSelected(i)) {
                        selectedFolders.addElement(folders[i]);
                    }
                }

                settings.setFolders(selectedFolders);
            }

            delete_listFoldersForm();
        } // if the button came from mainForm
        else if (displayable == mainForm) {
            // Exit saves the configuration first through the save-and-exit screen.
            if (command == exitCommand) {
                getDisplay().setCurrent(get_saveConfigExitScreen());
            } else if (command == okCommand) {
                int selectedIndex = get_commandChoice().getSelectedIndex();

                // Without an account name every menu choice is redirected to the login form.
                if (!settings.hasAccountName()) {
                    selectedIndex = KMenuLoginDetails;
                }

                switch (selectedIndex) {
                    case KMenuViewContacts:
                        // A change count of 0 shows the slow-sync alert first; its OK still opens
                        // the folder list.
                        if (0 == settings.changeCount) {
                            getDisplay().setCurrent(get_slowSyncAlert());
                        } else {
                            getDisplay().setCurrent(get_foldersListForm());
                        }
                        break;

                    case KMenuFastSync:
                        // we may need to prompt for the password
                        if (!syncEngine.isReady()) {
                            // When the engine is not ready the password form is shown, and its OK
                            // stores the secret and starts the sync.
                            getDisplay().setCurrent(get_getPasswordForm());
                        } else {
                            getDisplay().setCurrent(get_updateContactsForm());
                            taskThread.start();
                        }
                        break;

                    // Differs from the fast sync only by this reset before the same steps.
                    case KMenuSlowSync:
                        // reset saved values
                        settings.reset(true);

                        // we may need to prompt for the password
                        if (!syncEngine.isReady()) {
                            getDisplay().setCurrent(get_getPasswordForm());
                        } else {
                            getDisplay().setCurrent(get_updateContactsForm());
                            taskThread.start();
                        }
                        break;

                    case KMenuChooseFolder:
                        // Reruns the login task to fetch the current folder list.
                        getDisplay().setCurrent(get_loginGetFoldersForm());
                        taskThread.start();
                        break;

                    case KMenuLoginDetails:
                        getDisplay().setCurrent(get_loginDetailsForm());
                        break;

                    case KMenuSettings:
                        getDisplay().setCurrent(get_advancedConfigForm());
                        break;

                    // The update form prefills the download URL from ClientInfo.
                    case KMenuUpdate:
                        getDisplay().setCurrent(get_editBeforeUpdateForm());
                        break;

                    case KMenuAbout:
                        getDisplay().setCurrent(get_aboutForm());
                        break;

                    // Exit from the menu saves the configuration just as the Exit command does.
                    case KMenuExit:
                        getDisplay().setCurrent(get_saveConfigExitScreen());
                        break;

                    default:
                        break;
                }
            }

            // Freed after any command, so the next main form recomputes its suggested entry.
            delete_mainForm();
        } // if the button came from foldersListForm
        else if (displayable == foldersListForm) {
            if (command == okCommand) {
                // Assume the form was initialized successfully, no folders == error
                try {
                    // The selected folder is stored as the view index and as the session's
                    // selected folder before its contacts are read.
                    settings.viewFolderIndex = get_folderChoice().getSelectedIndex();

                    settings.setSelectedIndex(settings.viewFolderIndex);
                    getDisplay().setCurrent(get_readContactsForm());
                    taskThread.start();
                } catch (Exception exception) {
                    // With no folders getSelectedIndex returns -1, and any exception thrown from
                    // this block lands on the empty-folder alert over the list.
                    getDisplay().setCurrent(get_foldersEmptyAlert(), get_foldersListForm());
                }
            } else if (command == mainCommand) {
                // Main menu leaves the folder list without reading.
                getDisplay().setCurrent(get_mainForm());
            }

            delete_foldersListForm();
        } // if the button came from foldersEmptyAlert
        else if (displayable == foldersEmptyAlert) {
            // Back from the empty-folder alert returns to the folder list.
            if (command == backCommand) {
                getDisplay().setCurrent(get_foldersListForm());
            }

            delete_foldersEmptyAlert();
        } // if the button came from slowSyncAlert
        else if (displayable == slowSyncAlert) {
            // Back returns to the menu without viewing; OK views the folder list anyway.
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            } else if (command == okCommand) {
                getDisplay().setCurrent(get_foldersListForm());
            }

            delete_slowSyncAlert();
        } // if the button came from aboutForm
        else if (displayable == aboutForm) {
            // Device Info opens a form that reads system properties and memory figures when first
            // built.
            if (command == backCommand) {
                getDisplay().setCurrent(get_mainForm());
            } else if (command == sysInfoCommand) {
                getDisplay().setCurrent(get_deviceCapsForm());
            }

            delete_aboutForm();
        } // if the button came from gwMessageAlert
        else if (displayable == gwMessageAlert) {
            // The message alert returns to the main menu only on OK.
            if (command == okCommand) {
                getDisplay().setCurrent(get_mainForm());
            }
        } // If the button came from editBeforeCallForm form
        else if (displayable == editBeforeCallForm) {
            // Cancel returns to the contact list without dialling.
            if (command == cancelCommand) {
                getDisplay().setCurrent(get_contactsListForm());
            } else if (command == dialCommand) {
                // Append the number and execute the call
                dialNumber += ((TextField) get_editBeforeCallForm().get(2)).getString();

                try {
                    // platformRequest returns true when the MIDlet must exit before the call can
                    // be placed; the two-second sleep lets the dialler appear before the exit, and
                    // on false or an exception the contact list comes back.
                    if (platformRequest(dialNumber)) {
                        Thread.sleep(2000); // let the dialing screen show up

                        exitMIDlet();
                    }
                } catch (Exception exception) {
                }

                getDisplay().setCurrent(get_contactsListForm());
            }

            delete_editBeforeCallForm();
        } // If the button came from editBeforeUpdateForm form
        else if (displayable == editBeforeUpdateForm) {
            if (command == updateCommand) {
                try {
                    // Same pattern for the update URL: true means the MIDlet has to exit before
                    // the download can start.
                    if (platformRequest(get_urlField().getString())) {
                        Thread.sleep(2000); // let the download screen show up

                        exitMIDlet();
                    }
                } catch (Exception exception) {
                }

                getDisplay().setCurrent(get_mainForm());
            } else if (command == cancelCommand) {
                getDisplay().setCurrent(get_mainForm());
            }

            delete_editBeforeUpdateForm();
        }
    }

    /* getDisplay
     *
     * return the current display for the MIDlet
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /* exitMIDlet
     *
     * initiate MIDlet shutdown
     */
    public void exitMIDlet() {
        // Clears the current screen and signals the end; notifyDestroyed does not call destroyApp,
        // so the beginSync call in destroyApp is not reached on this path.
        Display display = getDisplay();

        display.setCurrent(null);
        notifyDestroyed();
    }

    public Command get_okCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 1);
        }

        return okCommand;
    }

    public TextField get_textLogin() {
        if (textLogin == null) {
            // Email-style input with prediction off, up to 60 characters.
            textLogin = new TextField("Login ID/AOL screen name:", "", 60, TextField.EMAILADDR | TextField.NON_PREDICTIVE);
            textLogin.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
        }

        return textLogin;
    }

    public TextField get_textPassword() {
        if (textPassword == null) {
            // Sensitive, unpredicted input up to 60 characters; get_loginDetailsForm adds or
            // removes masking afterwards.
            textPassword = new TextField("Password:", "", 60, TextField.SENSITIVE | TextField.NON_PREDICTIVE);
            textPassword.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
        }

        return textPassword;
    }

    public ChoiceGroup get_choiceLoginType() {
        if (choiceLoginType == null) {
            // Option 0 is the email login and option 1 a screen name; commandAction reads option 0
            // as the email flag.
            choiceLoginType = new ChoiceGroup("ID Type:", Choice.POPUP, new String[]{"Email address", "AOL screen name"}, new Image[]{null, null});
            choiceLoginType.setSelectedFlags(new boolean[]{true, false});
        }

        return choiceLoginType;
    }

    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 10);
        }

        return exitCommand;
    }

    public Form get_loginDetailsForm() {
        if (loginDetailsForm == null) {
            // Items in order: title, spacer, login, ID type, password, spacer, save-password
            // choice, help, so the password field is item 4.
            loginDetailsForm = new Form(null, new Item[]{get_loginDetailsTitleItem(), get_loginDetailsSpacer(), get_textLogin(), get_choiceLoginType(), get_textPassword(), get_loginSpacer(), get_savePasswordChoice(), get_loginHelpItem()});
            ((Displayable) loginDetailsForm).addCommand(get_okCommand());
            ((Displayable) loginDetailsForm).addCommand(get_cancelCommand());
            ((Displayable) loginDetailsForm).setCommandListener(this);
        } else {
            // A cached form gets a new password field at item 4, dropping whatever was typed
            // before; the settings below refill it.
            textPassword = null;
            loginDetailsForm.set(4, get_textPassword());
        }

        // Echo the password only when the user asked for it
        if (settings.isEchoPassword()) {
            textPassword.getConstraints();
            // With echo on, SENSITIVE without PASSWORD shows the typed characters in clear.
            textPassword.setConstraints(TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        } else {
            // PASSWORD masks the input, and SENSITIVE asks the platform not to keep the text in
            // its dictionaries.
            textPassword.setConstraints(TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        }

        // Refilled from settings on every call, whether the form is new or cached.
        textLogin.setString(settings.accountName);
        textPassword.setString(settings.secret);
        get_savePasswordChoice().setSelectedIndex(0, settings.isSavePassword());

        String region;

        // When a region is stored it selects the ID type: one specific region value picks option
        // 1, any other value picks option 0.
        if ((region = settings.region) != null) {
            choiceLoginType.setSelectedIndex(0, !region.equals("Aol"));
            choiceLoginType.setSelectedIndex(1, region.equals("Aol"));
        }

        return loginDetailsForm;
    }

    public void delete_loginDetailsForm() {
        if (loginDetailsForm != null) {
            // deleteAll detaches the items from the form, and clearing the fields makes the
            // getters build new items next time.
            loginDetailsForm.deleteAll();
            loginDetailsTitleItem = null;
            loginDetailsSpacer = null;
            textLogin = null;
            choiceLoginType = null;
            textPassword = null;
            loginSpacer = null;
            loginHelpItem = null;
        }

        loginDetailsForm = null;
    }

    public Alert get_loginFailedAlert() {
        if (loginFailedAlert == null) {
            // Never times out, so the user must press Back, which commandAction routes to the
            // login form.
            loginFailedAlert = new Alert(null, "ERROR: Login failed. Please try again.", get_alertImg(), AlertType.ERROR);

            loginFailedAlert.addCommand(get_backCommand());
            loginFailedAlert.setCommandListener(this);
            loginFailedAlert.setTimeout(Alert.FOREVER);
        }

        return loginFailedAlert;
    }

    public void delete_loginFailedAlert() {
        loginFailedAlert = null;
    }

    public Alert get_notSupportedAlert() {
        if (notSupportedAlert == null) {
            // Exit is the only command, and pressing it ends the MIDlet.
            notSupportedAlert = new Alert(null, "ERROR: Your device is not supported...", get_alertImg(), AlertType.ERROR);

            notSupportedAlert.addCommand(get_exitCommand());
            notSupportedAlert.setCommandListener(this);
            notSupportedAlert.setTimeout(Alert.FOREVER);
        }

        return notSupportedAlert;
    }

    public void delete_notSupportedAlert() {
        notSupportedAlert = null;
    }

    public Image get_alertImg() {
        // A missing image resource leaves alertImg null, so screens show no image, and the load is
        // tried again on the next call.
        if (alertImg == null) {
            try {
                alertImg = Image.createImage("/braveRen/Media/alert128.png");
            } catch (IOException exception) {
            }
        }

        return alertImg;
    }

    public Image get_logoImg() {
        if (logoImg == null) {
            try {
                logoImg = Image.createImage("/braveRen/Media/logo128.png");
            } catch (IOException exception) {
            }
        }

        return logoImg;
    }

    public Image get_hourglassImg() {
        if (hourglassImg == null) {
            try {
                hourglassImg = Image.createImage("/braveRen/Media/hourglass128.png");
            } catch (IOException exception) {
            }
        }

        return hourglassImg;
    }

    public Image get_lockImg() {
        if (lockImg == null) {
            try {
                lockImg = Image.createImage("/braveRen/Media/lock128.png");
            } catch (IOException exception) {
            }
        }

        return lockImg;
    }

    public ResultScreen get_saveConfigExitScreen() {
        if (saveConfigExitScreen == null) {
            // commandAction handles the success and failure commands of this screen.
            saveConfigExitScreen = new ResultScreen(getDisplay());

            saveConfigExitScreen.setCommandListener(this);
            saveConfigExitScreen.setTicker(get_pleaseWaitTicker());
            saveConfigExitScreen.setImage(get_hourglassImg());

            // The task is attached once, when the screen is first built.
            saveConfigExitScreen.task = get_saveConfigExitTask();
        }

        return saveConfigExitScreen;
    }

    public void delete_saveConfigExitScreen() {
        saveConfigExitScreen = null;
    }

    public ActionTask get_saveConfigExitTask() {
        if (saveConfigExitTask == null) {
            saveConfigExitTask = new ActionTask();

            saveConfigExitTask.setTask(new Action() {

                // Ends the sync and closes the session, then releases storage and exits; if either
                // of the first two throws, lastError is set and the exit does not happen.
                public final void perform() throws Exception {
                    try {
                        syncEngine.endSync();
                        syncEngine.finishSession();
                    } catch (Exception exception) {
                        lastError = exception.getMessage();
                        throw exception;
                    }

                    // A failure while releasing is ignored so the MIDlet still exits.
                    try {
                        syncEngine.flushAndRelease();
                    } catch (Exception exception) {
                    }

                    exitMIDlet();
                }
            });
        }

        return saveConfigExitTask;
    }

    public Alert get_syncLoginFailedAlert() {
        if (syncLoginFailedAlert == null) {
            syncLoginFailedAlert = new Alert(null, " ERROR: Unable to Login to Plaxo.", get_alertImg(), AlertType.ERROR);

            syncLoginFailedAlert.addCommand(get_backCommand());
            syncLoginFailedAlert.setCommandListener(this);
            syncLoginFailedAlert.setTimeout(Alert.FOREVER);
        }

        return syncLoginFailedAlert;
    }

    public void delete_syncLoginFailedAlert() {
        syncLoginFailedAlert = null;
    }

    public Alert get_saveConfigFailedAlert() {
        if (saveConfigFailedAlert == null) {
            saveConfigFailedAlert = new Alert("ERROR!", " Unable to Save Configuration...", get_alertImg(), AlertType.ERROR);

            saveConfigFailedAlert.addCommand(get_exitCommand());
            saveConfigFailedAlert.setCommandListener(this);
            saveConfigFailedAlert.setTimeout(Alert.FOREVER);
        }

        return saveConfigFailedAlert;
    }

    public Form get_advancedConfigForm() {
        if (advancedConfigForm == null) {
            // Items in order: title, spacer, server URL, encryption, security, display-as,
            // synchronize, then the two buffer sizes.
            advancedConfigForm = new Form(null, new Item[]{get_configTitleItem(), get_configSpacer(), get_textGwServer(), get_choiceHttps(), get_choiceSecurity(), get_displayAsChoice(), get_choiceSync(), get_textLZBuffer(), get_textPostSize()});
            ((Displayable) advancedConfigForm).addCommand(get_cancelCommand());
            ((Displayable) advancedConfigForm).addCommand(get_okCommand());
            ((Displayable) advancedConfigForm).setCommandListener(this);
        }

        // Every field is refilled from settings on each call, whether the form is new or cached.
        get_textGwServer().setString(settings.serverUrl);
        get_textLZBuffer().setString(Integer.toString(settings.bufferSize));
        get_textPostSize().setString(Integer.toString(settings.chunkSize));

        // Option 1 of the Encryption choice is selected on every call.
        get_choiceHttps().setSelectedIndex(0, false);
        get_choiceHttps().setSelectedIndex(1, true);

        boolean bSavePassword = settings.isSavePassword();
        get_choiceSecurity().setSelectedIndex(0, bSavePassword);
        // settings.displayStyle is used directly as a choice index, so it has to be 0 or 1 here;
        // commandAction only stores the selected index or 0.
        get_displayAsChoice().setSelectedIndex(settings.displayStyle, true);
        boolean bEchoPassword = settings.isEchoPassword();
        get_choiceSecurity().setSelectedIndex(1, bEchoPassword);

        // Bit values 16, 1 and 2 map to the three Synchronize options, the same values
        // commandAction writes.
        get_choiceSync().setSelectedIndex(0, settings.hasFlag(16));
        get_choiceSync().setSelectedIndex(1, settings.hasFlag(1));
        get_choiceSync().setSelectedIndex(2, settings.hasFlag(2));

        return advancedConfigForm;
    }

    public void delete_advancedConfigForm() {
        if (advancedConfigForm != null) {
            // Clears the form and each item field so the next visit builds new items.
            advancedConfigForm.deleteAll();
            configTitleItem = null;
            configSpacer = null;
            textGwServer = null;
            choiceHttps = null;
            choiceSecurity = null;
            displayAsChoice = null;
            choiceSync = null;
            textLZBuffer = null;
            textPostSize = null;
        }

        advancedConfigForm = null;
    }

    public TextField get_textGwServer() {
        if (textGwServer == null) {
            // URL input with prediction off, up to 120 characters.
            textGwServer = new TextField("Mobile Gateway:", null, 120, TextField.URL | TextField.NON_PREDICTIVE);
        }

        return textGwServer;
    }

    public TextField get_textLZBuffer() {
        if (textLZBuffer == null) {
            textLZBuffer = new TextField("Zip Buffer, Bytes:", null, 6, TextField.NUMERIC | TextField.NON_PREDICTIVE);
            textLZBuffer.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
        }

        return textLZBuffer;
    }

    public TextField get_textPostSize() {
        if (textPostSize == null) {
            textPostSize = new TextField("Inet Buffer, Bytes:", "", 6, TextField.NUMERIC | TextField.NON_PREDICTIVE);
            textPostSize.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
        }

        return textPostSize;
    }

    public ChoiceGroup get_choiceHttps() {
        if (choiceHttps == null) {
            choiceHttps = new ChoiceGroup("Encryption:", Choice.EXCLUSIVE, new String[]{"SSL/HTTPS", "Built-In/HTTP"}, new Image[]{null, null});

            choiceHttps.setSelectedFlags(new boolean[]{true, true});
        }

        return choiceHttps;
    }

    public Command get_backCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 1);
        }

        return backCommand;
    }

    public ChoiceGroup get_choiceSecurity() {
        if (choiceSecurity == null) {
            // Option 0 is save-password and option 1 echo-password; commandAction reads them by
            // those positions.
            choiceSecurity = new ChoiceGroup("Security:", Choice.MULTIPLE, new String[]{"Save password", "Echo password"}, new Image[]{null, null});
            choiceSecurity.setSelectedFlags(new boolean[]{false, false});
        }

        return choiceSecurity;
    }

    public Form get_getPasswordForm() {
        if (getPasswordForm == null) {
            // Items in order: title, spacer, lock image, spacer, password field.
            getPasswordForm = new Form(null, new Item[]{get_passwordRequiredItem(), get_passwordSpacer1(), get_lockImageItem(), get_passwordSpacer2(), get_passwordField()});

            ((Displayable) getPasswordForm).addCommand(get_cancelCommand());
            ((Displayable) getPasswordForm).addCommand(get_okCommand());
            ((Displayable) getPasswordForm).setCommandListener(this);
        } else {
            passwordField = null;
            getPasswordForm.set(2, get_passwordField());
        }

        // Echo the password only when the user asked for it
        if (settings.isEchoPassword()) {
            // Same echo rule as the login form: masking is added only when echo is off.
            passwordField.setConstraints(TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        } else {
            passwordField.setConstraints(TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        }

        return getPasswordForm;
    }

    public void delete_getPasswordForm() {
        if (getPasswordForm != null) {
            getPasswordForm.deleteAll();
            passwordRequiredItem = null;
            passwordSpacer1 = null;
            lockImageItem = null;
            passwordSpacer2 = null;
            passwordField = null;
        }

        getPasswordForm = null;
    }

    public ImageItem get_lockImageItem() {
        if (lockImageItem == null) {
            lockImageItem = new ImageItem(null, get_lockImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return lockImageItem;
    }

    public Spacer get_passwordSpacer1() {
        if (passwordSpacer1 == null) {
            passwordSpacer1 = new Spacer(1000, 1);
            passwordSpacer1.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return passwordSpacer1;
    }

    public TextField get_passwordField() {
        if (passwordField == null) {
            passwordField = new TextField("Plaxo Password:", "", 60, TextField.SENSITIVE | TextField.NON_PREDICTIVE);
            passwordField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return passwordField;
    }

    public Alert get_interruptedAlert() {
        if (interruptedAlert == null) {
            // A warning that waits for Back, which commandAction routes to the main menu.
            interruptedAlert = new Alert(null, "Program interrupted.", get_alertImg(), AlertType.WARNING);

            interruptedAlert.addCommand(get_backCommand());
            interruptedAlert.setCommandListener(this);
            interruptedAlert.setTimeout(Alert.FOREVER);
        }

        return interruptedAlert;
    }

    public void delete_interruptedAlert() {
        interruptedAlert = null;
    }

    public ResultScreen get_cancelScreen() {
        if (cancelScreen == null) {
            // Built with the cancelling ticker and the alert image.
            cancelScreen = new ResultScreen(getDisplay());

            cancelScreen.setCommandListener(this);
            cancelScreen.setTicker(get_cancelTicker());
            cancelScreen.setImage(get_alertImg());

            cancelScreen.task = get_cancelTask();

            // Building this screen also deletes the store that RecordStoreManager uses for
            // resuming a sync; this happens when the screen is built, before its task runs.
            RecordStoreManager.deleteStore();
        }

        return cancelScreen;
    }

    public void delete_cancelScreen() {
        cancelScreen = null;
    }

    public ActionTask get_cancelTask() {
        if (cancelTask == null) {
            cancelTask = new ActionTask();

            cancelTask.setTask(new Action() {

                public final void perform() throws Exception {
                    // Stops a running task thread, then drops every cached SyncTask so their
                    // getters build fresh workers next time.
                    checkTerminateThreadRunner();

                    sleepTask = null;
                    initDeviceTask = null;
                    plaxoLoginTask = null;
                    syncTask = null;
                    readContactsTask = null;
                }
            });
        }

        return cancelTask;
    }

    public Command get_cancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }

        return cancelCommand;
    }

    public ChoiceGroup get_choiceSync() {
        if (choiceSync == null) {
            // The three options map to flag values 16, 1 and 2 in commandAction.
            choiceSync = new ChoiceGroup("Synchronize:", Choice.MULTIPLE, new String[]{"Phones/Faxes", "Addresses", "Emails/URLs"}, new Image[]{null, null, null});
            choiceSync.setSelectedFlags(new boolean[]{false, false, false});
        }

        return choiceSync;
    }

    public Form get_oneCardForm() {
        // Rebuilt on every call from fieldLabels, fieldValues and fieldNames, which
        // readOneCardTask must have filled for the selected contact.
        if (oneCardForm != null) {
            oneCardForm.deleteAll();
        }

        oneCardForm = null;

        oneCardForm = new Form(null, new Item[0]);
        ((Displayable) oneCardForm).addCommand(get_exitCommand());
        ((Displayable) oneCardForm).setCommandListener(this);

        // A new forwarder for the new form, so Dial commands from its items reach commandAction.
        commandForwarder = new CommandForwarder(oneCardForm, this);

        dialCommands = null;
        // Both arrays are sized to the field count and indexed the same way as fieldValues.
        dialCommands = new Command[fieldLabels.length];

        itemIndexes = new short[fieldLabels.length];

        // The name item appended next becomes item 0, so itemCount tracks form indexes from here
        // on.
        itemCount = 0;

        // fieldValues[0] serves as the card title in large bold type.
        StringItem item = new StringItem(null, fieldValues[0]);

        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
        item.setFont(get_fontPropBoldLarge());

        oneCardForm.append(item);
        itemCount++;

        // Sections use end-exclusive ranges: 4 to 18 work, 20 to 32 home, 34 to 41 other; a header
        // is added only when its range holds some text.
        if (hasAnyValue(4, 19)) {
            StringItem header = new StringItem(null, "- Work:");
            header.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
            header.setFont(get_fontPropBoldSmall());

            oneCardForm.append(header);
            itemCount++;

            addFieldItems(4, 19);
        }

        if (hasAnyValue(20, 33)) {
            StringItem header = new StringItem(null, "- Home:");
            header.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
            header.setFont(get_fontPropBoldSmall());

            oneCardForm.append(header);
            itemCount++;

            addFieldItems(20, 33);
        }

        if (hasAnyValue(34, 42)) {
            StringItem header = new StringItem(null, "- Other:");
            header.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
            header.setFont(get_fontPropBoldSmall());

            oneCardForm.append(header);
            itemCount++;

            addFieldItems(34, 42);
        }

        return oneCardForm;
    }

    public void delete_oneCardForm() {
        if (oneCardForm != null) {
            oneCardForm.deleteAll();
        }

        oneCardForm = null;
    }

    // Helper functions of OneCardTestDataForm
    private boolean hasAnyValue(int startPosition, int endPosition) {
        // Returns on the first non-empty value; the end index itself is not checked.
        for (int i = startPosition; i < endPosition; i++) {
            if (fieldValues[i].length() > 0) {
                return true;
            }
        }

        return false;
    }

    private void addFieldItems(int startPosition, int endPosition) {
        // Text from fields flagged 0x400, carried forward to be joined with the following field.
        String pending = "";
        boolean hasPendingStuff = false;

        for (int i = startPosition; i < endPosition; i++) {
            // An empty field still produces an item when text is pending, so the carried text is
            // shown.
            if (fieldValues[i].length() > 0 || hasPendingStuff) {
                // ContactRecord.fieldIds holds flag bits at the same index as fieldValues.
                short fieldId = ContactRecord.fieldIds[i];
                String text = pending + fieldValues[i];

                // Flag 0x200 adds a comma and space after the text.
                if ((fieldId & 0x200) != 0) {
                    text = text + ", ";
                }

                // Fields flagged with 0x400 are joined with the following field
                if ((fieldId & 0x400) == 0) {
                    Item item;

                    // Fields flagged 0x100 are shown without a label.
                    if ((fieldId & 0x100) != 0) {
                        item = new StringItem(null, text);
                    } else {
                        item = new StringItem(fieldLabels[i], text);
                    }

                    item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VSHRINK | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);

                    // Fields with a fieldNames entry get a Dial item command, made the default so
                    // selecting the item triggers it.
                    if (null != fieldNames[i]) {
                        // Store the index of item in the form and attach command
                        dialCommands[i] = new Command("Dial", Command.ITEM, 1);
                        // itemCount is the index this item takes once appended below.
                        itemIndexes[i] = itemCount;

                        item.addCommand(dialCommands[i]);
                        item.setDefaultCommand(dialCommands[i]);
                        item.setItemCommandListener(commandForwarder);
                    }

                    oneCardForm.append(item);
                    itemCount++;

                    pending = "";
                    hasPendingStuff = false;
                } else {
                    // The carried text ends with a space; a 0x400 field holding "12 Main St"
                    // followed by a field holding "Springfield" gives one item "12 Main St
                    // Springfield", labelled with the second field's label.
                    pending = text + " ";
                    hasPendingStuff = true;
                }
            }
        }
    }

    public ResultScreen get_readOneCardScreen() {
        if (readOneCardScreen == null) {
            readOneCardScreen = new ResultScreen(getDisplay());

            readOneCardScreen.setCommandListener(this);
            readOneCardScreen.setTicker(get_pleaseWaitTicker());
            readOneCardScreen.setImage(get_hourglassImg());

            readOneCardScreen.task = get_readOneCardTask();
        }

        return readOneCardScreen;
    }

    public void delete_readOneCardScreen() {
        readOneCardScreen = null;
    }

    public ActionTask get_readOneCardTask() {
        if (readOneCardTask == null) {
            // Loads everything get_oneCardForm needs for selectedContactId.
            readOneCardTask = new ActionTask();

            readOneCardTask.setTask(new Action() {

                public final void perform() throws Exception {
                    try {
                        // Called before the engine is used, as each SyncTask worker that uses the
                        // engine also does.
                        syncEngine.endSync();
                        // Labels and per-field dial strings come from static tables; only the
                        // values are read per contact.
                        fieldLabels = ContactSync.getFieldNames();
                        fieldNames = ContactSync.getFieldTypes();
                        fieldValues = syncEngine.readFields(selectedContactId);
                    } catch (Throwable exception) {
                        // The failure text also goes into the read-failed alert, which
                        // commandAction shows on the failure command.
                        lastError = exception.getMessage();
                        get_readContactsFailedAlert().setString(lastError);

                        // Catches Throwable but rethrows the same object cast to Exception.
                        throw (Exception) exception;
                    }
                }
            });
        }

        return readOneCardTask;
    }

    public Command get_foldersCommand() {
        if (foldersCommand == null) {
            // Typed EXIT, but commandAction only uses it to return to the folder list.
            foldersCommand = new Command("Folders", Command.EXIT, 1);
        }

        return foldersCommand;
    }

    public Alert get_readContactsFailedAlert() {
        if (readContactsFailedAlert == null) {
            readContactsFailedAlert = new Alert(null, "ERROR: Unable to retrieve contacts.", get_alertImg(), AlertType.ERROR);

            readContactsFailedAlert.addCommand(get_backCommand());
            readContactsFailedAlert.setCommandListener(this);
            readContactsFailedAlert.setTimeout(Alert.FOREVER);
        }

        return readContactsFailedAlert;
    }

    public void delete_readContactsFailedAlert() {
        readContactsFailedAlert = null;
    }

    public Command get_displayCommand() {
        if (displayCommand == null) {
            // OK type with priority 99; lower numbers mean higher priority, so it ranks after the
            // other commands.
            displayCommand = new Command("Display", Command.OK, 99);
        }

        return displayCommand;
    }

    public ResultScreen get_updateFoldersScreen() {
        if (updateFoldersScreen == null) {
            updateFoldersScreen = new ResultScreen(getDisplay());

            updateFoldersScreen.setCommandListener(this);
            updateFoldersScreen.setTicker(get_pleaseWaitTicker());
            updateFoldersScreen.setImage(get_hourglassImg());

            updateFoldersScreen.task = get_updateFoldersTask();
        }

        return updateFoldersScreen;
    }

    public void delete_updateFoldersScreen() {
        updateFoldersScreen = null;
    }

    public ActionTask get_updateFoldersTask() {
        if (updateFoldersTask == null) {
            // Runs updateFolders then finishSession; a failure sets lastError and the failed-alert
            // text before rethrowing.
            updateFoldersTask = new ActionTask();

            updateFoldersTask.setTask(new Action() {

                public final void perform() throws Exception {
                    try {
                        syncEngine.updateFolders();
                        syncEngine.finishSession();
                    } catch (Throwable exception) {
                        lastError = exception.getMessage();
                        get_updateFoldersFailedAlert().setString(lastError);

                        throw (Exception) exception;
                    }
                }
            });
        }

        return updateFoldersTask;
    }

    public Alert get_updateFoldersFailedAlert() {
        if (updateFoldersFailedAlert == null) {
            updateFoldersFailedAlert = new Alert(null, "ERROR: Can not update folders.", get_alertImg(), AlertType.ERROR);

            updateFoldersFailedAlert.addCommand(get_backCommand());
            updateFoldersFailedAlert.setCommandListener(this);
            updateFoldersFailedAlert.setTimeout(Alert.FOREVER);
        }

        return updateFoldersFailedAlert;
    }

    public void delete_updateFoldersFailedAlert() {
        updateFoldersFailedAlert = null;
    }

    public StringItem get_welcomeTitleItem() {
        if (welcomeTitleItem == null) {
            welcomeTitleItem = new StringItem("", "braveRen");
            welcomeTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
            welcomeTitleItem.setFont(get_fontPropBoldLarge());
        }

        return welcomeTitleItem;
    }

    public ImageItem get_logoItem() {
        if (logoItem == null) {
            logoItem = new ImageItem("", get_logoImg(), ImageItem.LAYOUT_CENTER, null);
        }

        return logoItem;
    }

    public StringItem get_copyrightItem() {
        if (copyrightItem == null) {
            copyrightItem = new StringItem("", "Copyright (C) 2008, vendor.example");
            copyrightItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            copyrightItem.setFont(get_fontSystemNormalSmall());
        }

        return copyrightItem;
    }

    public Spacer get_logoSpacer() {
        if (logoSpacer == null) {
            logoSpacer = new Spacer(1000, 1);
        }

        return logoSpacer;
    }

    public Font get_fontSystemBoldMedium() {
        if (boldMediumFont == null) {
            boldMediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }

        return boldMediumFont;
    }

    public Font get_fontSystemBoldLarge() {
        if (boldLargeFont == null) {
            boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }

        return boldLargeFont;
    }

    public Font get_fontSystemNormalSmall() {
        if (normalSmallFont == null) {
            normalSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        return normalSmallFont;
    }

    public Form get_welcomeForm() {
        if (welcomeForm == null) {
            welcomeForm = new Form(null, new Item[]{get_welcomeTitleItem(), get_logoSpacer(), get_logoItem(), get_versionSpacer(), get_versionItem(), get_copyrightSpacer(), get_copyrightItem(), get_welcomeSpacer(), get_welcomeSloganItem()});
            ((Displayable) welcomeForm).addCommand(get_okCommand());
            ((Displayable) welcomeForm).setCommandListener(this);

            try {
                // The sleep thread is built only with the form, and startUp starts it; if
                // construction throws, taskThread keeps its previous value.
                taskThread = new TaskThread(get_sleepFor5SecondsTask(), welcomeForm, this);
            } catch (Exception exception) {
            }
        }

        return welcomeForm;
    }

    public void delete_welcomeForm() {
        if (welcomeForm != null) {
            welcomeForm.deleteAll();
            welcomeTitleItem = null;
            logoSpacer = null;
            logoItem = null;
            versionSpacer = null;
            versionItem = null;
            copyrightSpacer = null;
            copyrightItem = null;
        }

        welcomeForm = null;
    }

    public StringItem get_versionItem() {
        if (versionItem == null) {
            versionItem = new StringItem("", "Version ");
            versionItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            // Replaces the placeholder with the session's file version.
            versionItem.setText("Version " + settings.fileVersion.toString());
        }

        return versionItem;
    }

    public Spacer get_versionSpacer() {
        if (versionSpacer == null) {
            versionSpacer = new Spacer(1000, 1);
        }

        return versionSpacer;
    }

    public Spacer get_copyrightSpacer() {
        if (copyrightSpacer == null) {
            copyrightSpacer = new Spacer(1000, 1);
        }

        return copyrightSpacer;
    }

    public Form get_initScreenForm() {
        if (initScreenForm == null) {
            initScreenForm = new Form(null, new Item[]{get_startingUpItem(), get_initSpacer1(), get_initHourglassItem(), get_initSpacer2(), get_initGauge(), get_initSpacer3(), get_initProgressItem()});
            ((Displayable) initScreenForm).addCommand(get_cancelCommand());
            ((Displayable) initScreenForm).setCommandListener(this);
            // Sized to 90 percent of the form width, so 240 pixels gives 216; a height of -1
            // leaves the height unlocked.
            get_initGauge().setPreferredSize((initScreenForm.getWidth() * 9) / 10, -1);

            // Progress from the device check goes to this gauge and status text.
            syncEngine.setListener(new ProgressDisplay(get_initGauge(), get_initProgressItem()));

            try {
                // Built with the form; startUp or the welcome handler starts it.
                taskThread = new TaskThread(get_initDeviceTask(), initScreenForm, this);
            } catch (Exception exception) {
            }
        }

        return initScreenForm;
    }

    public void delete_initScreenForm() {
        if (initScreenForm != null) {
            initScreenForm.deleteAll();
            startingUpItem = null;
            initSpacer1 = null;
            initHourglassItem = null;
            initSpacer2 = null;
            initGauge = null;
            initSpacer3 = null;
            initProgressItem = null;
        }

        initScreenForm = null;
    }

    public StringItem get_startingUpItem() {
        if (startingUpItem == null) {
            startingUpItem = new StringItem("", "Starting Up...");
            startingUpItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            startingUpItem.setFont(get_fontPropBoldLarge());
        }

        return startingUpItem;
    }

    public ImageItem get_initHourglassItem() {
        if (initHourglassItem == null) {
            initHourglassItem = new ImageItem("", get_hourglassImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return initHourglassItem;
    }

    public Spacer get_initSpacer1() {
        if (initSpacer1 == null) {
            initSpacer1 = new Spacer(1000, 1);
            initSpacer1.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return initSpacer1;
    }

    public Spacer get_initSpacer2() {
        if (initSpacer2 == null) {
            initSpacer2 = new Spacer(1000, 1);
            initSpacer2.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return initSpacer2;
    }

    public Gauge get_initGauge() {
        if (initGauge == null) {
            // Non-interactive gauge with a range of 0 to 100, starting at 0.
            initGauge = new Gauge(null, false, 100, 0);
            initGauge.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return initGauge;
    }

    public StringItem get_initProgressItem() {
        if (initProgressItem == null) {
            initProgressItem = new StringItem("", "progress");
            initProgressItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return initProgressItem;
    }

    public Spacer get_initSpacer3() {
        if (initSpacer3 == null) {
            initSpacer3 = new Spacer(1000, 1);
        }

        return initSpacer3;
    }

    public Form get_airTimeAlertForm() {
        if (airTimeAlertForm == null) {
            airTimeAlertForm = new Form(null, new Item[]{get_airTimeTitleItem(), get_airTimeSpacer1(), get_airTimeImageItem(), get_airTimeSpacer2(), get_airTimeTextItem()});
            ((Displayable) airTimeAlertForm).addCommand(get_okCommand());
            ((Displayable) airTimeAlertForm).addCommand(get_cancelCommand());
            ((Displayable) airTimeAlertForm).setCommandListener(this);
        }

        return airTimeAlertForm;
    }

    public void delete_airTimeAlertForm() {
        if (airTimeAlertForm != null) {
            airTimeAlertForm.deleteAll();
            airTimeTitleItem = null;
            airTimeSpacer1 = null;
            airTimeImageItem = null;
            airTimeSpacer2 = null;
            airTimeTextItem = null;
        }

        airTimeAlertForm = null;
    }

    public StringItem get_airTimeTitleItem() {
        if (airTimeTitleItem == null) {
            airTimeTitleItem = new StringItem(null, "Airtime Alert");
            airTimeTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            airTimeTitleItem.setFont(get_fontPropBoldLarge());
        }

        return airTimeTitleItem;
    }

    public Spacer get_airTimeSpacer1() {
        if (airTimeSpacer1 == null) {
            airTimeSpacer1 = new Spacer(1000, 1);
        }

        return airTimeSpacer1;
    }

    public ImageItem get_airTimeImageItem() {
        if (airTimeImageItem == null) {
            airTimeImageItem = new ImageItem(null, get_alertImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return airTimeImageItem;
    }

    public StringItem get_airTimeTextItem() {
        if (airTimeTextItem == null) {
            airTimeTextItem = new StringItem(null, "BraveRen requires over-the-air network data connection. Depending on your current provider and data plan, you may incur additional airtime charges. Please confirm that you would like to proceed, or press [Cancel] to quit the application.");
            airTimeTextItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_BOTTOM | Item.LAYOUT_CENTER);
        }

        return airTimeTextItem;
    }

    public Spacer get_airTimeSpacer2() {
        if (airTimeSpacer2 == null) {
            airTimeSpacer2 = new Spacer(1000, 1);
        }

        return airTimeSpacer2;
    }

    public Form get_loginGetFoldersForm() {
        if (loginGetFoldersForm == null) {
            loginGetFoldersForm = new Form(null, new Item[]{get_plaxoLoginTitleItem(), get_plaxoLoginSpacer1(), get_plaxoLoginImageItem(), get_plaxoLoginSpacer2(), get_loginGauge(), get_loginSpacer3(), get_loginStatusItem()});
            ((Displayable) loginGetFoldersForm).addCommand(get_cancelCommand());
            ((Displayable) loginGetFoldersForm).setCommandListener(this);
            // Same 90 percent sizing, 176 pixels giving 158.
            get_loginGauge().setPreferredSize((loginGetFoldersForm.getWidth() * 9) / 10, -1);
        }

        // Unlike the form, the listener and task thread are replaced on every call, so each visit
        // gets a new run of the login task.
        syncEngine.setListener(new ProgressDisplay(get_loginGauge(), get_loginStatusItem()));

        try {
            // A constructor failure leaves the previous taskThread in place.
            taskThread = new TaskThread(get_plaxoLoginTask(), loginGetFoldersForm, this);
        } catch (Exception exception) {
        }

        return loginGetFoldersForm;
    }

    public void delete_loginGetFoldersForm() {
        if (loginGetFoldersForm != null) {
            loginGetFoldersForm.deleteAll();
            plaxoLoginTitleItem = null;
            plaxoLoginSpacer1 = null;
            plaxoLoginImageItem = null;
            plaxoLoginSpacer2 = null;
            loginGauge = null;
            loginSpacer3 = null;
            loginStatusItem = null;
        }

        loginGetFoldersForm = null;
    }

    public StringItem get_loginDetailsTitleItem() {
        if (loginDetailsTitleItem == null) {
            loginDetailsTitleItem = new StringItem(null, "Plaxo login details");
            loginDetailsTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            loginDetailsTitleItem.setFont(get_fontPropBoldLarge());
        }

        return loginDetailsTitleItem;
    }

    public Spacer get_loginDetailsSpacer() {
        if (loginDetailsSpacer == null) {
            loginDetailsSpacer = new Spacer(1000, 1);
        }

        return loginDetailsSpacer;
    }

    public Font get_fontPropBoldLarge() {
        if (propBoldLargeFont == null) {
            propBoldLargeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }

        return propBoldLargeFont;
    }

    public StringItem get_plaxoLoginTitleItem() {
        if (plaxoLoginTitleItem == null) {
            plaxoLoginTitleItem = new StringItem(null, "Plaxo Login");
            plaxoLoginTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            plaxoLoginTitleItem.setFont(get_fontPropBoldLarge());
        }

        return plaxoLoginTitleItem;
    }

    public Spacer get_plaxoLoginSpacer1() {
        if (plaxoLoginSpacer1 == null) {
            plaxoLoginSpacer1 = new Spacer(1000, 1);
        }

        return plaxoLoginSpacer1;
    }

    public ImageItem get_plaxoLoginImageItem() {
        if (plaxoLoginImageItem == null) {
            plaxoLoginImageItem = new ImageItem(null, get_hourglassImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return plaxoLoginImageItem;
    }

    public Spacer get_plaxoLoginSpacer2() {
        if (plaxoLoginSpacer2 == null) {
            plaxoLoginSpacer2 = new Spacer(1000, 1);
        }

        return plaxoLoginSpacer2;
    }

    public Gauge get_loginGauge() {
        if (loginGauge == null) {
            loginGauge = new Gauge(null, false, 100, 0);
            loginGauge.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            // This gauge is sized from the screen width given by ClientInfo, and
            // get_loginGetFoldersForm sizes it again from the form width.
            loginGauge.setPreferredSize((clientInfo.screenWidth * 9) / 10, -1);
        }

        return loginGauge;
    }

    public StringItem get_loginStatusItem() {
        if (loginStatusItem == null) {
            loginStatusItem = new StringItem(null, "");
            loginStatusItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return loginStatusItem;
    }

    public Spacer get_loginSpacer3() {
        if (loginSpacer3 == null) {
            loginSpacer3 = new Spacer(1000, 1);
        }

        return loginSpacer3;
    }

    public Form get_updateContactsForm() {
        if (updateContactsForm == null) {
            // Items in order: title, spacer, hourglass, spacer, gauge, spacer, status text.
            updateContactsForm = new Form(null, new Item[]{get_updatingContactsTitle(), get_updateSpacer1(), get_updateImageItem(), get_updateSpacer3(), get_updateGauge(), get_updateSpacer2(), get_updateStatusItem()});
            ((Displayable) updateContactsForm).addCommand(get_cancelCommand());
            ((Displayable) updateContactsForm).setCommandListener(this);
            get_updateGauge().setPreferredSize((updateContactsForm.getWidth() * 9) / 10, -1);
        }

        // Listener and thread are replaced on every call, as for the login form.
        syncEngine.setListener(new ProgressDisplay(get_updateGauge(), get_updateStatusItem()));

        try {
            taskThread = new TaskThread(get_plaxoSyncTask(), updateContactsForm, this);
        } catch (Exception exception) {
        }

        return updateContactsForm;
    }

    public void delete_updateContactsForm() {
        if (updateContactsForm != null) {
            updateContactsForm.deleteAll();
            updatingContactsTitle = null;
            updateSpacer1 = null;
            updateImageItem = null;
            updateSpacer3 = null;
            updateGauge = null;
            updateSpacer2 = null;
            updateStatusItem = null;
        }

        updateContactsForm = null;
    }

    public StringItem get_passwordRequiredItem() {
        if (passwordRequiredItem == null) {
            passwordRequiredItem = new StringItem(null, "Password Required...");
            passwordRequiredItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            passwordRequiredItem.setFont(get_fontPropBoldLarge());
        }

        return passwordRequiredItem;
    }

    public Spacer get_passwordSpacer2() {
        if (passwordSpacer2 == null) {
            passwordSpacer2 = new Spacer(1000, 1);
            passwordSpacer2.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return passwordSpacer2;
    }

    public StringItem get_updatingContactsTitle() {
        if (updatingContactsTitle == null) {
            updatingContactsTitle = new StringItem(null, "Updating Contacts...");
            updatingContactsTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            updatingContactsTitle.setFont(get_fontPropBoldLarge());
        }

        return updatingContactsTitle;
    }

    public Spacer get_updateSpacer1() {
        if (updateSpacer1 == null) {
            updateSpacer1 = new Spacer(1000, 1);
        }

        return updateSpacer1;
    }

    public ImageItem get_updateImageItem() {
        if (updateImageItem == null) {
            updateImageItem = new ImageItem(null, get_hourglassImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return updateImageItem;
    }

    public Spacer get_updateSpacer2() {
        if (updateSpacer2 == null) {
            updateSpacer2 = new Spacer(1000, 1);
        }

        return updateSpacer2;
    }

    public Gauge get_updateGauge() {
        if (updateGauge == null) {
            // Its label is the first text shown until the worker posts progress.
            updateGauge = new Gauge("Downloading Configuration...", false, 100, 0);
            updateGauge.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return updateGauge;
    }

    public StringItem get_updateStatusItem() {
        if (updateStatusItem == null) {
            updateStatusItem = new StringItem(null, "");
            updateStatusItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return updateStatusItem;
    }

    public Spacer get_updateSpacer3() {
        if (updateSpacer3 == null) {
            updateSpacer3 = new Spacer(1000, 1);
        }

        return updateSpacer3;
    }

    public Form get_readContactsForm() {
        if (readContactsForm == null) {
            // Items in order: title, spacer, hourglass, spacer, gauge, spacer, status text.
            readContactsForm = new Form(null, new Item[]{get_readFolderTitle(), get_readSpacer1(), get_readImageItem(), get_readSpacer2(), get_readGauge(), get_readSpacer3(), get_readStatusItem()});

            ((Displayable) readContactsForm).addCommand(get_cancelCommand());
            ((Displayable) readContactsForm).setCommandListener(this);

            get_readGauge().setPreferredSize((readContactsForm.getWidth() * 9) / 10, -1);
        }

        // Listener and thread are replaced on every call, so each folder read is a new run.
        syncEngine.setListener(new ProgressDisplay(get_readGauge(), get_readStatusItem()));

        try {
            taskThread = new TaskThread(get_ReadContactsTask(), readContactsForm, this);
        } catch (Exception exception) {
        }

        return readContactsForm;
    }

    public void delete_readContactsForm() {
        if (readContactsForm != null) {
            readContactsForm.deleteAll();
            readFolderTitle = null;
            readSpacer1 = null;
            readImageItem = null;
            readSpacer2 = null;
            readGauge = null;
            readSpacer3 = null;
            readStatusItem = null;
        }

        readContactsForm = null;
    }

    public StringItem get_readFolderTitle() {
        if (readFolderTitle == null) {
            readFolderTitle = new StringItem(null, "Reading Folder...");
            readFolderTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            readFolderTitle.setFont(get_fontPropBoldLarge());
        }

        return readFolderTitle;
    }

    public Spacer get_readSpacer1() {
        if (readSpacer1 == null) {
            readSpacer1 = new Spacer(1000, 1);
        }

        return readSpacer1;
    }

    public ImageItem get_readImageItem() {
        if (readImageItem == null) {
            readImageItem = new ImageItem(null, get_hourglassImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return readImageItem;
    }

    public Spacer get_readSpacer2() {
        if (readSpacer2 == null) {
            readSpacer2 = new Spacer(1000, 1);
        }

        return readSpacer2;
    }

    public Gauge get_readGauge() {
        if (readGauge == null) {
            readGauge = new Gauge(null, false, 100, 0);
            readGauge.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return readGauge;
    }

    public StringItem get_readStatusItem() {
        if (readStatusItem == null) {
            readStatusItem = new StringItem(null, "progress");
            readStatusItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        }

        return readStatusItem;
    }

    public Spacer get_readSpacer3() {
        if (readSpacer3 == null) {
            readSpacer3 = new Spacer(1000, 1);
        }

        return readSpacer3;
    }

    public Form get_deviceCapsForm() {
        if (deviceCapsForm == null) {
            // Filled once from system properties, the application descriptor, ErrorLog and runtime
            // memory figures.
            deviceCapsForm = new Form(null, new Item[]{get_deviceInfoTitle(), get_deviceInfoSpacer()});
            ((Displayable) deviceCapsForm).addCommand(get_backCommand());
            ((Displayable) deviceCapsForm).setCommandListener(this);

            StringItem item = new StringItem("CLDC Version: ", System.getProperty("microedition.configuration"));
            deviceCapsForm.append(item);
            item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_LEFT);
            item.setFont(Font.getDefaultFont());

            item = new StringItem("MIDP Version: ", System.getProperty("microedition.profiles"));
            deviceCapsForm.append(item);

            // getAppProperty returns null when the descriptor has no Device entry, leaving the
            // item without text.
            item = new StringItem("Device: ", getAppProperty("Device"));
            deviceCapsForm.append(item);

            int freeSize = ErrorLog.getAvailableSize();

            item = new StringItem("RMS free bytes: ", String.valueOf(freeSize));
            deviceCapsForm.append(item);

            // Total memory is read before the collection below, free memory after it.
            long totalMemory = Runtime.getRuntime().totalMemory();

            item = new StringItem("JVM total memory: ", String.valueOf(totalMemory));
            deviceCapsForm.append(item);

            // Garbage collection and a yield come before the free-memory reading so it reflects
            // freed objects.
            System.gc();
            Thread.yield();

            long freeMemory = Runtime.getRuntime().freeMemory();

            item = new StringItem("JVM free memory: ", String.valueOf(freeMemory));
            deviceCapsForm.append(item);
        }

        return deviceCapsForm;
    }

    public void delete_deviceCapsForm() {
        deviceCapsForm.deleteAll();
        deviceCapsForm = null;
    }

    public Form get_contactsListForm() {
        if (contactsListForm == null) {
            // Items include the contact popup at position 2 and the search box at position 4.
            contactsListForm = new Form(null, new Item[]{get_contactsListTitle(), get_contactsSpacer1(), get_contactChoice(), get_contactsSpacer3(), get_searchBox(), get_contactsSpacer2(), get_searchOptionChoice(), get_contactsSpacer4(), get_statsItem(), get_contactsSpacer5(), get_contactsHelpItem()});

            ((Displayable) contactsListForm).addCommand(get_displayCommand());
            ((Displayable) contactsListForm).addCommand(get_foldersCommand());
            ((Displayable) contactsListForm).setCommandListener(this);
        }

        // The header shows the path of the session's selected folder.
        get_contactsListTitle().setText("Folder: " + settings.getSelectedFolder().path);
        // Each visit starts with an empty search and the stored search option.
        get_searchBox().setString("");
        get_searchOptionChoice().setSelectedIndex(settings.searchOption, true);

        // Rows are rebuilt from contactIds, which the read task must have loaded.
        get_contactChoice().deleteAll();

        // After trimToSize in the read task, capacity equals the number of ids; 57 contacts give
        // contactMax 20 and "20 of 57 displayed.", while 8 give "8 of 8 displayed.".
        int max = contactIds.capacity();
        int contactMax = (max > KContactsToDisplay) ? KContactsToDisplay : max;

        for (int i = 0; i < contactMax; i++) {
            get_contactChoice().append((String) contactsById.get(contactIds.elementAt(i)), null);
            // Rows start as an identity mapping: row i opens contactIds position i until a search
            // changes it.
            contactIndexes[i] = i;
        }

        // A new listener per visit, given the same contactIndexes array so its filtering changes
        // what Display opens.
        searchListener = new ContactSearchListener(contactsById, contactIds, get_searchBox(), get_contactChoice(), contactsListForm, get_displayCommand(), this, contactIndexes, get_searchOptionChoice());
        contactsListForm.setItemStateListener(searchListener);

        get_statsItem().setText(contactMax + " of " + max + " displayed.");

        return contactsListForm;
    }

    public void delete_contactsListForm() {
        if (contactsListForm != null) {
            contactsListForm.deleteAll();
            contactsListTitle = null;
            contactsSpacer1 = null;
            searchBox = null;
            contactsSpacer2 = null;
            contactChoice = null;
            contactsSpacer3 = null;
            statsItem = null;
            contactsSpacer4 = null;
            searchOptionChoice = null;
            contactsSpacer5 = null;
            contactsHelpItem = null;
        }

        contactsListForm = null;
    }

    public StringItem get_contactsListTitle() {
        if (contactsListTitle == null) {
            contactsListTitle = new StringItem(null, "contact list name");
            contactsListTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            contactsListTitle.setFont(get_fontPropBoldLarge());
        }

        return contactsListTitle;
    }

    public TextField get_searchBox() {
        if (searchBox == null) {
            searchBox = new TextField("Search box:", null, 60, TextField.INITIAL_CAPS_WORD);
        }

        return searchBox;
    }

    public ChoiceGroup get_contactChoice() {
        if (contactChoice == null) {
            // Starts empty; get_contactsListForm appends the rows.
            contactChoice = new ChoiceGroup("Contact:", Choice.POPUP, new String[0], new Image[0]);
            contactChoice.setSelectedFlags(new boolean[0]);
            // Wrap off keeps each name on one line.
            contactChoice.setFitPolicy(Choice.TEXT_WRAP_OFF);
        }

        return contactChoice;
    }

    public Spacer get_contactsSpacer1() {
        if (contactsSpacer1 == null) {
            contactsSpacer1 = new Spacer(1000, 1);
        }

        return contactsSpacer1;
    }

    public Spacer get_contactsSpacer2() {
        if (contactsSpacer2 == null) {
            contactsSpacer2 = new Spacer(1000, 1);
        }

        return contactsSpacer2;
    }

    public Spacer get_loginSpacer() {
        if (loginSpacer == null) {
            loginSpacer = new Spacer(1000, 1);
        }

        return loginSpacer;
    }

    public StringItem get_loginHelpItem() {
        if (loginHelpItem == null) {
            loginHelpItem = new StringItem("Help:", "Type in your Plaxo login details.\nTo register with plaxo, please visit\nhttp://www.plaxo.com\n");
            loginHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return loginHelpItem;
    }

    public Form get_listFoldersForm() {
        if (listFoldersForm == null) {
            // Items in order: title, spacer, folder choice, spacer, help.
            listFoldersForm = new Form(null, new Item[]{get_plaxoFoldersTitle(), get_listFoldersSpacer1(), get_availableFoldersChoice(), get_listFoldersSpacer2(), get_listFoldersHelpItem()});
            ((Displayable) listFoldersForm).addCommand(get_okCommand());
            ((Displayable) listFoldersForm).addCommand(get_cancelCommand());
            ((Displayable) listFoldersForm).setCommandListener(this);
        }

        return listFoldersForm;
    }

    public void delete_listFoldersForm() {
        if (listFoldersForm != null) {
            listFoldersForm.deleteAll();
            plaxoFoldersTitle = null;
            listFoldersSpacer1 = null;
            availableFoldersChoice = null;
            listFoldersSpacer2 = null;
            listFoldersHelpItem = null;
        }

        listFoldersForm = null;
    }

    public StringItem get_plaxoFoldersTitle() {
        if (plaxoFoldersTitle == null) {
            plaxoFoldersTitle = new StringItem(null, "Plaxo folders:");
            plaxoFoldersTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            plaxoFoldersTitle.setFont(get_fontPropBoldLarge());
        }

        return plaxoFoldersTitle;
    }

    public Spacer get_listFoldersSpacer1() {
        if (listFoldersSpacer1 == null) {
            listFoldersSpacer1 = new Spacer(1000, 1);
        }

        return listFoldersSpacer1;
    }

    public ChoiceGroup get_availableFoldersChoice() {
        if (availableFoldersChoice == null) {
            // Filled by the login task with one row per entry of the folders array.
            availableFoldersChoice = new ChoiceGroup("Available folders:", Choice.MULTIPLE, new String[0], new Image[0]);
            availableFoldersChoice.setSelectedFlags(new boolean[0]);
            availableFoldersChoice.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
        }

        return availableFoldersChoice;
    }

    public Spacer get_listFoldersSpacer2() {
        if (listFoldersSpacer2 == null) {
            listFoldersSpacer2 = new Spacer(1000, 1);
        }

        return listFoldersSpacer2;
    }

    public StringItem get_listFoldersHelpItem() {
        if (listFoldersHelpItem == null) {
            listFoldersHelpItem = new StringItem("Help:", "Select one or several plaxo folders to be kept in sync between plaxo servers and this mobile device, then press [OK].");
            listFoldersHelpItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_BOTTOM);
            listFoldersHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return listFoldersHelpItem;
    }

    public Form get_mainForm() {
        if (mainForm == null) {
            // Items in order: title, spacer, command popup, spacer, help, spacer, status line.
            mainForm = new Form(null, new Item[]{get_mainTitleItem(), get_mainSpacer1(), get_commandChoice(), get_mainSpacer2(), get_mainHelpItem(), get_mainSpacer3(), get_mainStatusItem()});

            ((Displayable) mainForm).addCommand(get_exitCommand());
            ((Displayable) mainForm).addCommand(get_okCommand());
            ((Displayable) mainForm).setCommandListener(this);

            // Suggest the next logical operation unless one was requested already
            int index = indexForMain;

            // Only when no entry was requested does the form choose one from the sync state; later
            // checks override earlier ones, so a missing account name wins, then resumable sync
            // records, then a zero change count, then expiry; an expired session with a zero
            // change count suggests slow sync.
            if (indexForMain == KMenuViewContacts) {
                if (settings.isExpired()) {
                    index = KMenuFastSync;
                }

                if (settings.changeCount == 0) {
                    index = KMenuSlowSync;
                }

                if (RecordStoreManager.probe()) {
                    index = KMenuFastSync;
                }

                if (!settings.hasAccountName()) {
                    index = KMenuLoginDetails;
                }
            }

            // Used once: the next build chooses from state again unless a task sets it.
            indexForMain = KMenuViewContacts;

            get_commandChoice().setSelectedIndex(index, true);

            String version = null;

            // The status line names the edition from the single-letter tier; any other letter
            // leaves it blank.
            switch (settings.tier) {
                case 'A':
                    version = "Ad-ware version.";
                    break;

                case 'B':
                    version = "Beta version";
                    break;

                case 'C':
                    version = "Registered version";
                    break;

                case 'D':
                    version = "Demo version";
                    break;

                default:
                    break;
            }

            get_mainStatusItem().setText(version);

            // Relay built with this form, the OK command and this handler.
            commandRelay = new CommandRelay(mainForm, get_okCommand(), this);
            mainForm.setItemStateListener(commandRelay);
        }

        return mainForm;
    }

    public void delete_mainForm() {
        if (mainForm != null) {
            mainForm.deleteAll();
            mainTitleItem = null;
            mainSpacer1 = null;
            commandChoice = null;
            mainSpacer2 = null;
            mainHelpItem = null;
            mainSpacer3 = null;
            mainStatusItem = null;
        }

        mainForm = null;
    }

    public StringItem get_mainTitleItem() {
        if (mainTitleItem == null) {
            mainTitleItem = new StringItem(null, "Main menu");
            mainTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            mainTitleItem.setFont(get_fontPropBoldLarge());
        }

        return mainTitleItem;
    }

    public Spacer get_mainSpacer1() {
        if (mainSpacer1 == null) {
            mainSpacer1 = new Spacer(1000, 1);
        }

        return mainSpacer1;
    }

    public ChoiceGroup get_commandChoice() {
        if (commandChoice == null) {
            // Entry order matches the KMenu constants, from view contacts at 0 to exit at 8.
            commandChoice = new ChoiceGroup("Command:", Choice.POPUP, new String[]{"View contacts", "Fast sync new contacts", "Slow sync all contacts", "Choose Plaxo folders", "Update login details", "Update settings", "Get latest version", "About", "Exit"}, new Image[]{null, null, null, null, null, null, null, null, null});
            commandChoice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
            commandChoice.setSelectedFlags(new boolean[]{true, false, false, false, false, false, false, false, false});
            commandChoice.setFitPolicy(Choice.TEXT_WRAP_ON);

            // With resumable sync records present, the fast-sync entry is relabelled to resume.
            if (RecordStoreManager.probe()) {
                commandChoice.set(1, "Resume synchronization", null);
            }
        }

        return commandChoice;
    }

    public Spacer get_mainSpacer2() {
        if (mainSpacer2 == null) {
            mainSpacer2 = new Spacer(1000, 1);
        }

        return mainSpacer2;
    }

    public StringItem get_mainHelpItem() {
        if (mainHelpItem == null) {
            mainHelpItem = new StringItem("Help:", "Use drop-down menu above to perform one of the following actions:\n1. View current contacts\n2. Sync new or all contacts (Fast or Slow sync)\n3. Choose which Plaxo folders to download\n4. Update your Plaxo login details\n5. Update settings for braveRen\n6. Update application with latest version\n7. Display braveren version\nDefault command depends on the status of settings, synchronization, etc. Program suggests next logical operation.");
            mainHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return mainHelpItem;
    }

    public StringItem get_configTitleItem() {
        if (configTitleItem == null) {
            configTitleItem = new StringItem(null, "Configuration:");
            configTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            configTitleItem.setFont(get_fontPropBoldLarge());
        }

        return configTitleItem;
    }

    public Spacer get_configSpacer() {
        if (configSpacer == null) {
            configSpacer = new Spacer(1000, 1);
        }

        return configSpacer;
    }

    public Form get_aboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form(null, new Item[]{get_aboutTitleItem(), get_aboutSpacer1(), get_aboutLogoItem(), get_aboutSpacer2(), get_aboutTextItem(), get_aboutSloganItem()});
            ((Displayable) aboutForm).addCommand(get_backCommand());
            ((Displayable) aboutForm).addCommand(get_sysInfoCommand());
            ((Displayable) aboutForm).setCommandListener(this);
        }

        return aboutForm;
    }

    public void delete_aboutForm() {
        if (aboutForm != null) {
            aboutForm.deleteAll();
            aboutTitleItem = null;
            aboutSpacer1 = null;
            aboutLogoItem = null;
            aboutSpacer2 = null;
            aboutTextItem = null;
        }

        aboutForm = null;
    }

    public StringItem get_aboutTitleItem() {
        if (aboutTitleItem == null) {
            aboutTitleItem = new StringItem(null, "About braveRen");
            aboutTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            aboutTitleItem.setFont(get_fontPropBoldLarge());
        }

        return aboutTitleItem;
    }

    public Spacer get_aboutSpacer1() {
        if (aboutSpacer1 == null) {
            aboutSpacer1 = new Spacer(1000, 1);
        }

        return aboutSpacer1;
    }

    public ImageItem get_aboutLogoItem() {
        if (aboutLogoItem == null) {
            aboutLogoItem = new ImageItem(null, get_logoImg(), Item.LAYOUT_2 | Item.LAYOUT_CENTER, null);
        }

        return aboutLogoItem;
    }

    public Spacer get_aboutSpacer2() {
        if (aboutSpacer2 == null) {
            aboutSpacer2 = new Spacer(1000, 1);
        }

        return aboutSpacer2;
    }

    public StringItem get_aboutTextItem() {
        if (aboutTextItem == null) {
            aboutTextItem = new StringItem("", "\nBraveRen is a mobile client application for Plaxo web-enabled contacts storage service.\nVisit http://www.plaxo.com for more information.\n\nCopyright (C) 2008 vendor.example.\nVisit http://lookup.vendor.example for more information.");
            aboutTextItem.setFont(get_fontSystemNormalSmall());
            // The label carries the session's file version.
            aboutTextItem.setLabel("BraveRen v" + settings.fileVersion.toString());
        }

        return aboutTextItem;
    }

    public Form get_foldersListForm() {
        if (foldersListForm == null) {
            foldersListForm = new Form(null, new Item[]{get_foldersTitleItem(), get_foldersSpacer1(), get_folderChoice(), get_foldersSpacer2(), get_foldersHelpItem()});
            ((Displayable) foldersListForm).addCommand(get_okCommand());
            ((Displayable) foldersListForm).addCommand(get_mainCommand());
            ((Displayable) foldersListForm).setCommandListener(this);
        }

        // The relay is rebuilt on every call, even when the form is cached.
        commandRelay = new CommandRelay(foldersListForm, get_okCommand(), this);
        foldersListForm.setItemStateListener(commandRelay);

        // Rows are rebuilt from settings.folders on each call, in vector order, so row i is folder
        // i for setSelectedIndex.
        get_folderChoice().deleteAll();

        Vector foldersList;

        if ((foldersList = settings.folders) != null) {
            if (foldersList.size() > 0) {
                Enumeration folderEnumeration = foldersList.elements();

                while (folderEnumeration.hasMoreElements()) {
                    get_folderChoice().append(new String(((Folder) folderEnumeration.nextElement()).path), null);
                }
            }

            // An out-of-range view index falls back to 0; an index of 5 with three folders becomes
            // 0.
            if (settings.viewFolderIndex >= foldersList.size()) {
                settings.viewFolderIndex = 0;
            }

            // With no folders nothing is selected, and OK then leads to the empty-folder alert.
            if (foldersList.size() > 0) {
                get_folderChoice().setSelectedIndex(settings.viewFolderIndex, true);
            }
        }

        return foldersListForm;
    }

    public void delete_foldersListForm() {
        if (foldersListForm != null) {
            foldersListForm.deleteAll();
            foldersTitleItem = null;
            foldersSpacer1 = null;
            folderChoice = null;
            foldersSpacer2 = null;
            foldersHelpItem = null;
        }

        foldersListForm = null;
    }

    public StringItem get_foldersTitleItem() {
        if (foldersTitleItem == null) {
            foldersTitleItem = new StringItem(null, "Plaxo folders");
            foldersTitleItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            foldersTitleItem.setFont(get_fontPropBoldLarge());
        }

        return foldersTitleItem;
    }

    public Spacer get_foldersSpacer1() {
        if (foldersSpacer1 == null) {
            foldersSpacer1 = new Spacer(1000, 1);
        }

        return foldersSpacer1;
    }

    public ChoiceGroup get_folderChoice() {
        if (folderChoice == null) {
            folderChoice = new ChoiceGroup("Folder:", Choice.POPUP, new String[0], new Image[0]);
            folderChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
            folderChoice.setSelectedFlags(new boolean[0]);
            folderChoice.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
        }

        return folderChoice;
    }

    public Spacer get_foldersSpacer2() {
        if (foldersSpacer2 == null) {
            foldersSpacer2 = new Spacer(1000, 1);
        }

        return foldersSpacer2;
    }

    public StringItem get_foldersHelpItem() {
        if (foldersHelpItem == null) {
            foldersHelpItem = new StringItem("Help:", "Select Plaxo folder from the drop-down list above and press [OK] to view Contacts, or [Main menu] to exit and return to Main menu. ");
            foldersHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return foldersHelpItem;
    }

    public Spacer get_contactsSpacer3() {
        if (contactsSpacer3 == null) {
            contactsSpacer3 = new Spacer(1000, 1);
        }

        return contactsSpacer3;
    }

    public StringItem get_statsItem() {
        if (statsItem == null) {
            statsItem = new StringItem(null, "stats");
            statsItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            statsItem.setFont(get_fontSystemNormalSmall());
        }

        return statsItem;
    }

    public Spacer get_contactsSpacer4() {
        if (contactsSpacer4 == null) {
            contactsSpacer4 = new Spacer(1000, 1);
        }

        return contactsSpacer4;
    }

    public StringItem get_contactsHelpItem() {
        if (contactsHelpItem == null) {
            contactsHelpItem = new StringItem("Help: ", "Type part of first or last name in the Search Box, then select a contact from the drop-down list.\n\nNote that only first 20 contacts which satisfy the search criteria will be displayed.\nRestrict the criteria to narrow down the search results.");
            contactsHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return contactsHelpItem;
    }

    public Alert get_foldersEmptyAlert() {
        if (foldersEmptyAlert == null) {
            foldersEmptyAlert = new Alert(null, "ERROR: Folder is empty.", get_alertImg(), AlertType.ERROR);

            foldersEmptyAlert.addCommand(get_backCommand());
            foldersEmptyAlert.setCommandListener(this);
            foldersEmptyAlert.setTimeout(Alert.FOREVER);
        }

        return foldersEmptyAlert;
    }

    public void delete_foldersEmptyAlert() {
        foldersEmptyAlert = null;
    }

    public ChoiceGroup get_searchOptionChoice() {
        if (searchOptionChoice == null) {
            // The selected position is stored as settings.searchOption.
            searchOptionChoice = new ChoiceGroup("Search option:", Choice.POPUP, new String[]{"Begins with", "Contains", "Ends with"}, new Image[]{null, null, null});
            searchOptionChoice.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
            searchOptionChoice.setSelectedFlags(new boolean[]{false, false, false});
            searchOptionChoice.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
        }

        return searchOptionChoice;
    }

    public Spacer get_contactsSpacer5() {
        if (contactsSpacer5 == null) {
            contactsSpacer5 = new Spacer(1000, 1);
        }

        return contactsSpacer5;
    }

    public ChoiceGroup get_displayAsChoice() {
        if (displayAsChoice == null) {
            // Index 0 or 1 is stored as the display style.
            displayAsChoice = new ChoiceGroup("Display name as:", Choice.EXCLUSIVE, new String[]{"First (Middle) Last", "Last, First (Middle)"}, new Image[]{null, null});
            displayAsChoice.setSelectedFlags(new boolean[]{false, false});
            displayAsChoice.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
        }

        return displayAsChoice;
    }

    public Alert get_slowSyncAlert() {
        if (slowSyncAlert == null) {
            // Offers Back to the menu or OK to view the folder list anyway.
            slowSyncAlert = new Alert(null, "Please perform slow (full) synchronization.", get_alertImg(), AlertType.WARNING);

            slowSyncAlert.addCommand(get_backCommand());
            slowSyncAlert.addCommand(get_okCommand());
            slowSyncAlert.setCommandListener(this);
            slowSyncAlert.setTimeout(Alert.FOREVER);
        }

        return slowSyncAlert;
    }

    public void delete_slowSyncAlert() {
        slowSyncAlert = null;
    }

    public Spacer get_mainSpacer3() {
        if (mainSpacer3 == null) {
            mainSpacer3 = new Spacer(1000, 1);
        }

        return mainSpacer3;
    }

    public StringItem get_mainStatusItem() {
        if (mainStatusItem == null) {
            // Null text until get_mainForm sets the edition line.
            mainStatusItem = new StringItem(null, null);
            mainStatusItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            mainStatusItem.setFont(get_fontSystemBoldMedium());
        }

        return mainStatusItem;
    }

    public Ticker get_cancelTicker() {
        if (cancelTicker == null) {
            cancelTicker = new Ticker("*** CANCELING... PLEASE WAIT ***");
        }

        return cancelTicker;
    }

    public Ticker get_pleaseWaitTicker() {
        if (pleaseWaitTicker == null) {
            pleaseWaitTicker = new Ticker("*** PLEASE WAIT ***");
        }

        return pleaseWaitTicker;
    }

    public Command get_sysInfoCommand() {
        if (sysInfoCommand == null) {
            // Type 1 is Command.SCREEN.
            sysInfoCommand = new Command("Device Info", "Device Information", 1, 1);
        }

        return sysInfoCommand;
    }

    public StringItem get_deviceInfoTitle() {
        if (deviceInfoTitle == null) {
            deviceInfoTitle = new StringItem(null, "Device Information");
            deviceInfoTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            deviceInfoTitle.setFont(get_fontSystemBoldLarge());
        }

        return deviceInfoTitle;
    }

    public Spacer get_deviceInfoSpacer() {
        if (deviceInfoSpacer == null) {
            deviceInfoSpacer = new Spacer(1000, 1);
        }

        return deviceInfoSpacer;
    }

    public Command get_clearCommand() {
        if (clearCommand == null) {
            // Type 1 is Command.SCREEN.
            clearCommand = new Command("Clear Errors", 1, 1);
        }

        return clearCommand;
    }

    public Alert get_gwMessageAlert() {
        if (gwMessageAlert == null) {
            // The placeholder text is replaced by settings.notes on every call.
            gwMessageAlert = new Alert(null, "<Enter Text>", get_alertImg(), AlertType.INFO);

            gwMessageAlert.addCommand(get_okCommand());
            gwMessageAlert.setCommandListener(this);
            ((Displayable) gwMessageAlert).setTicker(get_infoTicker());
            gwMessageAlert.setTimeout(Alert.FOREVER);
        }

        gwMessageAlert.setString(settings.notes);

        return gwMessageAlert;
    }

    public Ticker get_infoTicker() {
        if (infoTicker == null) {
            infoTicker = new Ticker("*** INFORMATION ***");
        }

        return infoTicker;
    }

    public Command get_mainCommand() {
        if (mainCommand == null) {
            // Type 2 is Command.BACK.
            mainCommand = new Command("Main menu", 2, 1);
        }

        return mainCommand;
    }

    public StringItem get_aboutSloganItem() {
        if (aboutSloganItem == null) {
            aboutSloganItem = new StringItem(null, "your contacts. always with you. always up to date.");
            aboutSloganItem.setLayout(Item.LAYOUT_CENTER);
            aboutSloganItem.setFont(get_fontPropBoldSmall());
        }

        return aboutSloganItem;
    }

    public StringItem get_welcomeSloganItem() {
        if (welcomeSloganItem == null) {
            welcomeSloganItem = new StringItem(null, "your contacts. always with you. always up to date.");
            welcomeSloganItem.setLayout(Item.LAYOUT_CENTER);
            welcomeSloganItem.setFont(get_fontPropBoldSmall());
        }

        return welcomeSloganItem;
    }

    public Spacer get_welcomeSpacer() {
        if (welcomeSpacer == null) {
            welcomeSpacer = new Spacer(1000, 1);
        }

        return welcomeSpacer;
    }

    public Font get_fontSystemBoldSmall() {
        if (boldSmallFont == null) {
            boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }

        return boldSmallFont;
    }

    public Font get_fontPropBoldSmall() {
        if (propBoldSmallFont == null) {
            propBoldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }

        return propBoldSmallFont;
    }

    public Font get_fontPropBoldMedium() {
        if (propBoldMediumFont == null) {
            propBoldMediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }

        return propBoldMediumFont;
    }

    public Form get_editBeforeCallForm() {
        if (editBeforeCallForm == null) {
            editBeforeCallForm = new Form(null, new Item[]{get_editCallTitle(), get_editCallSpacer1(), get_phoneField(), get_editCallSpacer2(), get_editCallHelpItem()});
            ((Displayable) editBeforeCallForm).addCommand(get_dialCommand());
            ((Displayable) editBeforeCallForm).addCommand(get_cancelCommand());
            ((Displayable) editBeforeCallForm).setCommandListener(this);
        }

        return editBeforeCallForm;
    }

    public void delete_editBeforeCallForm() {
        editCallTitle = null;
        editCallSpacer1 = null;
        phoneField = null;
        editCallSpacer2 = null;
        editCallHelpItem = null;
    }

    public StringItem get_editCallTitle() {
        if (editCallTitle == null) {
            editCallTitle = new StringItem(null, "Edit number before dial");
            editCallTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            editCallTitle.setFont(get_fontPropBoldLarge());
        }

        return editCallTitle;
    }

    public Spacer get_editCallSpacer1() {
        if (editCallSpacer1 == null) {
            editCallSpacer1 = new Spacer(1000, 1);
        }

        return editCallSpacer1;
    }

    public TextField get_phoneField() {
        if (phoneField == null) {
            // Free text up to 120 characters, filled from the card item text before the form is
            // shown.
            phoneField = new TextField("Phone number:", null, 120, TextField.ANY);
            phoneField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
        }

        return phoneField;
    }

    public Command get_dialCommand() {
        if (dialCommand == null) {
            dialCommand = new Command("Dial", Command.OK, 1);
        }

        return dialCommand;
    }

    public Spacer get_editCallSpacer2() {
        if (editCallSpacer2 == null) {
            editCallSpacer2 = new Spacer(1000, 1);
        }

        return editCallSpacer2;
    }

    public StringItem get_editCallHelpItem() {
        if (editCallHelpItem == null) {
            editCallHelpItem = new StringItem("Help:", "Please adjust the phone number as you see fit for the call and press [Dial] command.");
            editCallHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return editCallHelpItem;
    }

    public Form get_editBeforeUpdateForm() {
        if (editBeforeUpdateForm == null) {
            editBeforeUpdateForm = new Form(null, new Item[]{get_editUrlTitle(), get_editUrlSpacer1(), get_urlField(), get_editUrlSpacer2(), get_editUrlHelpItem()});
            ((Displayable) editBeforeUpdateForm).addCommand(get_cancelCommand());
            ((Displayable) editBeforeUpdateForm).addCommand(get_updateCommand());
            ((Displayable) editBeforeUpdateForm).setCommandListener(this);
        }

        return editBeforeUpdateForm;
    }

    public void delete_editBeforeUpdateForm() {
        editUrlTitle = null;
        editUrlSpacer1 = null;
        urlField = null;
        editUrlSpacer2 = null;
        editUrlHelpItem = null;
    }

    public StringItem get_editUrlTitle() {
        if (editUrlTitle == null) {
            editUrlTitle = new StringItem(null, "Edit URL before update");
            editUrlTitle.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
            editUrlTitle.setFont(get_fontPropBoldLarge());
        }

        return editUrlTitle;
    }

    public Spacer get_editUrlSpacer1() {
        if (editUrlSpacer1 == null) {
            editUrlSpacer1 = new Spacer(1000, 1);
        }

        return editUrlSpacer1;
    }

    public TextField get_urlField() {
        if (urlField == null) {
            urlField = new TextField("Update URL:", null, 120, TextField.URL);
            urlField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
            // Prefilled from ClientInfo.updatePath when the field is created.
            urlField.setString(clientInfo.updatePath);
        }

        return urlField;
    }

    public Spacer get_editUrlSpacer2() {
        if (editUrlSpacer2 == null) {
            editUrlSpacer2 = new Spacer(1000, 1);
        }

        return editUrlSpacer2;
    }

    public StringItem get_editUrlHelpItem() {
        if (editUrlHelpItem == null) {
            editUrlHelpItem = new StringItem("Help:", "Please correct URL (if necessary) and press the [Update] button. The application will exit, download and install the latest version.");
            editUrlHelpItem.setFont(get_fontSystemNormalSmall());
        }

        return editUrlHelpItem;
    }

    public Command get_updateCommand() {
        if (updateCommand == null) {
            updateCommand = new Command("Update", Command.OK, 1);
        }

        return updateCommand;
    }

    public ChoiceGroup get_savePasswordChoice() {
        if (savePasswordChoice == null) {
            // A single option, read as index 0 for the save-password setting.
            savePasswordChoice = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"Save password"}, new Image[]{null});
            savePasswordChoice.setSelectedFlags(new boolean[]{false});
        }

        return savePasswordChoice;
    }

    /* startApp
     *
     * called each time application starts up and
     * after it is resumed from suspended state
     */
    public void startApp() {
        // Check if the application is already running
        if (!started) {
            // The first start runs startUp, which sets started.
            startUp();
        } else {
            // A later startApp follows pauseApp, so the user is told the program was interrupted;
            // Back from the alert leads to the main menu.
            getDisplay().setCurrent(get_interruptedAlert());
        }
    }

    /* pauseApp
     *
     * invoked after application becomes paused i.e. switched into
     * background.
     */
    public void pauseApp() {
        // Pausing calls beginSync and blocks until the thread it returns has finished.
        runnerThread = syncEngine.beginSync();

        // wait for the sync thread to shut down
        try {
            // An interrupt ends the wait early without an error.
            runnerThread.join();
        } catch (InterruptedException exception) {
        }
    }

    /* destroyApp
     *
     * Called before the Java Application Manager terminates the MIDlet.
     *
     * param: unconditional 'true' if MIDlet should be destroyed
     */
    public void destroyApp(boolean unconditional) {
        // Same hand-off as pauseApp, but only yields once instead of joining before dropping the
        // references.
        runnerThread = syncEngine.beginSync();
        Thread.yield();

        // Nulls the shared references once the hand-off has been requested.
        settings = null;
        clientInfo = null;
        syncEngine = null;
    }

    public SyncTask get_sleepFor5SecondsTask() {
        if (sleepTask == null) {
            // Keeps the welcome screen up for about five seconds: ten sleeps of 500 ms.
            sleepTask = new SyncTask("sleepFor5SecondsTask");

            sleepTask.setWorker(new Worker() {

                // Set by isFinished and checked after each 500 ms sleep.
                private boolean finished = false;

                public final void execute() throws Exception {
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(500);

                        // A stop is noticed at most 500 ms after isFinished is called and surfaces
                        // as CancelledException.
                        if (finished) {
                            throw new CancelledException();
                        }
                    }
                }

                public final boolean isFinished() {
                    // Calling isFinished flags the worker to stop and returns true.
                    finished = true;

                    return finished;
                }
            });
        }

        return sleepTask;
    }

    public SyncTask get_initDeviceTask() {
        if (initDeviceTask == null) {
            // Checks the device and loads the configuration, failing unless the engine ends up
            // connected.
            initDeviceTask = new SyncTask("initDeviceTask");
            initDeviceTask.setWorker(new Worker() {

                public final void execute() throws Exception {
                    try {
                        syncEngine.endSync();
                        // Reads the listener installed by get_initScreenForm, which must be set
                        // before the thread starts.
                        ProgressDisplay progress = syncEngine.listener;

                        // Do necessary checks
                        progress.setStatus("Checking device capabilities...");
                        // Shows the device label with the gauge at 0 of 100.
                        progress.setLabelProgress(clientInfo.device, 0, 100);
                        syncEngine.checkDevice();
                        progress.setStatus("Reading configuration...");

                        // fullSync runs as the configuration-reading step.
                        syncEngine.fullSync();

                        // Without a connection the task fails with UserException(9000, 100), which
                        // commandAction receives as a failure from the start-up form.
                        if (!syncEngine.isConnected()) {
                            throw new UserException(9000, (short) 100);
                        }
                    } catch (Exception exception) {
                        // The message is kept for the failure alerts and the exception rethrown so
                        // the thread reports failure.
                        lastError = exception.getMessage();
                        throw exception;
                    } finally {
                        // The listener is dropped whether the task succeeds or fails, so later
                        // engine progress does not touch this form's items.
                        syncEngine.setListener((ProgressDisplay) null);
                    }
                }

                public final boolean isFinished() {
                    // isFinished calls the engine's beginSync and reports the worker as not
                    // finished.
                    syncEngine.beginSync();
                    return false;
                }
            });
        }

        return initDeviceTask;
    }

    public SyncTask get_plaxoLoginTask() {
        if (plaxoLoginTask == null) {
            // Fetches configuration, logs in and lists folders, moving indexForMain along at each
            // step so a failure leaves the menu on the step to retry.
            plaxoLoginTask = new SyncTask("plaxoLoginTask");
            plaxoLoginTask.setWorker(new Worker() {

                public final void execute() throws Exception {
                    try {
                        syncEngine.endSync();

                        ProgressDisplay progress = syncEngine.listener;
                        progress.setStatus("Downloading configuration...");
                        progress.setProgress(0, 200);

                        // Set to settings first, so a failure while flushing pending data sends
                        // the user to settings.
                        indexForMain = KMenuSettings;

                        try {
                            // flushPending runs before the login steps.
                            syncEngine.flushPending();
                        } catch (GatewayException exception) {
                            // A 403 status suggests updating the application
                            if (exception.statusCode == 403) {
                                indexForMain = KMenuUpdate;
                            }

                            throw exception;
                        }

                        progress.setPercent(20);
                        progress.setStatus("Logging in to Plaxo...");

                        // From here a failure suggests updating the login details.
                        indexForMain = KMenuLoginDetails;

                        syncEngine.commitSync();

                        progress.setPercent(30);

                        syncEngine.sync();
                        progress.setPercent(40);

                        progress.setStatus("Getting Plaxo Folders...");

                        // Failures while fetching folders suggest choosing folders.
                        indexForMain = KMenuChooseFolder;

                        folders = syncEngine.fetchItems();

                        // Now update the list of folders
                        progress.setPercent(50);
                        progress.setStatus("Updating Plaxo Folders...");
                        // The choice is cleared before refilling, so a rerun does not duplicate
                        // folder rows.
                        get_availableFoldersChoice().deleteAll();

                        // Previously saved folders are used to keep earlier choices ticked.
                        Vector oldFolders = settings.folders;
                        int itemNumber;

                        if ((itemNumber = folders.length) > 0) {
                            // Spreads 40 percent over the folders with integer division: 3 folders
                            // give 13 each, so 63, 76, 89, then 90; with more than 40 folders the
                            // step is 0 and the gauge stays at 50 until the jump to 90.
                            int workPercentage = 40 / itemNumber;

                            for (int i = 0; i < itemNumber; i++) {
                                get_availableFoldersChoice().append(folders[i].path, null);

                                // If previously chosen, set as selected
                                if (null != oldFolders) {
                                    // Compares this folder with each saved folder through isSameAs
                                    // and stops at the first match.
                                    Enumeration enumeration = oldFolders.elements();

                                    while (enumeration.hasMoreElements()) {
                                        Folder folder = (Folder) enumeration.nextElement();

                                        if (folder.isSameAs(folders[i])) {
                                            get_availableFoldersChoice().setSelectedIndex(i, true);

                                            break;
                                        }
                                    }
                                }

                                progress.setPercent(50 + ((i + 1) * workPercentage));
                            }
                        }

                        progress.setPercent(90);

                        // Finish this session
                        indexForMain = KMenuSettings;
                        // A failure while closing the session points back to settings.
                        syncEngine.finishSession();

                        progress.setPercent(100);
                        // Success leaves view contacts as the suggestion for the next main menu.
                        indexForMain = KMenuViewContacts;
                    } catch (Exception exception) {
                        lastError = exception.getMessage();
                        throw exception;
                    } finally {
                        // The listener is dropped on success and failure alike.
                        syncEngine.setListener((ProgressDisplay) null);
                    }
                }

                public final boolean isFinished() {
                    syncEngine.beginSync();
                    return false;
                }
            });
        }

        return plaxoLoginTask;
    }

    public SyncTask get_plaxoSyncTask() {
        if (syncTask == null) {
            // Syncs each selected folder in turn, resuming from saved progress when an earlier run
            // was interrupted.
            syncTask = new SyncTask("plaxoSyncTask");

            syncTask.setWorker(new Worker() {

                public final void execute() throws Exception {
                    try {
                        syncEngine.endSync();

                        ProgressDisplay progress = syncEngine.listener;
                        // Folder index to start from; 0 unless resuming.
                        int startPos = 0;
                        progress.setStatus("Preparing to sync...");
                        progress.setProgress(0, 100);

                        // A failure while flushing pending data suggests settings, or the update
                        // entry on a 403 status.
                        indexForMain = KMenuSettings;

                        try {
                            syncEngine.flushPending();
                        } catch (GatewayException exception) {
                            // A 403 status suggests updating the application
                            if (exception.statusCode == 403) {
                                indexForMain = KMenuUpdate;
                            }

                            throw exception;
                        }

                        progress.setPercent(33);

                        indexForMain = KMenuLoginDetails;

                        // If a previous sync was interrupted, we have to determine where to resume
                        boolean resume;

                        // loadRecords reports whether resume data exists; without it, a new run
                        // first calls commitSync and finishSession.
                        if (!(resume = RecordStoreManager.loadRecords())) {
                            syncEngine.commitSync();
                            syncEngine.finishSession();
                        }

                        progress.setPercent(66);
                        indexForMain = KMenuViewContacts;

                        Vector folderList;

                        // No folder list at all fails with a suggestion to choose folders; an
                        // empty list fails below with a different code.
                        if ((folderList = settings.folders) == null) {
                            indexForMain = KMenuChooseFolder;
                            throw new UserException(9003, (short) 404);
                        }

                        int folderCount;

                        if ((folderCount = folderList.size()) == 0) {
                            throw new UserException(9001, (short) 404);
                        }

                        if (resume) {
                            // Resume restores the folder index from values[0] and the change count
                            // from values[2].
                            RecordStoreManager.readRecords();

                            startPos = RecordStoreManager.values[0];

                            // Also restore change count
                            settings.changeCount = RecordStoreManager.values[2];
                        }

                        progress.setPercent(100);

                        // A run interrupted at index 2 of 4 folders restarts at folder 2 and syncs
                        // folders 2 and 3.
                        for (int i = startPos; i < folderCount; i++) {
                            // Selects the folder the engine syncs next.
                            settings.setSelectedIndex(i);

                            if (!resume) {
                                // Before each folder of a fresh run the index and change count are
                                // saved, with 0 in the middle slot, so an interruption can resume
                                // from this folder.
                                RecordStoreManager.saveValues(i, 0, settings.changeCount);
                            }

                            String header;

                            // A change count of 0 labels the run as slow sync, any other count as
                            // fast sync.
                            if (settings.changeCount == 0) {
                                if (!resume) {
                                    progress.setStatus("Requesting slow sync...");
                                } else {
                                    progress.setStatus("Resuming slow sync...");
                                }

                                header = "Slow sync: ";
                            } else {
                                if (!resume) {
                                    progress.setStatus("Requesting fast sync...");
                                } else {
                                    progress.setStatus("Resuming fast sync...");
                                }

                                header = "Fast sync: ";
                            }

                            progress.setLabelProgress(header + settings.getSelectedFolder().path, 0, 100);

                            // Try the sync; if the server demands it, retry with a slow sync
                            try {
                                // resume is true only for the first folder after an interrupted
                                // run.
                                syncEngine.downloadChanges(resume);

                                progress.setPercent(50);

                                syncEngine.uploadChanges(resume);

                                progress.setPercent(100);
                            } catch (SyncException exception) {
                                // Any other status code fails the task; 420 and 412 fall back to a
                                // full download and upload of this folder.
                                if (exception.statusCode != 420 && exception.statusCode != 412) {
                                    throw exception;
                                }

                                progress.setStatus("Slow sync required...");
                                progress.setLabelProgress("Slow sync: " + settings.getSelectedFolder().path, 10, 100);

                                // Next request will be slow sync
                                syncEngine.setSyncEnabled(true);

                                // The retry runs with resume false, whatever the first attempt
                                // used.
                                syncEngine.downloadChanges(false);

                                progress.setPercent(75);

                                syncEngine.uploadChanges(false);
                            }

                            // Only the first folder of a resumed run resumes.
                            resume = false;
                        }

                        String text = "Finalizing sync...";
                        progress.setProgress(0, 100);
                        progress.setStatus(text);

                        // performSync runs once, after the last folder.
                        syncEngine.performSync();

                        progress.setPercent(100);
                        progress.setPercent(100);
                    } catch (RuntimeException exception) {
                        // toString keeps the exception class name, which still says something when
                        // a runtime exception has no message.
                        lastError = exception.toString();
                        throw exception;
                    } catch (Exception exception) {
                        lastError = exception.getMessage();
                        throw exception;
                    } catch (Throwable exception) {
                        lastError = exception.getMessage();
                        throw (Exception) exception;
                    } finally {
                        syncEngine.setListener((ProgressDisplay) null);
                    }
                }

                public final boolean isFinished() {
                    syncEngine.beginSync();
                    return false;
                }
            });
        }

        return syncTask;
    }

    public SyncTask get_ReadContactsTask() {
        if (readContactsTask == null) {
            // Loads the contact ids and names of the selected folder for the list and card
            // screens.
            readContactsTask = new SyncTask("ReadContactsTask");

            readContactsTask.setWorker(new Worker() {

                public final void execute() throws Exception {
                    try {
                        syncEngine.endSync();
                        ProgressDisplay progress = syncEngine.listener;
                        progress.setStatus("Reading contacts...");
                        progress.setProgress(0, 200);

                        // Retrieve contact list for the newly selected folder
                        contactIds = syncEngine.loadContacts();
                        // Names come from the engine's sortedContacts after loadContacts has run.
                        contactsById = syncEngine.sortedContacts;
                        // Trimmed so contactIds.capacity() equals its size, which
                        // get_contactsListForm reads as the contact count.
                        contactIds.trimToSize();

                        progress.setPercent(100);
                    } catch (Exception exception) {
                        lastError = exception.getMessage();
                        throw exception;
                    } finally {
                        syncEngine.setListener((ProgressDisplay) null);
                    }
                }

                public final boolean isFinished() {
                    syncEngine.beginSync();
                    return false;
                }
            });
        }

        return readContactsTask;
    }

    public void checkTerminateThreadRunner() {
        // Only a live thread is stopped; a finished or missing one is left alone and taskThread
        // keeps its value.
        if ((null != taskThread) && taskThread.isAlive()) {
            // Asks the TaskThread to stop; the yield lets it react before the join below.
            taskThread.stop();
            Thread.yield();

            try {
                // Waits for the underlying thread to finish; any error during the wait is ignored.
                taskThread.thread.join();
            } catch (Exception exception) {
            }

            // Cleared so the next start needs a getter to build a new thread.
            taskThread = null;
        }
    }
}
