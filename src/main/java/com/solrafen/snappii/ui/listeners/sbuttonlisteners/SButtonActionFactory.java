/*
 * Builds the Executor that runs the action for a clicked control view. getListener first throttles
 * repeated clicks and logs the click. It then looks up the view's control in the app config and
 * walks a long chain of type checks in a fixed order, returning the listener built by the first
 * branch that matches. Each listener is built from the state the caller stored through the chained
 * setters: form value, parent view, buttons, key and requestor.
 * prepareFormValueForAdvancedListButton retargets the form value's data item for buttons inside an
 * advanced list, and AlertExecutor shows a message dialog when a search filter is not ready.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.UserActivitySender;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.config.controls.AddToContactsButton;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.ForgotPasswordButton;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.logger.Analytics;
import com.solrafen.snappii.logger.ContentViewEvent;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.ui.view.SImageInputView;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.STrackingButtonViewContract;
import com.solrafen.snappii.ui.view.SVideoInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.LogUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * One instance carries the click timestamp between calls, so the double-click throttle only works
 * when the same factory handles the repeated clicks. Callers configure it with the setters below
 * before calling getListener.
 */
public class SButtonActionFactory {

    /**
     * Read only by the ForgotPasswordButton branch, which hands it to ForgotPasswordListener.
     */
    private NewSnappiiRequestor requestor;

    /**
     * Passed on to the form listeners, written into the form value in invisible-form mode, and
     * used as the argument to ServerFilteredControl.isFilterReady.
     */
    private String key;

    /**
     * Raw list handed to ShareSubmit, CalculateButtonListener and MultichoiceClickListener. The
     * ShareButton branch throws when it is null.
     */
    private List buttons;

    /**
     * Holds the screen's current values and, when present, the data source item whose fields can
     * override a button's configured values. Only the final fallback branch checks it for null, so
     * the other branches that read it need it set before getListener is called.
     */
    private SFormValue formValue;

    /**
     * The container holding the button. Several branches choose their behaviour by its runtime
     * type: FormView, SAdvancedListView or InvalidateListener.
     */
    private View parentView;

    /**
     * Time in milliseconds of the last click that got past the throttle. It starts at 0 and is
     * only compared through Utils.canPreformSecondClick.
     */
    private long mLastClickTime = 0;

