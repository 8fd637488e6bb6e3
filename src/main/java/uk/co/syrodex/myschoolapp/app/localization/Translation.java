/*
 * Holds every user-facing text of the app for one language, as a plain object that Gson fills from
 * JSON. Each private field carries a @SerializedName key and an English initializer. Gson builds
 * the object through the implicit no-argument constructor, so those defaults are set first and
 * only keys present in the payload replace them. Callers read the texts through getters that
 * return the field as it stands. languageCode is the one field with a setter and the one field
 * without a default. The class does no lookup, formatting or checking of its own.
 */
package uk.co.syrodex.myschoolapp.app.localization;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and Gson calls it before
 * reading any key. That call is what lets the field initializers act as fallbacks. If only a
 * constructor with parameters existed, Gson would allocate the object without running
 * initializers, and every key missing from the payload would leave its field null instead of
 * English.
 */
public class Translation {

    /**
     * Starts as null and stays null until the payload carries language_code or setLanguageCode is
     * called, so code that compares or shows it must allow for null. A default Gson instance also
     * leaves a null field out when it writes this object back to JSON.
     */
    @SerializedName("language_code")
    private String languageCode;
    /**
     * Gson matches the annotation value against the JSON key, not the field name, so a field may
     * be renamed freely while the key must stay spelled exactly as the payload sends it. For
     * example, the payload {"about":"À propos"} replaces this default, while an empty object {}
     * leaves "About" in place.
     */
    @SerializedName("about")
    private String about = "About";
    /**
     * A key that is present but explicitly null, such as "absence_error_message": null, is not
     * treated like a missing key. Gson writes null over the English default, and this getter then
     * returns null.
     */
    @SerializedName("absence_error_message")
    private String absenceErrorMessage = "There was an error sending the request. Make sure all fields are completed, and try again. If the problem persists, contact your school directly using the details on the contact page of this app.";
    @SerializedName("absence_notification")
    private String absenceNotification = "Absence notification";
    @SerializedName("absence_success_message")
    private String absenceSuccessMessage = "Thank you for submitting an Absence Notification.";
    @SerializedName("accept_terms_description")
    private String acceptTermsDescription = "In order to use the app you must accept our terms and conditions";
    @SerializedName("access_restricted")
    private String accessRestricted = "Access to this school is restricted to authorised users only. Please enter the app password you have been issued by your school";
    /**
     * Here the Java name copies the JSON key, while most fields above use camel case. Both styles
     * work the same for Gson, because only the annotation value is matched. This field and the
     * next are read by Gson like every other field.
     */
    @SerializedName("access_restricted_email_verification")
    private String access_restricted_email_verification = "Your email address must be verified before using this app. Please click the link in the email we sent you. If you've not received the email in a few minutes, please check in your SPAM or Junk folders";
    @SerializedName("access_restricted_invited")
    private String access_restricted_invited = "Access to this school is enabled for invited users only.";
    @SerializedName("achievement")
    private String achievement = "Achievement";
    @SerializedName("add_another_child")
    private String addAnotherChild = "Add another child";
    @SerializedName("add_card")
    private String addCard = "Add card";
    @SerializedName("add_child")
    private String addChild = "Add child";
    @SerializedName("add_school")
    private String addSchool = "Add school";
    @SerializedName("add_to_basket")
    private String addToBasket = "Add to basket";
    @SerializedName("add_to_calendar")
    private String addToCalendar = "Add to my calendar";
    @SerializedName("alert")
    private String alert = "Alert";
    @SerializedName("all")
    private String all = "All";
    @SerializedName("attendance")
    private String attendance = "Attendance";
    /**
     * backToSchool and backToSelect have defaults that differ only in the case of
     * "Select"/"select", and they are bound to separate keys. A translation may word them
     * differently, and each screen picks one through its own getter.
     */
    @SerializedName("back_to_school")
    private String backToSchool = "Back to School select";
    @SerializedName("back_to_select")
    private String backToSelect = "Back to School Select";
    @SerializedName("basket")
    private String basket = "Basket";
    @SerializedName("buy_now")
    private String buyNow = "Buy Now";
    @SerializedName("calendar")
    private String calendar = "Calendar";
    @SerializedName("calendar_permission_rejected_message")
    private String calendarPermissionRejectedMessage = "You have rejected permission for this app to access your calendar to add events, you can change this in settings";
    @SerializedName("calendar_success_message")
    private String calendarSuccessMessage = "This event has been saved to your calendar";
    @SerializedName("cancel")
    private String cancel = "Cancel";
    @SerializedName("cant_find_school")
    private String cant_find_school = "Can't find your school?";
    @SerializedName("cant_find_school_message")
    private String cant_find_school_message = "We're sorry, it doesn't look like your school has signed up to mySchoolApp yet. If you feel having access to school information on this app would be useful to you and other parents, please contact the school to let them know that we'd be happy to offer a free trial.";
    @SerializedName("change_school")
    private String changeSchool = "Change School";
    @SerializedName("change_language")
    private String changeLanguage = "Change Language";
    @SerializedName("checkout_now")
    private String checkoutNow = "Checkout now";
    @SerializedName("choose_groups")
    private String chooseGroups = "Choose notification groups";
    /**
     * The key is "class", a reserved word in Java that cannot be a field name. The annotation maps
     * that key onto clazz, and getClazz is the way to read it.
     */
    @SerializedName("class")
    private String clazz = "Class/Form";
    @SerializedName("coming_up_text")
    private String comingUpText = "What's coming up";
    @SerializedName("confirm_email_address")
    private String confirmEmailAddress = "Confirm email address";
    @SerializedName("confirmation")
    private String confirmation = "Confirmation";
    @SerializedName("consent")
    private String consent = "Consent";
    @SerializedName("consent_for")
    private String consentFor = "I am granting consent for";
    @SerializedName("contact")
    private String contact = "Contact";
    @SerializedName("close")
    private String close = "Close";
    @SerializedName("contact_governors")
    private String contactGovernors = "Contact the school governors";
    @SerializedName("contact_school")
    private String contactSchool = "Contact the school";
    @SerializedName("continue_shopping")
    private String continueShopping = "Continue shopping";
    @SerializedName("create_pin")
    private String createPin = "Create password";
    /**
     * The key and field names with pin (create_pin, create_your_pin, enter_your_pin,
     * forgotten_pin, retype_pin, pin) all default to wording about a password. Only the displayed
     * text says password, so lookups must still use the pin names as written.
     */
    @SerializedName("create_your_pin")
    private String createYourPin = "Create your password";
    @SerializedName("current_language")
    private String currentLanguage = "Current language:";
    @SerializedName("date_of_return")
    private String dateOfReturn = "Expected date of return";
    @SerializedName("details_updated")
    private String detailsUpdated = "Your details have been updated succesfully";
    @SerializedName("documents")
    private String documents = "Documents";
    @SerializedName("donate")
    private String donate = "Donate";
    @SerializedName("done")
    private String done = "Done";
    @SerializedName("email")
    private String email = "Email";
    @SerializedName("email_addresses_dont_match")
    private String emailAddressesDontMatch = "Email addresses don't match";
    @SerializedName("email_error_message")
    private String emailErrorMessage = "Your device doesn't support emails";
    @SerializedName("enter")
    private String enter = "Enter";
    @SerializedName("enter_email")
    private String enterEmail = "Enter your email to reset your password";
    @SerializedName("enter_your_pin")
    private String enterYourPin = "Enter your password";
    @SerializedName("error_alert")
    private String errorAlert = "Error";
    @SerializedName("error_alert_message")
    private String errorAlertMessage = "There was an error sending the request, please try again later.";
    /**
     * Several defaults are stored in upper case: EVENT, INFORMATION, KEY DATES, MY CHILD, PAY NOW,
     * PDF LINK, WEB LINK and I AGREE. The case is part of the stored text and nothing here
     * converts it, so each translation has to supply its own casing.
     */
    @SerializedName("event_link")
    private String eventLink = "EVENT";
    @SerializedName("feedback")
    private String feedback = "Feedback";
    @SerializedName("fill_all_fields")
    private String fillAllFields = "Please fill out all fields";
    @SerializedName("finish")
    private String finish = "Finish";
    @SerializedName("first_date_absence")
    private String firstDateAbsence = "First date of absence";
    @SerializedName("first_name_child")
    private String firstNameChild = "First name of child";
    @SerializedName("forgotten_pin")
    private String forgottenPin = "Forgotten password";
    @SerializedName("grid_view")
    private String gridView = "Grid view";
    @SerializedName("home")
    private String home = "Home";
    /**
     * This default ends in a single ellipsis character, whereas justAMoment, loading and
     * choose_option use three full stops. The source must be compiled as UTF-8 for this character,
     * and the curly apostrophe in enter_email_reset, to reach the screen unchanged.
     */
    @SerializedName("hang_on")
    private String hangOn = "Hang on…";
    @SerializedName("i_agree")
    private String iAgree = "I AGREE";
    @SerializedName("image_gallery")
    private String imageGallery = "Image Gallery";
    @SerializedName("incorrect_password")
    private String incorrectPassword = "Incorrect password";
    @SerializedName("incorrect_password_message")
    private String incorrectPasswordMessage = "The password you entered is incorrect, please try again.";
    @SerializedName("information_button")
    private String informationButton = "INFORMATION";
    @SerializedName("i_accept_terms")
    private String iAcceptTerms = "I have reviewed and accept the Terms & Conditions and Privacy Policy";
    /**
     * Fields named with a lone lowercase i followed by a capital (iAgree, iAcceptTerms and this
     * one) have getters that keep that lowercase i after get. Callers must use getiAgree,
     * getiAcceptTerms and getiAcceptData exactly as spelled.
     */
    @SerializedName("i_accept_data")
    private String iAcceptData = "I accept the account(s) I subscribe to and Acme Apps Ltd can communicate with me via this app";
    @SerializedName("just_a_moment")
    private String justAMoment = "Just a moment...";
    @SerializedName("key_dates")
    private String keyDates = "Key Dates";
    @SerializedName("key_dates_button")
    private String keyDatesButton = "KEY DATES";
    /**
     * The JSON key here, "lates_news_text", is spelled differently from the field name. Gson reads
     * whatever the annotation says, so the payload must use that exact key for a translated value
     * to land in latestNewsText.
     */
    @SerializedName("lates_news_text")
    private String latestNewsText = "Latest News";
    @SerializedName("list_view")
    private String listView = "List view";
    @SerializedName("loading")
    private String loading = "Loading...";
    @SerializedName("local_childcare")
    private String localChildcare = "Local Childcare";
    @SerializedName("logout")
    private String logout = "Logout";
    @SerializedName("manage_cards")
    private String manageCards = "Manage cards";
    @SerializedName("menu")
    private String menu = "Menu";
    @SerializedName("messages")
    private String messages = "Messages";
    @SerializedName("my_account")
    private String myAccount = "My account";
    @SerializedName("my_child")
    private String myChild = "My child";
    @SerializedName("my_child_button")
    private String myChildButton = "MY CHILD";
    @SerializedName("must_accept_terms")
    private String mustAcceptTerms = "You must first accept the statements to continue";
    @SerializedName("new_card")
    private String newCard = "Checkout with a new card";
    @SerializedName("new_to_old")
    private String newToOld = "New-Old";
    @SerializedName("news")
    private String news = "News";
    @SerializedName("next")
    private String next = "Next";
    /**
     * need_email, need_contact and need_pin use the underscored key as their Java name, and so do
     * their getters (getNeed_email, getNeed_contact, getNeed_pin).
     */
    @SerializedName("need_email")
    private String need_email = "We need your email address to be able to identify you on subsequent logins, we also may need to send you important school information from time to time, this information will not be shared.";
    @SerializedName("need_contact")
    private String need_contact = "Your school may need to call you with vital school information from time to time, this information will not be shared. (this field is optional but we advise adding your number)";
    /**
     * The password rule in this text (at least 6 characters, with an upper case letter, a lower
     * case letter and a numeral) is repeated in password_change_required and
     * failed_password_validation. This class only stores the wording and enforces nothing.
     * Changing the rule therefore means editing all three defaults and every translation served
     * for those keys.
     */
    @SerializedName("need_pin")
    private String need_pin = "This is to keep your account secure and limit certain features to protect the app from improper use. Your password must contain at least 6 characters comprised of at least: 1 upper case letter, 1 lower case letter and 1 numeral";
    @SerializedName("no_match_pin")
    private String noMatchPin = "The password doesn't match, please try again";
    @SerializedName("no_school_found")
    private String noSchoolFound = "Could not find the school with this ID";
    @SerializedName("notifications")
    private String notifications = "Notifications";
    @SerializedName("not_accepted_before_message")
    private String notAcceptedBeforeMessage = "To continue you must first accept the terms and conditions";
    @SerializedName("ok")
    private String ok = "OK";
    @SerializedName("open_in_maps")
    private String openInMaps = "Open in Maps";
    /**
     * Like currentLanguage, saleTotal, viewing and consent_status, this default ends in a colon
     * with no trailing space. Any space before the value shown after it must come from the code
     * that joins the two strings.
     */
    @SerializedName("order_number_prefix")
    private String orderNumberPrefix = "Your order number is:";
    /**
     * The English text matches incorrectPasswordMessage, but it is bound to its own key,
     * password_error. A payload can therefore translate the two differently, and a screen gets one
     * or the other depending on which getter it calls.
     */
    @SerializedName("password_error")
    private String passwordError = "The password you entered is incorrect, please try again.";
    @SerializedName("pay_now")
    private String payNow = "PAY NOW";
    @SerializedName("pdf_link")
    private String pdfLink = "PDF LINK";
    @SerializedName("phone")
    private String phone = "Phone";
    @SerializedName("pin")
    private String pin = "Password";
    @SerializedName("pin_email_message")
    private String pinEmailMessage = "A Password reset link will be emailed to you. If you don't receive an email within 30 mins please check your SPAM folder.";
    @SerializedName("pin_success_message")
    private String pinSuccessMessage = "Password success Message";
    @SerializedName("please_select_school")
    private String pleaseSelectSchool = "Please select a school";
    @SerializedName("purchase_history")
    private String purchaseHistory = "Purchase history";
    @SerializedName("purchasing_for")
    private String purchasingFor = "I am purchasing this for";
    @SerializedName("push_groups_success_message")
    private String pushGroupsSuccessMessage = "Group Memberships successfully saved";
    @SerializedName("reason_for_absence")
    private String reasonForAbsence = "Reason for absence";
    @SerializedName("report_absence")
    private String reportAbsence = "Report Absence";
    @SerializedName("register")
    private String register = "Register";
    @SerializedName("retry")
    private String retry = "Retry";
    @SerializedName("retype_pin")
    private String retypePin = "Re-type password";
    @SerializedName("sale_total")
    private String saleTotal = "Total:";
    @SerializedName("save")
    private String save = "Save";
    @SerializedName("school_added_message")
    private String schoolAddedMessage = "School added successfully";
    @SerializedName("school_pass_incorrect")
    private String schoolPassIncorrect = "Password incorrect or Expired - Make sure you are entering the password your school supplied to you, if you have further issues, please contact your school.";
    @SerializedName("schools")
    private String schools = "Schools";
    @SerializedName("select_action")
    private String selectAction = "Select Action";
    @SerializedName("select_card")
    private String selectCard = "Select a card from below";
    @SerializedName("select_child")
    private String selectChild = "Select Child";
    @SerializedName("send")
    private String send = "Send";
    @SerializedName("settings")
    private String settings = "Settings";
    @SerializedName("shop")
    private String shop = "Shop";
    @SerializedName("sign_in")
    private String sign_in = "Sign In";
    @SerializedName("sort")
    private String sort = "Sort";
    @SerializedName("staff_contacts")
    private String staffContacts = "Staff contacts";
    /**
     * success and successAlert both default to "Success" under different keys. successMessage, two
     * fields further on, is a third, separate text.
     */
    @SerializedName("success")
    private String success = "Success";
    @SerializedName("success_alert")
    private String successAlert = "Success";
    @SerializedName("success_message")
    private String successMessage = "Success Message";
    @SerializedName("surname")
    private String surname = "Surname";
    @SerializedName("take_note")
    private String takeNote = "Take note of your order number - you will also receive an email confirmation shortly";
    @SerializedName("teacher")
    private String teacher = "Teacher";
    @SerializedName("total_payable")
    private String totalPayable = "Total Payable";
    @SerializedName("update_details")
    private String updateDetails = "Update details";
    @SerializedName("useful_links")
    private String usefulLinks = "Useful Links";
    /**
     * The "(all in lowercase)" in this label and in your_email_address is only a prompt to the
     * user. Nothing in this class lowercases or checks an address.
     */
    @SerializedName("user_email")
    private String userEmail = "User email (all in lowercase)";
    /**
     * userName, your_name and forename are three keys that all default to "Forename". A payload
     * may fill any of them independently, so the three getters can return different text for the
     * same language.
     */
    @SerializedName("user_name")
    private String userName = "Forename";
    @SerializedName("user_tel")
    private String userTel = "User tel";
    @SerializedName("viewing")
    private String viewing = "Viewing:";
    @SerializedName("visitor")
    private String visitor = "Visitor";
    @SerializedName("volunteer")
    private String volunteer = "Volunteer";
    @SerializedName("web_link")
    private String webLink = "WEB LINK";
    @SerializedName("website")
    private String website = "Website";
    @SerializedName("year")
    private String year = "Year";
    @SerializedName("year_group")
    private String yearGroup = "Year group";
    @SerializedName("your_contact_number")
    private String your_contact_number = "Your contact number";
    @SerializedName("your_email_address")
    private String your_email_address = "Your email address (in lowercase)";
    @SerializedName("your_name")
    private String your_name = "Forename";
    @SerializedName("name_of_child")
    private String name_of_child = "Name of child";
    @SerializedName("require_more_information")
    private String require_more_information = "If you require more information or wish to discuss this further, please contact the school.";
    @SerializedName("consent_status")
    private String consent_status = "Consent Status:";
    @SerializedName("open_web_link")
    private String open_web_link = "Open Web Link";
    @SerializedName("enter_pin_access")
    private String enter_pin_access = "Enter your password to access this area";
    @SerializedName("password_change_required")
    private String password_change_required = "You are required to change your password as part of our improved security measures. Your password must contain at least 6 characters comprised of at least 1 upper case letter, 1 lower case letter and 1 numeral";
    @SerializedName("old_password")
    private String old_password = "Old Password";
    @SerializedName("new_password")
    private String new_password = "New Password";
    @SerializedName("confirm_new_password")
    private String confirm_new_password = "Confirm New Password";
    @SerializedName("passwords_dont_match")
    private String passwords_dont_match = "The passwords entered don't match";
    @SerializedName("failed_password_validation")
    private String failed_password_validation = "Your password must contain at least 6 characters comprised of at least 1 upper case letter, 1 lower case letter and 1 numeral";
    /**
     * This default contains a curly apostrophe rather than a straight one, so it relies on the
     * same UTF-8 source encoding as hangOn.
     */
    @SerializedName("enter_email_reset")
    private String enter_email_reset = "If you’ve forgotten your old pin, we can trigger a password update by entering your email below. This will enable you to update to our latest security features.";
    @SerializedName("update_notification_groups")
    private String update_notification_groups = "Please check your notification preferences to ensure you are subscribed to the correct groups.";
    @SerializedName("not_now")
    private String not_now = "Not now";
    @SerializedName("view")
    private String view = "View";
    @SerializedName("select_user_type")
    private String select_user_type = "Select user type";
    @SerializedName("choose_option")
    private String choose_option = "Choose Option...";
    @SerializedName("enter_pin_request")
    private String enter_pin_request = "Enter your password to send request";
    @SerializedName("forename")
    private String forename = "Forename";
    @SerializedName("warning")
    private String warning = "Warning";

