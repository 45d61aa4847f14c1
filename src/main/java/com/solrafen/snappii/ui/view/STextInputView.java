/*
 * Builds an editable field from a TextInput configuration and keeps an SValue in step with what
 * the user types. createView picks the keyboard type, text watchers and validation rules from the
 * data type. Every watcher ends in textChanged, which updates the shared value and calls
 * postOnValueChanged to validate and, when the listener wants events, notify it. Watchers ignore
 * edits until setValue has supplied a value. Currency fields show a plain number while focused and
 * currency text otherwise. An optional microphone button asks for permission and inserts
 * recognised speech at the cursor.
 */
package com.solrafen.snappii.ui.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.Instructions;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.interfaces.ActivityLifecycleListener;
import com.solrafen.snappii.interfaces.LazyView;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.speechtotext.SpeechToTextDialogFragment;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.validation.CompoundValidation;
import com.solrafen.snappii.ui.validation.Validation;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.PermissionResult;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class STextInputView extends SEditTextView implements ViewLifecycleListener, SView, SCanBeCleared, LazyView, ActivityLifecycleListener, SpeechToTextDialogFragment.SpeechListener {
    private DataType dataType;
    /**
     * Null until setValue is first called, and watchers skip textChanged while it is null;
     * textChanged and onSuccess then change this same object in place.
     */
    private SValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * createView sets this from the config's non-blank default text; the code here only stores it
     * and returns it.
     */
    private SValue defaultValue;
    /**
     * Its queued callbacks are cleared on every value change and in onDestroyView.
     */
    private final Handler handler = new Handler();
    private Validation validation;
    /**
     * Starts true so a field is not put in the required state before its first validation;
     * needRequiredState reads it only when a validation exists.
     */
    private boolean isValid = true;
    private SpeechToTextDialogFragment speechToTextDialog = null;


    /**
     * Both are set only for CURRENCY fields; CurrencyFocusChangeListener swaps one for the other
     * as focus changes, so at most one is attached after the first focus change.
     */
    protected CurrencyFormatter currencyFormatter;
    protected TextValueChangeListener textValueChangeListener;

    private Runnable onValueChangedRunnable = new Runnable() {
        @Override
        public void run() {
            changed();
        }
    };

    public STextInputView(@NonNull Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    @NonNull
    public static SView createView(@NonNull Context context, @NonNull TextInput config) {
        STextInputView textView = new STextInputView(context, config.getInputThemeName());
        textView.setControlId(config.getControlId());
        if (StringUtils.isNotBlank(config.getPlaceHolder())) {
            textView.setHint(config.getPlaceHolder());
        }
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setRequired(config.isRequired());
        if (StringUtils.isNotBlank(config.getDefaultValue())) {
            SValue defaultValue = new SValue();
            defaultValue.setTextValue(config.getDefaultValue());
            textView.setDefaultValue(defaultValue);
        }
        DataType dataType = config.getDataType();
        textView.setDataType(dataType);
        CompoundValidation compoundValidation = new CompoundValidation();
        // Input-type flags are OR-ed into this as options are found, e.g. a scrollable EMAIL field
        // ends with MULTI_LINE | CLASS_TEXT | TEXT_VARIATION_EMAIL_ADDRESS.
        int type = 0;
        if (config.isScrollable()) {
            textView.setAutoExtension(config.getAutoExtension());
            // The context must be a SnappiiContext; config heights are multiplied by its scale, so
            // maxHeight 100 at scale 2 gives 200.
            double scale = ((SnappiiContext) context).getSnappiiResources().getScale();
            textView.setMaxHeight((int) (config.getMaxHeight() * scale));
            if (config.getFrame() != null) {
                textView.setMinHeight((int) (config.getFrame().getHeight() * scale));
            }
            textView.setGravity(Gravity.LEFT | Gravity.TOP);
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // NUMBER and CURRENCY share a numeric keyboard that allows a decimal point and a sign.
        if (DataType.NUMBER.equals(dataType) || DataType.CURRENCY.equals(dataType)) {
            type |= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        } else if (DataType.WEB_SITE.equals(dataType)) {
            type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
            compoundValidation.add(ValidationsFactory.webAddress());
        } else if (DataType.PHONE.equals(dataType)) {
            type |= InputType.TYPE_CLASS_PHONE;
            compoundValidation.add(ValidationsFactory.phone());
        } else if (DataType.EMAIL.equals(dataType)) {
            type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            compoundValidation.add(ValidationsFactory.email());
        } else if (DataType.TEXT.equals(dataType)) {
            type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else if (DataType.PASSWORD.equals(dataType)) {
            type |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (DataType.CUSTOM.equals(dataType)) {
            type |= InputType.TYPE_CLASS_TEXT;
            Instructions instructions = config.getInstructions();
            if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex())) {
                compoundValidation.add(ValidationsFactory.customRegex(instructions.getValidationRegex()));
            }
        }
        // Currency fields get the formatter instead of a plain value watcher, plus focus,
        // editor-action and back-key listeners that make the field lose focus and switch the
        // display format.
        if (DataType.CURRENCY.equals(dataType)) {
            textView.currencyFormatter = new CurrencyFormatter(textView);
            textView.textValueChangeListener = new TextValueChangeListener(textView);
            textView.addTextChangedListener(textView.currencyFormatter);
            textView.setOnFocusChangeListener(new CurrencyFocusChangeListener(textView));
            textView.setOnEditorActionListener(new EditorActionListener(textView));
            textView.setKeyPreImeListener(new CurrencyKeyPreImeListener(textView));
        } else if (DataType.PHONE.equals(dataType)) {
            textView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            textView.addTextChangedListener(new TextValueChangeListener(textView));
        } else if (DataType.SSN.equals(dataType)) {
            // SSN and ZIP get a mask watcher and a matching validation here, and a digits-only key
            // listener further down.
            textView.addTextChangedListener(new MaskTextWatcher("###-##-####"));
            textView.addTextChangedListener(new TextValueChangeListener(textView));
            compoundValidation.add(ValidationsFactory.ssn());
        } else if (DataType.ZIP.equals(dataType)) {
            textView.addTextChangedListener(new MaskTextWatcher("#####-####"));
            textView.addTextChangedListener(new TextValueChangeListener(textView));
            compoundValidation.add(ValidationsFactory.zip());
        } else {
            textView.addTextChangedListener(new TextValueChangeListener(textView));
        }
        // A maxValue of 0 means no limit; otherwise numeric types compare the number against it
        // and every other type counts characters, e.g. maxValue 10 on TEXT adds maxChars(10).
        if (config.getMaxValue() != 0) {
            if (DataType.NUMBER.equals(dataType) || DataType.CURRENCY.equals(dataType)) {
                compoundValidation.add(ValidationsFactory.maxNumber(BigDecimal.valueOf(config.getMaxValue())));
            } else {
                compoundValidation.add(ValidationsFactory.maxChars((config.getMaxValue())));
            }
        }
        // validation stays null when no rule was added, which turns validate() into a no-op and
        // removes the invalid case from needRequiredState.
        if (!compoundValidation.isEmpty()) {
            textView.validation = compoundValidation;
        }
        // SSN and ZIP use a key listener instead of the computed input type, so at most the
        // multi-line flag built above goes unused for them.
        if (DataType.SSN.equals(dataType) || DataType.ZIP.equals(dataType)) {
            textView.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        } else {
            textView.setInputType(type);
        }
        textView.setTypeface(StylingUtils.getTypeFaceOneOf(config.getCustomFontName()));

        if (config.isShowSpeechToText()) {
            textView.addSpeechToTextButton();
        }

        return textView;
    }

    /**
     * The microphone button is placed at index 0 of afterTextGroup, ahead of anything already in
     * that group.
     */
    protected void addSpeechToTextButton() {

        ImageView speechToTextButton = new ImageView(getContext());
        speechToTextButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        speechToTextButton.setImageResource(R.drawable.ic_mic_black_32dp);
        speechToTextButton.setClickable(true);
        speechToTextButton.setBackgroundColor(Color.TRANSPARENT);
        speechToTextButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        speechToTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndStartRecord();
            }
        });

        afterTextGroup.addView(speechToTextButton, 0);
    }

    /**
     * The context must be an RxPermissionDispatcherActivity; each result for RECORD_AUDIO goes to
     * handlePermissionResult.
     */
    private void checkPermissionAndStartRecord() {
        RxPermissionDispatcher rxPermissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext());
        rxPermissionDispatcher
                .requestPermissionResultEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(this::handlePermissionResult);
    }

    /**
     * Not declared in the manifest shows a toast, granted opens the dialog, and a denial shows the
     * rationale only when the system says to; otherwise nothing happens.
     */
    private void handlePermissionResult(PermissionResult permissionResult) {
        if (!permissionResult.isContainsInManifest()) {
            Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
        } else if (permissionResult.isGranted()) {
            startSpeechToText();
        } else {
            boolean shouldShowRequestPermissionRationale = RxPermissionDispatcher.shouldShowRequestPermissionRationale((AppCompatActivity) getContext(), Manifest.permission.RECORD_AUDIO);
            if (shouldShowRequestPermissionRationale) {
                doShowRationale();
            }
        }
    }

    /**
     * The dialog is kept so onPause can dismiss it, and this view is passed in as the listener
     * that receives onSuccess and onError.
     */
    private void startSpeechToText() {
        String cancelButton = Utils.getLocalString("speechStopButton", "Stop");
        String title = Utils.getLocalString("speechTitle", "Say something");
        speechToTextDialog = SpeechToTextDialogFragment.Companion.newInstance(title, cancelButton, this);
        speechToTextDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), speechToTextDialog.getClass().getName());
    }

    private void doShowRationale() {
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("Microphone permission is needed for speech to text")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    /**
     * The callback is answered at once with the current value, which may be null before setValue.
     */
    @Override
    public void getLazyValue(LazyValueCallback callback) {
        callback.onValueReceived(getValue());
    }

    /**
     * newValue must not be null. The clone made for this control id becomes the field's value,
     * phone values are cut to digits, and currency values are formatted before setText; setText
     * then fires the attached watcher, which feeds the shown text back through textChanged.
     */
    @Override
    public void setValue(SValue newValue) {
        newValue = newValue.clone(getControlId());
        value = newValue;
        clearPhoneNumber(value);
        String text;
        if (value.isEmpty()) {
            text = "";
        } else if (DataType.CURRENCY.equals(getDataType())) {
            text = Utils.convertBigDecimalToCurrency(value.getTextValue());
        } else {
            text = value.getTextValue();
        }
        setText(text);
    }

    @Nullable
    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }


    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        // The visibility is also copied into the value, when one exists, so its visible flag
        // matches the view.
        ViewUtils.setVisible(this, visible);
        if (value != null) {
            value.setVisible(visible);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public void setViewEnabled(boolean enable) {
        super.setViewEnabled(enable);
        if (value != null) {
            value.setEnabled(enable);
        }
    }

    /**
     * Adds a failed validation to the base class reasons for showing the required state.
     */
    @Override
    protected boolean needRequiredState() {
        return super.needRequiredState() || (validation != null && !isValid);
    }

    /**
     * Needs a non-null value, which the watchers check first; the value is marked as no longer
     * default and empty exactly when the text is empty.
     */
    public void textChanged(String text) {
        SValue value = getValue();

        value.setDefault(Boolean.FALSE);
        value.setTextValue(text);
        value.setEmpty(StringUtils.isEmpty(text));
        postOnValueChanged();
    }

    /**
     * When the listener wants events, changed() validates and notifies; otherwise the value is
     * only validated. sViewListener starts as DUMMY and becomes null after onDestroyView.
     */
    public void postOnValueChanged() {
        handler.removeCallbacksAndMessages(null);
        if (sViewListener != null && sViewListener.wantReceive()) {
            changed();
        } else {
            validate();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the listeners here stops any further value-change notifications from reaching
        // them.
        handler.removeCallbacksAndMessages(null);
        sViewListener = null;
        listener = null;
    }

    @Override
    public void onPause() {
        // The dialog is closed when the host pauses.
        if (speechToTextDialog != null) {
            speechToTextDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
    }

    @NonNull
    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public SValue getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(SValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    private void changed() {
        validate();
        notifySViewListener();
    }

    @Override
    public void clear() {
        // Needs a non-null value; marking it empty and re-applying it through setValue makes the
        // field show an empty string.
        SValue value = getValue();
        value.setEmpty(true);
        setValue(value);
    }

    private void notifySViewListener() {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    private void validate() {
        if (validation != null) {
            // status 0 means the value passed validation
            isValid = validation.validate(getValue()).getStatus() == 0;
            // The error is shown only for an invalid non-empty text, so an empty field that fails
            // shows no message, though updateState still runs and can show the required state.
            InstructionsPresenter presenter = getInstructionsPresenter();
            if (presenter != null) {
                if (!isValid && getValue() != null && StringUtils.isNotEmpty(getValue().getTextValue())) {

                    presenter.showError();
                } else {
                    presenter.hideError();
                }
            }
            updateState();
        }
    }

    // Phone controls keep only the digits of the entered number.
    private void clearPhoneNumber(SValue newValue) {
        // The control is found by controlId in the app config, and the text is left unchanged when
        // no config is loaded; e.g. "(555) 123-4567" becomes "5551234567".
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return;
        }
        Control control = config.getControlById(controlId);
        if ((control instanceof TextInput) &&
                (((TextInput) control).getDataType() == DataType.PHONE)) {
            String numberValue = newValue.getTextValue().replaceAll("\\D", "");
            newValue.setTextValue(numberValue);
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (errorMsg != null) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Blank results are ignored. Otherwise the text is inserted at the cursor, e.g. "abc" with the
     * cursor at 1 and "X" gives "aXbc", and the whole field text becomes the value's text before
     * setValue, onUserInput and postOnValueChanged run.
     */
    @Override
    public void onSuccess(String text) {
        if (StringUtils.isNotBlank(text)) {
            int index = editText.getSelectionStart();
            editText.getText().insert(index, text);
            String result = editText.getText().toString();

            // A new SValue for this control is created when no value has been set yet.
            SValue value = this.value != null ? this.value : new SValue(this.getControlId());
            value.setDefault(Boolean.FALSE);
            value.setTextValue(result);
            value.setEmpty(StringUtils.isEmpty(result));
            
            setValue(value);
            listener.onUserInput();

            postOnValueChanged();
        }
    }

    /**
     * A Back key seen before the IME clears focus, which on a currency field triggers the switch
     * back to currency formatting.
     */
    private static class CurrencyKeyPreImeListener implements SEditTextView.KeyPreImeListener {

        /**
         * The weak references in these listeners avoid keeping the view alive; each handler reads
         * the view back with get() when it runs.
         */
        private final WeakReference textViewRef;

        public CurrencyKeyPreImeListener(STextInputView editText) {
            textViewRef = new WeakReference<>(editText);
        }

        @Override
        public void onKeyPreIme(int keyCode, KeyEvent event) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                STextInputView editText = (STextInputView) textViewRef.get();
                editText.clearFocus();
            }
        }
    }

    /**
     * Passes the finished text to textChanged after each edit; the before and during callbacks are
     * unused.
     */
    private static class TextValueChangeListener implements TextWatcher {

        private final WeakReference textViewRef;

        public TextValueChangeListener(STextInputView editText) {
            textViewRef = new WeakReference<>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            STextInputView currencyEditText = (STextInputView) textViewRef.get();
            if (currencyEditText.getValue() != null) {
                currencyEditText.textChanged(editable.toString());
            }
        }
    }

    /**
     * Attached while a currency field shows formatted text; it turns that text back into a number
     * string before textChanged, so the value keeps the plain number.
     */
    private static class CurrencyFormatter implements TextWatcher {

        private final WeakReference textViewRef;

        public CurrencyFormatter(STextInputView currencyEditText) {
            textViewRef = new WeakReference<>(currencyEditText);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            STextInputView currencyEditText = (STextInputView) textViewRef.get();
            if (currencyEditText.getValue() != null) {
                currencyEditText.textChanged(Utils.getBigDecimalFromCurrency(editable.toString()));
            }
        }
    }

    private static class CurrencyFocusChangeListener implements View.OnFocusChangeListener {

        private final WeakReference textViewRef;

        public CurrencyFocusChangeListener(STextInputView editText) {
            textViewRef = new WeakReference<>(editText);
        }

        /**
         * On focus the formatter is removed before setText and the value listener is added after
         * it, so the reformatting reaches neither watcher and does not change the value; losing
         * focus does the same in reverse.
         */
        @Override
        public void onFocusChange(View view, boolean focused) {
            STextInputView currencyEditText = (STextInputView) textViewRef.get();
            if (focused) {
                currencyEditText.removeTextChangedListener(currencyEditText.currencyFormatter);
                currencyEditText.setText(Utils.getBigDecimalFromCurrency(currencyEditText.getText().toString()));
                currencyEditText.addTextChangedListener(currencyEditText.textValueChangeListener);
            } else {
                currencyEditText.removeTextChangedListener(currencyEditText.textValueChangeListener);
                currencyEditText.setText(Utils.convertBigDecimalToCurrency(currencyEditText.getText().toString()));
                currencyEditText.addTextChangedListener(currencyEditText.currencyFormatter);
            }
        }
    }

    /**
     * Enter, Back, or the Done action clears focus, which reformats currency text, hides the
     * keyboard, and consumes the event by returning true; other actions return false.
     */
    private static class EditorActionListener implements TextView.OnEditorActionListener {

        private final WeakReference textViewRef;

        public EditorActionListener(STextInputView editText) {
            textViewRef = new WeakReference<>(editText);
        }

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    || i == EditorInfo.IME_ACTION_DONE) {
                STextInputView currencyEditText = (STextInputView) textViewRef.get();
                currencyEditText.clearFocus();
                Utils.hideKeyboard(currencyEditText.getContext(), currencyEditText);
                return true;
            }
            return false;
        }
    }
}
