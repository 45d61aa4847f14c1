package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;

/**
 * A document input: the user picks a document ("documentType" PDF or any) from the device or a
 * cloud storage; its URL goes to "urlFieldId", its first page image to "imageFieldId".
 */
public class DocumentUploadInput extends FormInput implements HasFieldId, Scalable {

    private FieldId urlFieldId = FieldId.EMPTY;
    private FieldId imageFieldId = FieldId.EMPTY;
    private String cloudStorage;
    private boolean useForImport;
    private DocumentType documentType = DocumentType.ANY;
    private boolean showActionForAddedElements;
    private HelpMessageMode helpMessageMode = HelpMessageMode.NONE;
    private String helpMessageUrl;
    private String parameterName;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public DocumentUploadInput(Control control) {
        super(control);
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public FieldId getImageFieldId() {
        return imageFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public boolean isUseForImport() {
        return useForImport;
    }

    public void setUseForImport(boolean useForImport) {
        this.useForImport = useForImport;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setShowActionForAddedElements(boolean showActionForAddedElements) {
        this.showActionForAddedElements = showActionForAddedElements;
    }

    public HelpMessageMode getHelpMessageMode() {
        return helpMessageMode;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public String getHelpMessageUrl() {
        return helpMessageUrl;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public enum DocumentType {
        PDF, ANY, INVALID
    }

    @Override
    public String getParameterName() {
        return parameterName != null ? parameterName : super.getParameterName();
    }

    @Override
    public FieldId getFieldId() {
        return urlFieldId;
    }
}