    /**
     * Every getter returns the field itself with no fallback logic. A value Gson read, including
     * null for an explicit JSON null, comes back unchanged, and the English default is seen only
     * when the key was missing.
     */
    public String getWarning() {
        return warning;
    }

    public String getCant_find_school() {
        return cant_find_school;
    }

    public String getCant_find_school_message() {
        return cant_find_school_message;
    }

    public String getConsent_status() {
        return consent_status;
    }

    public String getName_of_child() {
        return name_of_child;
    }

    public String getRequire_more_information() {
        return require_more_information;
    }

    /**
     * Returns null for an object whose payload had no language_code and on which setLanguageCode
     * was never called.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Replaces whatever Gson read from language_code. Passing null puts the field back in the
     * state it has when the key is missing. No other field can be changed through a method.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * The getters follow no particular order and do not match the field order. Searching by field
     * name is the reliable way to find the accessor for a given key.
     */
    public String getAbout() {
        return about;
    }

    public String getAbsenceErrorMessage() {
        return absenceErrorMessage;
    }

    public String getAbsenceNotification() {
        return absenceNotification;
    }

    public String getAbsenceSuccessMessage() {
        return absenceSuccessMessage;
    }

    public String getAccessRestricted() {
        return accessRestricted;
    }

    public String getAchievement() {
        return achievement;
    }