    /**
     * Retargets the value's data item when the form that the control opens is bound to a different
     * data source. The item is replaced with an empty child of the current item in the form's data
     * source. The value is changed in place and then returned. It needs value.getDatasourceItem()
     * to be non-null whenever the form has a data source action that resolves to a data source.
     */
    private SFormValue prepareFormValueForAdvancedListButton(Control control, SFormValue value) {
        Config config = SnappiiApplication.getConfig();
        String controlId = control.getControlId();
        // The control is fetched again by its id from the config, so the UniversalForm check
        // applies to the configured control for that id.
        Control formControl = SnappiiApplication.getConfig().getControlById(controlId);
        if (formControl instanceof UniversalForm) {
            FormAction dataSourceAction = ((UniversalForm) formControl).getDataSourceAction();
            if (dataSourceAction != null) {
                DataSource dataSourceById = config.getDataSourceById(dataSourceAction.getDataSourceId());
                // Replacement happens only when the ids differ. For example, if the item belongs
                // to data source 5 and the form's action targets 7, the item becomes an empty
                // child in 7. If the action also targets 5, the value is returned unchanged.
                // getDataSourceId returns a boxed number here, so intValue unboxes it.
                if (dataSourceById != null && dataSourceById.getId() != value.getDatasourceItem()
                        .getDataSourceId().intValue()) {
                    // Searches the target source's relationships for one whose child is the target
                    // source and whose parent is the item's current source.
                    Iterator it = dataSourceById.getRelationships().iterator();
                    boolean found = false;
                    Relationship relationship;
                    while (it.hasNext()) {
                        relationship = (Relationship) it.next();
                        // On a match the child is created from the current item and the loop stops
                        // at once, so only the first matching relationship is used.
                        if (relationship.getChildDataSourceId() == dataSourceById.getId() && relationship
                                .getParentDataSourceId() == value.getDatasourceItem()
                                .getDataSourceId()
                                .intValue()) {
                            value.setDatasourceItem(DatasourceItem
                                    .createEmptyChild(value.getDatasourceItem(),
                                            dataSourceById.getId()));
                            found = true;
                            break;
                        }
                    }
                    // When no relationship matches, the same empty child is still created. The
                    // item is therefore replaced whenever the data sources differ, whatever the
                    // relationships contain.
                    if (!found) {
                        value.setDatasourceItem(DatasourceItem
                                .createEmptyChild(value.getDatasourceItem(), dataSourceById.getId()));
                    }
                }
            }
        }
        // Returns the same object that was passed in, now possibly holding the new child item.
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns null when the click comes too soon after the last accepted one, so callers must
     * check for null before executing. Otherwise the first matching branch wins. A control that
     * satisfies several checks gets the listener of the earliest one, so moving a check changes
     * behaviour. The view must also be an android View, because it is cast to one for its context.
     */
    public Executor getListener(SView sView) {
        // A throttled click returns before anything else: the timestamp is not updated, no
        // activity or analytics event is sent, and no listener is built.
        if(!Utils.canPreformSecondClick(mLastClickTime)){
            return null;
        }
        // The timestamp is recorded before any lookup or branch work. A click whose branch later
        // throws still starts a new throttle window.
        mLastClickTime = System.currentTimeMillis();
        // The click is reported twice, once as user activity with the control id and once as an
        // analytics content-view event typed by the control's class name.
        UserActivitySender.sendActivity("ClickedTabNative", sView.getControlId());
        Control controlById = SnappiiApplication.getConfig().getControlById(sView.getControlId());
        String simpleName = controlById.getClass().getSimpleName();
        Analytics.logEvent(new ContentViewEvent().putContentType(simpleName));
        // Only the photo and drawing branches change this flag. It becomes true when their control
        // has a PDF frame, and the branch passes it to its DrawListener.
        boolean transparent = false;
        Timber.i("Action on control: %s", LogUtils.makeLogInfoForControl(controlById));

        Context context = ((View) sView).getContext();
        // Some checks below also match on the wrapped control: ReminderButton and
        // ServerFilteredControl.
        Control wrappedControl = controlById.getWrappedControl();

        FormView formView;
        // The subscription check comes before every type check. Any control that needs a
        // subscription gets NeedSubscriptionListener, whatever its type.
        if (Utils.needSubscription(controlById)) {
            return new NeedSubscriptionListener(controlById.getControlId());
        }
        // ShareSubmit needs the button list. Without it this branch throws
        // InvalidParameterException instead of returning a listener.
        if (controlById instanceof ShareButton) {
            if (this.buttons != null) {
                return new ShareSubmit((ShareButton) controlById, sView, this.formValue, this.buttons,
                        this.parentView);
            }
            throw new InvalidParameterException();
        } else if (controlById instanceof SelectContactButton) {
            return new SelectContactListener(context, controlById.getControlId());
        } else {
            // Without a data item, the contact is built from the values configured on the button.
            // With an item, each of the five fields is read from the item by its configured field
            // id instead.
            if (controlById instanceof AddToContactsButton) {
                AddToContactsButton addToContactsButton = (AddToContactsButton) controlById;
                if (this.formValue.getDatasourceItem() == null) {
                    return new AddToContactListener(context, addToContactsButton.getName(),
                            addToContactsButton
                                    .getAddress(), addToContactsButton.getPhone(),
                            addToContactsButton.getEmail(), addToContactsButton.getCompany());
                }
                // Company starts as an empty string. It is overwritten only when the company field
                // holds a value, matching the empty-string default used for the other four fields.
                String company = "";
                SValue nameValue = DataSourceUtils
                        .getValueFromDSByFiledId(this.formValue.getDatasourceItem(),
                                addToContactsButton
                                        .getNameFieldId());
                SValue addressValue = DataSourceUtils
                        .getValueFromDSByFiledId(this.formValue.getDatasourceItem(),
                                addToContactsButton
                                        .getAddressFieldId());
                SValue phoneValue = DataSourceUtils
                        .getValueFromDSByFiledId(this.formValue.getDatasourceItem(),
                                addToContactsButton
                                        .getPhoneFieldId());
                SValue emailValue = DataSourceUtils
                        .getValueFromDSByFiledId(this.formValue.getDatasourceItem(),
                                addToContactsButton
                                        .getEmailFieldId());
                SValue companyValue = DataSourceUtils
                        .getValueFromDSByFiledId(this.formValue.getDatasourceItem(),
                                addToContactsButton
                                        .getCompanyFieldId());
                // A field missing from the item gives an empty string instead of null. For
                // example, an item with a name but no phone produces a contact with that name and
                // phone "".
                String name = nameValue != null ? nameValue
                        .getTextValue() : "";
                String address = addressValue != null ? addressValue
                        .getTextValue() : "";
                String phone = phoneValue != null ? phoneValue
                        .getTextValue() : "";
                String email = emailValue != null ? emailValue
                        .getTextValue() : "";
                if (companyValue != null) {
                    company = companyValue.getTextValue();
                }
                return new AddToContactListener(context, name, address, phone,
                        email, company);
            } else if (controlById instanceof PostTwitterButton) {
                return new PostTwitterListener(context, (PostTwitterButton) controlById,
                        this.formValue);
            } else {
                // The configured address and text are the defaults. Each is replaced by the item's
                // field value only when its field id is not blank and the item holds a value under
                // that id. For example, a field id "mail" with a value in the item overrides the
                // configured address, while a blank id keeps the configured one.
                if (controlById instanceof EmailButton) {
                    EmailButton emailButton = (EmailButton) controlById;
                    String emailText = emailButton.getEmailText();
                    String emailAddress = emailButton.getEmailAddress();
                    String emailFieldId = emailButton.getEmailFieldId();
                    DatasourceItem datasourceItem = this.formValue.getDatasourceItem();
                    if (datasourceItem != null) {
                        if (StringUtils.isNotBlank(emailFieldId)
                                && datasourceItem.getValues().get(emailFieldId) != null) {
                            emailAddress = datasourceItem.getValues().get(emailFieldId)
                                    .getTextValue();
                        }
                        String emailTextFieldId = emailButton.getEmailTextFieldId();
                        if (StringUtils.isNotBlank(emailTextFieldId)
                                && datasourceItem.getValues().get(emailTextFieldId) != null) {
                            emailText = datasourceItem.getValues().get(emailTextFieldId)
                                    .getTextValue();
                        }
                    }
                    return new SendEmailListener(context, emailText, emailAddress);
                } else if (controlById instanceof PostFacebookButton) {
                    return new PostFacebookListener(context, (PostFacebookButton) controlById,
                            this.formValue);
                } else {
                    // Offers two sources for the photo to email, taking a new one or picking from
                    // the library, through one chooser.
                    if (controlById instanceof EmailPhotoButton) {
                        ChooseActionListener chooseActionListener = new ChooseActionListener(context);
                        chooseActionListener.add(new TakePhotoListener(context, controlById));
                        chooseActionListener
                                .add(new ChooseFromLibraryListener(context, controlById));
                        return chooseActionListener;
                    }
                    // The configured URL is used when there is no data item or when the field id
                    // is marked as not in use. Otherwise the item's field value is used, and the
                    // code falls back to the configured URL when that field has no value.
                    if (controlById instanceof PDFButton) {
                        PDFButton pDFButton = (PDFButton) controlById;
                        if (this.formValue.getDatasourceItem() == null || pDFButton.getFieldId()
                                .isDontUse()) {
                            return new PDFRunListener(context, pDFButton.getUrl(), sView);
                        }
                        SValue pdfFieldValue = DataSourceUtils.getValueFromDSByFiledId(
                                this.formValue.getDatasourceItem(), pDFButton.getFieldId().getId());
                        return new PDFRunListener(context,
                                pdfFieldValue != null ? pdfFieldValue.getTextValue()
                                        : pDFButton.getUrl(), sView);
                    } else if (controlById instanceof LoginButton) {
                        // The context is cast to Activity here and in the signup branch. These
                        // buttons therefore need a view whose context is an Activity.
                        return new LoginClickListener((Activity) context, (LoginButton) controlById,
                                this.parentView);
                    } else {
                        if (controlById instanceof SignupButton) {
                            return new SignupClickListener((Activity) context);
                        }
                        if (controlById instanceof LogoutButton) {
                            return new LogoutClickListener((LogoutButton) controlById, context);
                        }
                        if (controlById instanceof RemoveAccountButton) {
                            return new RemoveAccountButtonListener(context);
                        }
                        // Submit, reset and clear act on the parent view, so the parent must be
                        // the container whose inputs they operate on.
                        if (controlById instanceof SubmitButton) {
                            return new SubmitButtonListener((SubmitButton) controlById, this.parentView);
                        } else {
                            if (controlById instanceof ResetButton) {
                                return new ResetButtonListener(this.parentView);
                            }
                            if (controlById instanceof ClearButton) {
                                return new ClearButtonListener(this.parentView);
                            }
                            // Casts the clicked view to the tracking view contract. A
                            // TrackingButton must therefore be rendered by a view that implements
                            // it.
                            if (controlById instanceof TrackingButton) {
                                return new TrackingButtonListener(context, this.parentView,
                                        (STrackingButtonViewContract) sView,
                                        (TrackingButton) controlById);
                            }
                            if (controlById instanceof StopTrackingButton) {
                                return new StopTrackingButtonListener(
                                        (StopTrackingButton) controlById, context, this.parentView);
                            }
                            if (controlById instanceof ForgotPasswordButton) {
                                return new ForgotPasswordListener(sView, this.formValue, this.requestor);
                            }
                            // With a data item and a phone field id that is not blank, the number
                            // comes from that field. If the field is missing, the listener gets
                            // the literal text "Error" instead of a number. Otherwise the
                            // configured phone number is used.
                            if (controlById instanceof CallButton) {
                                DatasourceItem datasourceItem = this.formValue.getDatasourceItem();
                                if (datasourceItem != null && StringUtils.isNotBlank(
                                        ((CallButton) controlById).getPhoneFieldId())) {
                                    SValue phoneValue = DataSourceUtils
                                            .getValueFromDSByFiledId(datasourceItem,
                                                    ((CallButton) controlById)
                                                            .getPhoneFieldId());
                                    return new CallButtonClick(context,
                                            phoneValue != null ? phoneValue
                                                    .getTextValue() : "Error");
                                }
                                return new CallButtonClick(context,
                                        ((CallButton) controlById).getPhoneNumber());
                            } else if (controlById instanceof SendSMSButton) {
                                // Configured number and message are the defaults. Each is
                                // overridden from the data item only when its field id is
                                // non-empty, is not the "_dontuse_" marker, and is present as a
                                // key in the item's values.
                                SendSMSButton sendSMSButton = (SendSMSButton) controlById;
                                String phoneNumber = sendSMSButton.getPhoneNumber();
                                String messageText = sendSMSButton.getMessageText();
                                String messageTextFieldId = sendSMSButton.getMessageTextFieldId();
                                String phoneFieldId = sendSMSButton.getPhoneFieldId();
                                if (this.formValue.getDatasourceItem() != null) {
                                    if (StringUtils.isNotEmpty(phoneFieldId) && !"_dontuse_"
                                            .equals(phoneFieldId) && this.formValue
                                            .getDatasourceItem()
                                            .getValues()
                                            .containsKey(phoneFieldId)) {
                                        phoneNumber = this.formValue.getDatasourceItem()
                                                .getValues()
                                                .get(phoneFieldId).getTextValue();
                                    }
                                    if (StringUtils.isNotEmpty(messageTextFieldId) && !"_dontuse_"
                                            .equals(messageTextFieldId) && this.formValue
                                            .getDatasourceItem()
                                            .getValues()
                                            .containsKey(messageTextFieldId)) {
                                        messageText = this.formValue.getDatasourceItem()
                                                .getValues()
                                                .get(messageTextFieldId).getTextValue();
                                    }
                                }
                                return new SendSMSListener(context, phoneNumber, messageText);
                            } else if (controlById instanceof QRCodeButton) {
                                return new QrCodeButtonListener(context,
                                        (QRCodeButton) controlById);
                            } else {
                                // Only forms in invisible mode are handled here. A UniversalForm
                                // without that mode continues to the later checks, for example the
                                // final SFormButtonClick fallback.
                                if (controlById instanceof UniversalForm) {
                                    UniversalForm universalForm = (UniversalForm) controlById;
                                    if (universalForm.isUseInvisibleFormMode()) {
                                        // This is the factory's own formValue object, not a copy.
                                        // setKey and setParentControlId below change the stored
                                        // value that later getListener calls on this factory will
                                        // see.
                                        SFormValue sFormValue = this.formValue;
                                        sFormValue.setKey(this.key);
                                        View view = this.parentView;
                                        if (view instanceof SAdvancedListView) {
                                            sFormValue.setParentControlId(
                                                    ((SAdvancedListView) view).getControlId());
                                        }
                                        // The clicked view is cast to SViewProgressWrapper, so an
                                        // invisible-mode form button must be rendered by such a
                                        // view.
                                        InvisibleSubmitListener invisibleSubmitListener = new InvisibleSubmitListener(
                                                context, universalForm, sFormValue, getKey(),
                                                (SViewProgressWrapper) sView);
                                        View view2 = this.parentView;
                                        // When the parent can be invalidated, it is attached to
                                        // the listener so the submit can refresh the parent view.
                                        if (view2 instanceof InvalidateListener) {
                                            invisibleSubmitListener
                                                    .setInvalidateListener(
                                                            (InvalidateListener) view2);
                                        }
                                        return invisibleSubmitListener;
                                    }
                                }
                                if (controlById instanceof CalculateButton) {
                                    return new CalculateButtonListener(
                                            (CalculateButton) controlById, this.parentView,
                                            this.buttons, this.formValue);
                                }
                                if (controlById instanceof GetDirectionsButton) {
                                    return new GetDirectionsButtonListener(context, this.formValue,
                                            (GetDirectionsButton) controlById);
                                }
                                if (controlById instanceof SubscriptionButton) {
                                    return new SubscriptionButtonClick(
                                            (SubscriptionButton) controlById, context);
                                } else if (controlById instanceof NavigationButton) {
                                    // SNavigationButtonClick receives the parent only when it is a
                                    // FormView; any other parent is passed as null.
                                    View view3 = this.parentView;
                                    if (view3 instanceof FormView) {
                                        formView = (FormView) view3;
                                    } else {
                                        formView = null;
                                    }
                                    return new SNavigationButtonClick(context,
                                            (NavigationButton) controlById, formView);
                                } else if (controlById instanceof AddToFavoritesButton
                                        && (sView instanceof SAddToFavoritesButtonView)) {
                                    return new SAddToFavoritesClick(context,
                                            (SAddToFavoritesButtonView) sView, this.parentView,
                                            controlById, this.formValue);
                                } else {
                                    // PDF-form and browser controls are recognised through static
                                    // helpers on those classes rather than instanceof.
                                    if (PdfFormControl.isPdfFormControl(controlById)) {
                                        return new SPdfButtonFormClick(context, controlById,
                                                this.formValue);
                                    }
                                    if (BrowserButton.isBrowserControl(controlById)) {
                                        BrowserButton browserControl = BrowserButton
                                                .getBrowserControl(controlById);
                                        // A browser control configured for file download gets a
                                        // download listener. Any other browser control opens
                                        // through BrowserButtonClickListener, which is also told
                                        // whether the control is a container.
                                        if (browserControl.isFileDownload()) {
                                            return new SBrowserDownloadFileListener(context,
                                                    controlById, this.formValue);
                                        }
                                        return new BrowserButtonClickListener(
                                                controlById.getControlId(), browserControl, context,
                                                this.formValue, controlById.isControlContainer());
                                    } else if (controlById instanceof SelectButton) {
                                        return new SelectButtonClick(context,
                                                (SelectButton) controlById, this.parentView,
                                                (SViewProgressWrapper) sView);
                                    } else if (controlById instanceof FileUploadInput) {
                                        return new DataUploadButtonListener(context, sView,
                                                controlById, this.formValue);
                                    } else {
                                        if (controlById instanceof TableInput) {
                                            return new TableInputAddClick(context,
                                                    (STableInputView) sView,
                                                    (TableInput) controlById, this.formValue);
                                        }
                                        // The chooser gets one entry for each feature the photo
                                        // input allows. Cloud photos are offered only together
                                        // with the library option, and drawing memos only when
                                        // memos are allowed.
                                        if (controlById instanceof PhotoInput) {
                                            PhotoInput photoInput = (PhotoInput) controlById;
                                            ChooseActionListener chooseActionListener2 = new ChooseActionListener(
                                                    context);
                                            if (photoInput.isAllowTakePhoto()) {
                                                chooseActionListener2.add(
                                                        new TakePhotoListener(context, photoInput));
                                            }
                                            if (photoInput.isAllowChooseFromLibrary()) {
                                                chooseActionListener2.add(
                                                        new ChooseFromLibraryListener(context,
                                                                photoInput));
                                                chooseActionListener2.add(new CloudPhotoListener(
                                                        context, photoInput.getControlId()));
                                            }
                                            if (photoInput.isAllowMemos()) {
                                                DrawListener drawListener = new DrawListener(context,
                                                        photoInput, (SImageInputView) sView);
                                                // A PDF frame makes the drawing transparent,
                                                // presumably so the frame stays visible under it.
                                                if (photoInput.getPdfFrame() != null) {
                                                    transparent = true;
                                                }
                                                drawListener.setTransparent(transparent);
                                                chooseActionListener2.add(drawListener);
                                            }
                                            // A clear option is added only when the view already
                                            // holds a non-empty value, so an empty input does not
                                            // offer a clear option.
                                            SValue value2 = sView.getValue();
                                            if (value2 != null && !value2.isEmpty()) {
                                                chooseActionListener2
                                                        .add(new ClearListener((SCanBeCleared) sView));
                                            }
                                            return chooseActionListener2;
                                        } else if (!(controlById instanceof DrawingInput)) {
                                            if (controlById instanceof AudioInput) {
                                                return new AudioInputClickListener(context,
                                                        (AudioInput) controlById,
                                                        (SAudioInputView) sView);
                                            }
                                            // The document type picks the listener: PDF documents
                                            // get the PDF-specific one, and every other type gets
                                            // the generic one. Both need the view to be an
                                            // SDocumentInputView.
                                            if (controlById instanceof DocumentUploadInput) {
                                                DocumentUploadInput documentUploadInput = (DocumentUploadInput) controlById;
                                                return documentUploadInput.getDocumentType() ==
                                                        DocumentUploadInput.DocumentType.PDF ?
                                                        new PdfDocumentInputClickListener(context,
                                                                documentUploadInput,
                                                                (SDocumentInputView) sView) :
                                                        new AnyDocumentInputClickListener(context,
                                                                documentUploadInput,
                                                                (SDocumentInputView) sView);
                                            }
                                            if (controlById instanceof LocationInput) {
                                                return new LocationInputClickListener(context,
                                                        (LocationInput) controlById,
                                                        (SLocationInputView) sView);
                                            }
                                            if (controlById instanceof CodeInput) {
                                                return new CodeInputClickListener(context,
                                                        (CodeInput) controlById);
                                            }
                                            if (controlById instanceof VideoInput) {
                                                return new VideoInputClickListener(context,
                                                        (VideoInput) controlById,
                                                        (SVideoInputView) sView);
                                            }
                                            // Matches on the wrapped control as well, so a control
                                            // that wraps a ReminderButton also opens reminders,
                                            // with the outer control passed to the listener.
                                            if (controlById instanceof ReminderButton
                                                    || wrappedControl instanceof ReminderButton) {

                                                return new RemindersClickListener(context,
                                                        controlById,
                                                        this.formValue);
                                            } else if (controlById instanceof DataPreloadButton) {
                                                DataPreloadButton dataPreloadButton = (DataPreloadButton) controlById;
                                                // A preload button with offline mode gets the
                                                // switchable listener. That listener needs the view
                                                // to be an SOfflineButtonProgressView, while the
                                                // plain listener accepts any SView.
                                                return dataPreloadButton.hasOfflineMode() ?
                                                        new DataPreloadSwitchableClickListener(
                                                                context,
                                                                dataPreloadButton,
                                                                (SOfflineButtonProgressView) sView)
                                                        : new DataPreloadClickListener(context,
                                                        dataPreloadButton,
                                                        sView);
                                            }
                                            // The control itself is preferred when it is
                                            // server-filtered. Only otherwise is the wrapped
                                            // control used for the filter and type checks below.
                                            if (controlById instanceof ServerFilteredControl
                                                    || wrappedControl instanceof ServerFilteredControl) {
                                                ServerFilteredControl serverFilteredControl;
                                                if (controlById instanceof ServerFilteredControl) {
                                                    serverFilteredControl = (ServerFilteredControl) controlById;
                                                } else {
                                                    serverFilteredControl = (ServerFilteredControl) wrappedControl;
                                                }
                                                // Multiple-choice lists are handled before the
                                                // filter-readiness check, so they open even when the
                                                // filter is not ready.
                                                if (serverFilteredControl instanceof MultipleChoiceList) {
                                                    return new MultichoiceClickListener(
                                                            ((MultipleChoiceList) serverFilteredControl)
                                                                    .getControlId(),
                                                            this.buttons, this.parentView, sView,
                                                            this.formValue);
                                                }
                                                // Readiness is checked against the factory's key.
                                                // When it is not ready, no action runs and the user
                                                // sees an alert asking them to fill in the required
                                                // fields.
                                                if (serverFilteredControl.isFilterReady(this.key)) {
                                                    // This check looks at the outer control, not the
                                                    // server-filtered one chosen above. A control that
                                                    // only wraps a table-selection control does not
                                                    // match here.
                                                    if (TableSelectionControl
                                                            .isTableSelectionControl(controlById)) {
                                                        return new TableSelectionClick(controlById,
                                                                this.formValue);
                                                    }
                                                    if (serverFilteredControl instanceof PaymentControl) {
                                                        return new SPaymentFormButtonClick(context,
                                                                controlById, this.formValue,
                                                                getKey());
                                                    }
                                                    return new SFormButtonClick(
                                                            controlById,
                                                            this.formValue, getKey(), this.parentView);
                                                }
                                                // The message comes from localized strings, with the
                                                // English text as the fallback when no translation
                                                // is found.
                                                return new AlertExecutor(context, Utils
                                                        .getLocalString("emptyRequieredSearchFilter",
                                                                "Not enough information. Please, make sure all the necessary fields are filled out to be able to apply a search filter."));
                                            } else if (controlById instanceof AddToCartButton) {
                                                return new SAddToCartClickListener(context,
                                                        (AddToCartButton) controlById,
                                                        this.formValue.getDatasourceItem());
                                            } else {
                                                // This is the fallback for every control not matched
                                                // above. A missing form value yields a listener with
                                                // a null value. Inside an advanced list, the value
                                                // is first retargeted to the opened form's data
                                                // source.
                                                SFormValue sFormValue2 = this.formValue;
                                                if (sFormValue2 == null) {
                                                    return new SFormButtonClick(
                                                            controlById, null,
                                                            getKey());
                                                }
                                                if (this.parentView instanceof SAdvancedListView) {
                                                    // This changes the factory's stored formValue in
                                                    // place, because
                                                    // prepareFormValueForAdvancedListButton changes and
                                                    // returns the object it receives.
                                                    sFormValue2 = prepareFormValueForAdvancedListButton(
                                                            controlById, sFormValue2);
                                                }
                                                return new SFormButtonClick(
                                                        controlById,
                                                        sFormValue2, getKey());
                                            }
                                        } else {
                                            // Drawing inputs keep their aspect ratio, unlike photo
                                            // memos, and become transparent over a PDF frame. The
                                            // chooser always offers drawing and adds clear only
                                            // when a value exists.
                                            DrawListener drawListener2 = new DrawListener(context,
                                                    controlById, (SImageInputView) sView);
                                            drawListener2.setKeepAspectRatio(true);
                                            if (((DrawingInput) controlById).getPdfFrame() != null) {
                                                transparent = true;
                                            }
                                            drawListener2.setTransparent(transparent);
                                            ChooseActionListener chooseActionListener3 = new ChooseActionListener(
                                                    context);
                                            chooseActionListener3.add(drawListener2);
                                            // The null check runs first, so isEmpty is called only
                                            // on a real value. An empty input returns a chooser
                                            // with the single draw option.
                                            if (sView.getValue() == null || sView.getValue().isEmpty()) {
                                                return chooseActionListener3;
                                            }
                                            chooseActionListener3.add(new ClearListener((SCanBeCleared) sView));
                                            return chooseActionListener3;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every setter stores its argument and returns this, so a factory can be configured in one
     * chained expression. The list is kept as given, not copied.
     */
    public SButtonActionFactory setButtons(List list) {
        this.buttons = list;
        return this;
    }

    public SButtonActionFactory setFormValue(SFormValue sFormValue) {
        this.formValue = sFormValue;
        return this;
    }

    /**
     * Also changes what getKey returns, which the form listeners built later receive.
     */
    public SButtonActionFactory setKey(String key) {
        this.key = key;
        return this;
    }

    public SButtonActionFactory setParentView(View view) {
        this.parentView = view;
        return this;
    }

    public SButtonActionFactory setRequestor(NewSnappiiRequestor newSnappiiRequestor) {
        this.requestor = newSnappiiRequestor;
        return this;
    }

    /**
     * Executor that only shows a message with an OK button. It is used when a server filter is
     * missing required input.
     */
    private static class AlertExecutor implements Executor {
        private final Context context;
        String text;

        public AlertExecutor(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void execute() {
            // The dialog is built and shown each time execute runs, so the context must be able to
            // host a dialog. The OK label is localized with "OK" as the fallback, and pressing it
            // only dismisses the dialog.
            new AlertDialog.Builder(this.context).setMessage(this.text)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }
}
