package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.config.FieldId;

/**
 * A barcode or QR code input ("BarCodeInput", "QRCodeInput"): the scanned code goes to
 * "codeDataFieldId", its image to "codeImageFieldId"; "startFormula" fills a QR code input by
 * formula.
 */
public class CodeInput extends FormInput implements HasFieldId, Scalable {

    private boolean QRCode;
    private String autofillFormula;
    private String parameterImageName;
    private FieldId codeDataFieldId = FieldId.EMPTY;
    private FieldId codeImageFieldId = FieldId.EMPTY;
    private boolean useFrontCamera;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public CodeInput(Control control) {
        super(control);
    }

    public void setQRCode(boolean QRCode) {
        this.QRCode = QRCode;
    }

    public String getAutofillFormula() {
        return autofillFormula;
    }

    public void setAutofillFormula(String autofillFormula) {
        this.autofillFormula = autofillFormula;
    }

    public String getParameterImageName() {
        return parameterImageName;
    }

    public void setParameterImageName(String parameterImageName) {
        this.parameterImageName = parameterImageName;
    }

    public FieldId getCodeDataFieldId() {
        return codeDataFieldId;
    }

    public void setCodeDataFieldId(FieldId codeDataFieldId) {
        this.codeDataFieldId = codeDataFieldId;
    }

    public FieldId getCodeImageFieldId() {
        return codeImageFieldId;
    }

    public void setCodeImageFieldId(FieldId codeImageFieldId) {
        this.codeImageFieldId = codeImageFieldId;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public boolean isQRCode() {
        return QRCode;
    }

    @Override
    public FieldId getFieldId() {
        return codeDataFieldId;
    }
}