    public String getAddAnotherChild() {
        return addAnotherChild;
    }

    public String getAddCard() {
        return addCard;
    }

    public String getAddChild() {
        return addChild;
    }

    public String getAddSchool() {
        return addSchool;
    }

    public String getAddToBasket() {
        return addToBasket;
    }

    public String getAddToCalendar() {
        return addToCalendar;
    }

    public String getAlert() {
        return alert;
    }

    public String getAll() {
        return all;
    }

    public String getAttendance() {
        return attendance;
    }

    public String getBackToSchool() {
        return backToSchool;
    }

    public String getBackToSelect() {
        return backToSelect;
    }

    public String getBasket() {
        return basket;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarPermissionRejectedMessage() {
        return calendarPermissionRejectedMessage;
    }

    public String getCalendarSuccessMessage() {
        return calendarSuccessMessage;
    }

    public String getCancel() {
        return cancel;
    }

    public String getChangeLanguage() {
        return changeLanguage;
    }

    public String getChangeSchool() {
        return changeSchool;
    }

    public String getCheckoutNow() {
        return checkoutNow;
    }

    public String getChooseGroups() {
        return chooseGroups;
    }

    /**
     * Returns the text stored under the JSON key "class", with "Class/Form" as the English
     * fallback.
     */
    public String getClazz() {
        return clazz;
    }

    public String getComingUpText() {
        return comingUpText;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getConsent() {
        return consent;
    }

    public String getConsentFor() {
        return consentFor;
    }

    public String getContact() {
        return contact;
    }

    public String getContactGovernors() {
        return contactGovernors;
    }

    public String getContactSchool() {
        return contactSchool;
    }

    public String getContinueShopping() {
        return continueShopping;
    }

    public String getCreatePin() {
        return createPin;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getDateOfReturn() {
        return dateOfReturn;
    }

    public String getDetailsUpdated() {
        return detailsUpdated;
    }

    public String getDocuments() {
        return documents;
    }

    public String getDonate() {
        return donate;
    }

    public String getDone() {
        return done;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailAddressesDontMatch() {
        return emailAddressesDontMatch;
    }

    public String getEmailErrorMessage() {
        return emailErrorMessage;
    }

    public String getEnterEmail() {
        return enterEmail;
    }

    public String getEnterYourPin() {
        return enterYourPin;
    }

    public String getErrorAlert() {
        return errorAlert;
    }

    public String getErrorAlertMessage() {
        return errorAlertMessage;
    }

    public String getEventLink() {
        return eventLink;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFillAllFields() {
        return fillAllFields;
    }

    public String getFinish() {
        return finish;
    }

    public String getFirstDateAbsence() {
        return firstDateAbsence;
    }

    public String getFirstNameChild() {
        return firstNameChild;
    }

    public String getForgottenPin() {
        return forgottenPin;
    }

    public String getGridView() {
        return gridView;
    }

    public String getHome() {
        return home;
    }

    /**
     * The method name keeps the field's lowercase i after get, so a call written as getIAgree will
     * not compile.
     */
    public String getiAgree() {
        return iAgree;
    }

    public String getImageGallery() {
        return imageGallery;
    }

    public String getIncorrectPassword() {
        return incorrectPassword;
    }

    /**
     * Both this getter and getPasswordError default to the same sentence. Which one a caller uses
     * decides which JSON key's translation is shown.
     */
    public String getIncorrectPasswordMessage() {
        return incorrectPasswordMessage;
    }

    public String getInformationButton() {
        return informationButton;
    }

    public String getKeyDates() {
        return keyDates;
    }

    public String getKeyDatesButton() {
        return keyDatesButton;
    }

    public String getLatestNewsText() {
        return latestNewsText;
    }

    public String getListView() {
        return listView;
    }

    public String getLoading() {
        return loading;
    }

    public String getLocalChildcare() {
        return localChildcare;
    }

    public String getLogout() {
        return logout;
    }

    public String getManageCards() {
        return manageCards;
    }

    public String getMenu() {
        return menu;
    }

    public String getMessages() {
        return messages;
    }

    public String getMyAccount() {
        return myAccount;
    }

    public String getMyChild() {
        return myChild;
    }

    public String getMyChildButton() {
        return myChildButton;
    }

    public String getNewCard() {
        return newCard;
    }

    public String getNewToOld() {
        return newToOld;
    }

    public String getNews() {
        return news;
    }

    public String getNext() {
        return next;
    }

    public String getNoMatchPin() {
        return noMatchPin;
    }

    public String getNoSchoolFound() {
        return noSchoolFound;
    }

    public String getNotifications() {
        return notifications;
    }

    public String getOk() {
        return ok;
    }

    public String getOpenInMaps() {
        return openInMaps;
    }

    public String getOrderNumberPrefix() {
        return orderNumberPrefix;
    }

    /**
     * Reads the password_error key. See getIncorrectPasswordMessage for the text under
     * incorrect_password_message.
     */
    public String getPasswordError() {
        return passwordError;
    }

    public String getPayNow() {
        return payNow;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    public String getPhone() {
        return phone;
    }

    public String getPin() {
        return pin;
    }

    public String getPinEmailMessage() {
        return pinEmailMessage;
    }

    public String getPinSuccessMessage() {
        return pinSuccessMessage;
    }

    public String getPleaseSelectSchool() {
        return pleaseSelectSchool;
    }

    public String getPurchaseHistory() {
        return purchaseHistory;
    }

    public String getPurchasingFor() {
        return purchasingFor;
    }

    public String getPushGroupsSuccessMessage() {
        return pushGroupsSuccessMessage;
    }

    public String getReasonForAbsence() {
        return reasonForAbsence;
    }

    public String getReportAbsence() {
        return reportAbsence;
    }

    public String getRetry() {
        return retry;
    }

    public String getRetypePin() {
        return retypePin;
    }

    public String getSaleTotal() {
        return saleTotal;
    }

    public String getSave() {
        return save;
    }

    public String getSchoolAddedMessage() {
        return schoolAddedMessage;
    }

    public String getSchoolPassIncorrect() {
        return schoolPassIncorrect;
    }

    public String getSchools() {
        return schools;
    }

    public String getSelectAction() {
        return selectAction;
    }

    public String getSelectCard() {
        return selectCard;
    }

    public String getSelectChild() {
        return selectChild;
    }

    public String getSend() {
        return send;
    }

    public String getSettings() {
        return settings;
    }

    public String getShop() {
        return shop;
    }

    public String getSort() {
        return sort;
    }

    public String getStaffContacts() {
        return staffContacts;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Returns the success_alert text. getSuccess returns the separate success key, even though
     * both fall back to "Success".
     */
    public String getSuccessAlert() {
        return successAlert;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Reads the forename key. getUserName reads user_name and getYour_name reads your_name, and
     * all three fall back to "Forename".
     */
    public String getForename() {
        return forename;
    }

    public String getTakeNote() {
        return takeNote;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTotalPayable() {
        return totalPayable;
    }

    public String getUpdateDetails() {
        return updateDetails;
    }

    public String getUsefulLinks() {
        return usefulLinks;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getViewing() {
        return viewing;
    }

    public String getVolunteer() {
        return volunteer;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getWebsite() {
        return website;
    }

    public String getYear() {
        return year;
    }

    public String getYearGroup() {
        return yearGroup;
    }

    public String getJustAMoment() {
        return justAMoment;
    }

    public String getNotAcceptedBeforeMessage() {
        return notAcceptedBeforeMessage;
    }

    public String getAcceptTermsDescription() {
        return acceptTermsDescription;
    }

    public String getiAcceptTerms() {
        return iAcceptTerms;
    }

    public String getiAcceptData() {
        return iAcceptData;
    }

    public String getHangOn() {
        return hangOn;
    }

    public String getMustAcceptTerms() {
        return mustAcceptTerms;
    }

    public String getConfirmEmailAddress() {
        return confirmEmailAddress;
    }

    public String getClose() {
        return close;
    }

    public String getCreateYourPin() {
        return createYourPin;
    }

    public String getEnter() {
        return enter;
    }

    public String getNeed_email() {
        return need_email;
    }

    public String getNeed_contact() {
        return need_contact;
    }

    public String getNeed_pin() {
        return need_pin;
    }

    public String getRegister() {
        return register;
    }

    public String getSign_in() {
        return sign_in;
    }

    public String getVisitor() {
        return visitor;
    }

    /**
     * These getters keep the underscored field names after get, matching fields whose Java names
     * copy their JSON keys.
     */
    public String getYour_contact_number() {
        return your_contact_number;
    }

    public String getYour_email_address() {
        return your_email_address;
    }

    public String getYour_name() {
        return your_name;
    }

    public String getOpen_web_link() {
        return open_web_link;
    }

    public String getEnter_pin_access() {
        return enter_pin_access;
    }

    /**
     * From here the accessors use a get_ prefix in front of the underscored field name. No
     * camel-case alternatives exist for these fields, so callers must use these exact names.
     */
    public String get_enter_pin_request() {
        return enter_pin_request;
    }

    public String get_password_change_required() {
        return password_change_required;
    }

    public String get_old_password() {
        return old_password;
    }

    public String get_new_password() {
        return new_password;
    }

    public String get_confirm_new_password() {
        return confirm_new_password;
    }

    public String get_passwords_dont_match() {
        return passwords_dont_match;
    }

    public String get_failed_password_validation() {
        return failed_password_validation;
    }

    public String get_enter_email_reset() {
        return enter_email_reset;
    }

    /**
     * Unlike its neighbours, this accessor uses a camel-case name over an underscore-named field.
     * The JSON key it reflects is update_notification_groups.
     */
    public String getUpdateNotificationGroups() {
        return update_notification_groups;
    }

    public String getNotNow() {
        return not_now;
    }

    /**
     * Returns the field bound to the JSON key "view", whose English fallback is "View".
     */
    public String getViewS() {
        return view;
    }

    public String getSelectUserType() {
        return select_user_type;
    }

    /**
     * Falls back to "Choose Option...", which ends with three full stops rather than the single
     * ellipsis character used in hangOn.
     */
    public String getChoose_option() {
        return choose_option;
    }
}
